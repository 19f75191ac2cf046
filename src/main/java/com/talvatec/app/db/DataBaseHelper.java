/*
 * Creates the app's local SQLite schema: on first open onCreate builds the work, template, cart,
 * user, setting and picture tables, and later opens run no migration because onUpgrade is empty.
 * The close override has an empty body, so database handles are closed by their holders, as
 * CartDao.close does.
 */
package com.talvatec.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {
	
	/**
	 * goodsimage has no declared type, so SQLite gives it no type affinity; maketime is the key
	 * CartDao uses for detail and image updates.
	 */
	final String CREATE_CART_TABLE_SQL = "create table diy_cart (" 
										 + "id integer primary key autoincrement,"
										 + "dgid bigint, detail text,"
										 + "num integer,"
										 + "goodsname text, "
										 + "goodsimage ,"
										 + "price NUMERIC ," 
										 + "  portrait integer, type integer,maketime text)";
	
	final String  ADDCART_TIMT = "alter table diy_cart add column maketime text";
	
	final String  ADDWORK_TIME = "alter table diy_work add column maketime text";
	
	final String CREATE_WORK_TABLE_SQL = "create table diy_work( id integer primary key autoincrement, dgid bigint, detail text, name text, image text, price NUMERIC , portrait integer, type integer, maketime text, goodsname text, ggname text, makenumber text )";
	
	/**
	 * The template table has no id column or primary key.
	 */
	final String CREATE_TEMPLATE_TABLE_SQL = "create table diy_template( dgid bigint, detail text, image  text, name   text, price NUMERIC, portrait integer,type integer)";
	
	final String CREATE_USER_TABLE_SQL = "create table diy_user (id integer primary key autoincrement,u_userid bigint,u_name text,u_pass text,u_autologin integer,u_headimg text)";
	
	final String CREATE_USER_PIC_TABLE = "create table diy_pic ( id integer primary key autoincrement, localpicPath  text , remortpicPath text )";
	
	final String CREATE_USER_SETTING_TABLE = "create table diy_setting ( id integer primary key autoincrement, information_status  integer , pic_wifi_status integer )";
	/**
	 * @param context
	 *            UI context
	 * @param dbName
	 *            database name
	 * @param dbVersion
	 *            database version
	 */
	public DataBaseHelper(final Context context, final String dbName,
			final int dbVersion) {
		// A null cursor factory selects the default cursor.
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("DBHelper", "create tabels start");
		Log.i("DBHelper", CREATE_WORK_TABLE_SQL);
		// Six tables are created in this one onCreate call, which runs only when the database file
		// is first created.
		db.execSQL(CREATE_WORK_TABLE_SQL);
		db.execSQL(CREATE_TEMPLATE_TABLE_SQL);
		db.execSQL(CREATE_CART_TABLE_SQL);
		db.execSQL(CREATE_USER_TABLE_SQL);
		db.execSQL(CREATE_USER_SETTING_TABLE);
		db.execSQL(CREATE_USER_PIC_TABLE);
		Log.i("DBHelper", "create tabels end ");
	}

	/**
	 * A version increase changes nothing here, so existing databases keep their current tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		
	}

	@Override
	public void close() {
	}
}
