/*
 * Keeps a diy_pic table that maps a local picture path to its server path. insertPic registers a
 * local path once, storeRemortPath later fills in the server path for that row, and getRemourtUrl
 * looks it up. Because storeRemortPath only updates existing rows, a path must go through
 * insertPic first, or the update changes nothing.
 */
package com.talvatec.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvatec.app.activity.base.AppContext;

/**
 * 设计相关数据库操作
 * 
 */
public class PicDao {
	private SQLiteDatabase wdb;
	private SQLiteDatabase rdb;
	private DataBaseHelper dbHelper;

	public PicDao(Context context) {
		dbHelper = AppContext.getInstance().getDataBaseHelper();
	}

	public PicDao() {
	}

	
	/**
	 * 本地——服务器数据库
	 * @param localPath
	 * @param remortPath
	 */
	public void storeRemortPath(String localPath, String remortPath) {
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try {
			wdb.execSQL("update diy_pic set remortpicPath=? where localpicPath=?", new Object[] {  remortPath, localPath});
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("sjky_info_log", "=================" + e.getMessage());
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}
	
	/**
	 * 由本地地址获取服务器地址
	 * @param localpicPath
	 */
	public String getRemourtUrl(String localpicPath){
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		String remortpicPath="";
		Cursor cursor =rdb.rawQuery("select remortpicPath from diy_pic where localpicPath=?", new String[]{localpicPath});
		// An empty string comes back both when the path is unknown and when it was registered but
		// has no server path stored yet.
		if(cursor.moveToFirst()){
			remortpicPath=cursor.getString(cursor.getColumnIndex("remortpicPath"));
		}
		Log.i("remortpicPath", remortpicPath);
		
		return remortpicPath;
	}
	/**
	 * 先判断是否存在，不存在在保存本地地址
	 * @param localpicPath
	 */
	public  boolean insertPic(String localpicPath){
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		boolean result=false;
		try{
			Cursor cursor =rdb.rawQuery("select * from diy_pic where localpicPath=?", new String[]{localpicPath});
			// A path with no row is inserted with a null id and an empty server path, and the
			// method returns false. It returns true when the row already exists, and also false if
			// the query or insert throws.
			if(!cursor.moveToFirst()){
				Log.i("DB", "pic no exsit");
				wdb.execSQL("insert into diy_pic (id,localpicPath,remortpicPath) values (?,?,?)",new Object[]{null,localpicPath,""});
				result=false;
			}else{
				result=true;
				Log.i("DB", "pic exsit");
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.i("DB", "=================>" + e.getMessage());
		}finally {
			// Both handles are closed and cleared after each call, so later calls reopen them.
			rdb.close();
			wdb.close();
			rdb = null;
			wdb = null;
		}
		return result;
	}
}
