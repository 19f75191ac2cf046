/*
 * Manages a diy_setting table used as a single row of two switches, information_status and
 * pic_wifi_status. DefaultData must run first: it creates that row with id 1 and both switches set
 * to 1 when the table is empty. The two setters only update the first existing row, so before
 * DefaultData runs they change nothing, getWifi returns 0 and getSystemSet returns null. Handles
 * are opened lazily and kept in fields, and no method here closes them.
 */
package com.talvatec.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.pojo.SystemSet;

/**
 * 系统设置相关数据库操作
 * 
 */
public class SystemSettingDao {
	private SQLiteDatabase wdb;
	private SQLiteDatabase rdb;
	private DataBaseHelper dbHelper;

	/**
	 * The context is not used, because the helper comes from the AppContext singleton; the
	 * no-argument constructor leaves it null.
	 */
	public SystemSettingDao(Context context) {
		dbHelper = AppContext.getInstance().getDataBaseHelper();
	}

	public SystemSettingDao() {
	}

	public static final String UPDATE_SETTING_SQL = "update diy_setting set information_status=? where id=?";
	public static final String UPDATE_SETTING_WIFI_SQL = "update diy_setting set pic_wifi_status=? where id=?";
	public static final String INSERT_USER_SETTING_SQL = "insert into diy_setting(id,information_status,pic_wifi_status) values(?,?,?)";
	public static final String QUERY_SETTING_SQL = "select id,information_status,pic_wifi_status from diy_setting";
	public static final String SELECT_WIFI = "select pic_wifi_status from diy_setting";

	/**
	 * 第一次设置默认信息
	 */
	public void DefaultData() {
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		Cursor cursor = rdb.rawQuery(QUERY_SETTING_SQL, new String[] {});
		// Any existing row counts as already initialised, so the defaults are written only once,
		// when the query finds no rows at all.
		if (cursor.moveToFirst()) {
			Log.i("set", "\u5df2\u7ecf\u5b58\u5728");
			Log.i("set", cursor.getColumnIndex("information_status")+"");
		} else {
			if (wdb == null) {
				wdb = dbHelper.getWritableDatabase();
			}
			Log.i("set", "\u7b2c\u4e00\u6b21\u6267\u884c\u4fdd\u5b58");
			try {
				wdb.beginTransaction();
				wdb.execSQL(INSERT_USER_SETTING_SQL, new Object[] { 1,1,1 });
				wdb.setTransactionSuccessful();
				Log.i("set", "\u7b2c\u4e00\u6b21\u6267\u884c\u4fdd\u5b58\u7ed3\u675f");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				wdb.endTransaction();
			}
		}
	}

	/**
	 * 设置information_status,默认1
	 * 
	 * @param information_status
	 */
	public void information_status(int information_status) {
		Log.i("res", "information_status====" + information_status);
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}

		wdb.beginTransaction();
		try {
			// The row's own id is read and used in the WHERE clause, so the update hits that row
			// whatever its id is. With no row, the transaction ends without being marked
			// successful and nothing is written.
			Cursor cursor = rdb.rawQuery(QUERY_SETTING_SQL, null);
			if (cursor.moveToFirst()) {
				wdb.execSQL(
						UPDATE_SETTING_SQL,
						new Object[] { information_status,
								cursor.getInt(cursor.getColumnIndex("id")) });
				wdb.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}

	/**
	 * 获取wifi状态
	 */
	public int getWifi() {
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		int wifi = 0;
		Cursor cursor = rdb.rawQuery(SELECT_WIFI, null);
		if (cursor.moveToFirst()) {
			wifi = cursor.getInt(cursor.getColumnIndex("pic_wifi_status"));
		}
		return wifi;
	}

	/**
	 * 设置pic_wifi_status,默认1
	 * 
	 * @param pic_wifi_status
	 */
	public void pic_wifi_status(int pic_wifi_status) {
		Log.i("res", "pic_wifi_status====" + pic_wifi_status);
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}

		wdb.beginTransaction();
		try {
			// As in information_status, the id of the first row drives the update, and only the
			// wifi switch changes, leaving information_status as it was.
			Cursor cursor = rdb.rawQuery(QUERY_SETTING_SQL, null);
			if (cursor.moveToFirst()) {
				Log.i("set", cursor.getInt(cursor.getColumnIndex("id")) + "==="
						+ cursor.getInt(cursor.getColumnIndex("pic_wifi_status")) + "----"
						+ cursor.getInt(cursor.getColumnIndex("information_status")));
				wdb.execSQL(
						UPDATE_SETTING_WIFI_SQL,
						new Object[] { pic_wifi_status,
								cursor.getInt(cursor.getColumnIndex("id")) });
				wdb.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}
	
	/**
	 * 查询开关设置状态
	 */
	public SystemSet getSystemSet(){
		SystemSet set=null;
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		Cursor cursor = rdb.rawQuery(QUERY_SETTING_SQL, null);
		if (cursor.moveToFirst()) {
			set=new SystemSet();
			set.setInformation_status(cursor.getInt(cursor.getColumnIndex("information_status")));
			set.setPic_wifi_status(cursor.getInt(cursor.getColumnIndex("pic_wifi_status")));
		}
		return set;
	}
}
