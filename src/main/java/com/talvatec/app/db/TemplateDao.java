/*
 * Caches template records in diy_template keyed by dgid: insertDg writes a template with its
 * detail text, and getDetail returns the stored detail for a dgid. Unlike the other helpers, this
 * class builds its own DataBaseHelper over GenericUtil.DB_FILE and DB_VERSION. Handles open lazily
 * into fields. insertDg closes the writable handle and clears both fields, while close releases
 * whichever handles are still set.
 */
package com.talvatec.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvatec.app.pojo.Template;
import com.talvatec.app.util.GenericUtil;

/**
 * 模板相关数据库操作
 * 
 */
public class TemplateDao {
	private SQLiteDatabase wdb;
	private SQLiteDatabase rdb;
	private DataBaseHelper dbHelper;

	public TemplateDao(Context context) {
		dbHelper = new DataBaseHelper(context, GenericUtil.DB_FILE, GenericUtil.DB_VERSION);
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (rdb != null) {
			rdb.close();
		}

		if (wdb != null) {
			wdb.close();
		}
	}

	/**
	 * 新增详情数据
	 */
	public static final String INSERT_DETAIL_SQL = "insert into diy_template(dgid,detail,image,name,price,portrait) values(?,?,?,?,?,?)";
	/**
	 * 更新模板数据
	 */
	public static final String UPDATE_TEMPLATE_SQL = "update diy_template set image=?,name=?,price=?,portrait=? where dgid=?";

	/**
	 * 获取详情数据
	 */
	public static final String QUERY_DETAIL_SQL_BY_DGID = "select * from diy_template where  dgid=? ";

	/**
	 * 判断模板是否存在
	 */
	public static final String TEMPLATE_EXISTS_SQL = "select count(1) from diy_template where dgid=?";
	
	/**
	 * 获取详情数据
	 */
	public String getDetail(String dgid) {
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		
		String detail = null;
		Cursor cursor = rdb.rawQuery(
				QUERY_DETAIL_SQL_BY_DGID, new String[] { dgid });
		// Returns null when no row has that dgid.
		if (cursor.moveToFirst()) {
			detail = cursor.getString(cursor.getColumnIndex("detail"));
		}
		
		try {
			cursor.close();
		} catch (Exception e) {
			
		}
		return detail;
	}

	/**
	 * 保存模板信息
	 * 
	 * @param t 模板信息
	 */
	public void insertDg(Template t, String detail) {
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}

		try {
			// 判断是否存在，存在则更新，否则插入
			Cursor cursor = rdb.rawQuery(TEMPLATE_EXISTS_SQL,
					new String[] { t.getDgid() + "" });
			if (cursor.moveToFirst()) {
				// A count of exactly 1 updates image, name, price and portrait but keeps the
				// detail that was first stored, so the detail argument only takes effect on
				// insert; any other count inserts a new row.
				if (cursor.getInt(0) == 1) {
					Log.i("DB", "UPDATE template INFO");
					wdb.execSQL(UPDATE_TEMPLATE_SQL,
							new Object[] { t.getImage(), t.getName(),
									t.getPrice(),  t.isPortrait(), t.getDgid() });
				} else {
					Log.i("DB", "INSERT template INFO");
					wdb.execSQL(INSERT_DETAIL_SQL, new Object[] { t.getDgid(),
							detail, t.getImage(), t.getName(), t.getPrice(),t.isPortrait() });
				
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so insertDg returns normally whether or not the
			// write happened.
			Log.i("DB", "=================>" + e.getMessage());
		} finally {
			wdb.close();
			wdb = null;
			rdb = null;
		}
	}
}
