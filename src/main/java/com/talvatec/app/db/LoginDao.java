/*
 * Stores the remembered login in the diy_user table: save inserts or updates one user keyed by
 * u_userid, getUserinfo reads back the newest row for a given u_autologin value, and ClearUserInfo
 * deletes every row. Database handles open lazily from the shared AppContext helper and stay in
 * fields between calls. save closes the writable handle and clears both fields, so the next call
 * of any method reopens them.
 */
package com.talvatec.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.pojo.UserInfo;

/**
 * 登录相关数据库操作
 * 
 */
public class LoginDao {
	private SQLiteDatabase wdb;
	private SQLiteDatabase rdb;
	private DataBaseHelper dbHelper;

	/**
	 * The context is not used, because the helper comes from the AppContext singleton; the
	 * no-argument constructor leaves dbHelper null.
	 */
	public LoginDao(Context context) {
		dbHelper = AppContext.getInstance().getDataBaseHelper();
	}

	public LoginDao() {
	}

	/**
	 * 新增用户信息
	 */
	public static final String INSERT_USER_SQL = "insert into diy_user(u_userid,u_name,u_pass,u_autologin,u_headimg) values(?,?,?,?,?)";
	/**
	 * 更新用户数据
	 */
	public static final String UPDATE_USER_SQL = "update diy_user set u_name=?,u_pass=?,u_autologin=?,u_headimg=? where u_userid=? ";
	/**
	 * 判断用户是否存在
	 */
	public static final String USER_EXISTS_SQL = "select count(1) from diy_user where u_userid=?";
	/**
	 * 获取用户信息
	 */
	public static final String QUERY_USER_SQL = "select * from diy_user  where u_autologin=? order by id desc";
	/**
	 * 删除用户
	 */
	public static final String DELETE_USER_SQL = "delete from diy_user";

	/**
	 * 清楚登录信息
	 */
	public void ClearUserInfo() {
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		// If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// delete back, so the table is either fully cleared or left untouched.
		wdb.beginTransaction();
		try {
			wdb.execSQL(DELETE_USER_SQL);
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param autologin
	 *            u_autologin的值
	 */
	public UserInfo getUserinfo(int autologin) {
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		UserInfo userinfo = null;
		// Rows come newest first by id and only the first one is read: with matching rows of id 3
		// and 7, the user from row 7 is returned, and no match returns null.
		Cursor cursor = rdb.rawQuery(QUERY_USER_SQL,
				new String[] { autologin + "" });
		if (cursor.moveToFirst()) {
			userinfo = new UserInfo();
			userinfo.setUserId(cursor.getLong(cursor.getColumnIndex("u_userid")));
			userinfo.setUserName(cursor
					.getString(cursor.getColumnIndex("u_name")));
			userinfo.setPwd(cursor.getString(cursor.getColumnIndex("u_pass")));
			userinfo.setAutologin(cursor.getInt(cursor
					.getColumnIndex("u_autologin")));
			userinfo.setHeadImg(cursor.getString(cursor
					.getColumnIndex("u_headimg")));
			cursor.close();
		} else {
			cursor.close();
			return null;
		}
		return userinfo;
	}

	/**
	 * 保存用户信息
	 */
	public void save(UserInfo userinfo) {
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		try {
			// 判断用户信息是否存在，存在则更新，否则插入
			String userId = userinfo.getUserId() + "";
			Cursor cursor = rdb.rawQuery(USER_EXISTS_SQL, new String[] { userId });
			if (cursor.moveToFirst()) {
				// A count of exactly 1 updates that row; any other count, including 0, inserts a
				// new row.
				if (cursor.getInt(0) == 1) {
					Log.i("sjky_info_log", "UPDATE USER INFO");
					wdb.execSQL(UPDATE_USER_SQL, new Object[] {
							userinfo.getUserName(), userinfo.getPwd(),
							userinfo.getAutologin(), 
							userinfo.getHeadImg(), userinfo.getUserId() });
				} else {
					Log.i("sjky_info_log", "INSERT USER INFO");
					wdb.execSQL(INSERT_USER_SQL,
							new Object[] { userinfo.getUserId(),
									userinfo.getUserName(),
									userinfo.getPwd(), 
									userinfo.getAutologin(),
									userinfo.getHeadImg() });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("sjky_info_log", e.getMessage());
		} finally {
			wdb.close();
			wdb = null;
			rdb = null;
		}
	}
}
