/*
 * Reads a region hierarchy from a separate region database in which each p_region row holds its
 * parent's id, and top-level provinces have parent 0. Each method opens the database, copies every
 * matching row into a new list and closes it again, so nothing is held between calls.
 */
package com.talvatec.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvatec.app.pojo.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区相关数据库操作
 * 
 */
public class RegionDao {
	private DataBaseHelper dbHelper;

	public RegionDao(Context context) {
		dbHelper = new DataBaseHelper(context,
				"/data/data/com.talvatec.app.activity/files/region.db", 2);
	}

	/**
	 * 获取所有省份信息
	 */
	public List<Region> getAllProvince() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from p_region where parent=0",
				null);
		List<Region> list = new ArrayList<Region>();
		while (cursor.moveToNext()) {
			Region region = new Region();
			region.setId(cursor.getInt(cursor.getColumnIndex("id")));
			region.setName(cursor.getString(cursor.getColumnIndex("name")));
			region.setParent(cursor.getInt(cursor.getColumnIndex("parent")));

			list.add(region);
		}
		db.close();
		return list;
	}

	/**
	 * 根据parent获取地区信息
	 * 
	 * @param parent
	 */
	public List<Region> getRegionByParent(int parent) {
		Log.i("region", "parent:" + parent);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Passing a province id returns its direct children; for example, id 5 yields the rows
		// whose parent is 5. An id with no children yields an empty list.
		Cursor cursor = db.rawQuery("select * from p_region where parent=?",
				new String[] { parent + "" });
		List<Region> list = new ArrayList<Region>();
		while (cursor.moveToNext()) {
			Region region = new Region();
			region.setId(cursor.getInt(cursor.getColumnIndex("id")));
			region.setName(cursor.getString(cursor.getColumnIndex("name")));
			region.setParent(cursor.getInt(cursor.getColumnIndex("parent")));

			list.add(region);
		}
		db.close();
		return list;
	}
}
