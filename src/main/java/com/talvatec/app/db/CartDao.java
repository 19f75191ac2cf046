/*
 * Reads and writes cart rows in the diy_cart table through the DataBaseHelper held by AppContext.
 * Readable and writable handles are opened on first use and kept in fields, so every method reuses
 * them until close. Each write runs in its own transaction whose exceptions are logged and
 * swallowed, so callers get no sign of failure. Rows are addressed by id for quantity changes and
 * deletes, but by maketime for detail and image updates. getCartInfo totals the quantities and
 * money over all rows.
 */
package com.talvatec.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.pojo.Cart;
import com.talvatec.app.pojo.Template;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CartDao {
	/**
	 * The id slot is bound to null so SQLite's autoincrement assigns it, and num starts at 1.
	 */
	final String INSERT_CART_SQL = "insert into diy_cart(id,dgid,detail,num,goodsname,goodsimage,price,portrait,type,maketime) values(?,?,?,?,?,?,?,?,?,?)";
	final String SELECT_CART_SQL = "select id,goodsimage,goodsname,dgid,num,price,portrait,type,detail from diy_cart";
	
	/**
	 * Sums over all rows, type 1 included; an empty table yields SQL null, which getInt reads as
	 * 0.
	 */
	final String SELECT_CART_COUNT = "select sum(num) from diy_cart ";
	/**
	 * Money is split: ordinary rows are priced by num times price, while type 1 rows are totalled
	 * from their detail JSON in getCartInfo.
	 */
	final String SELECT_CART_MONEY = "select sum(num*price) from diy_cart where type!=1";
	final String SELECT_CART_MONEY_DETAIL = "select detail,price,num from diy_cart where type=1";



	final String DELETE_CART_SQL = "delete from diy_cart where id=?";

	final String UPDATE_CART_NUM_SQL = "update diy_cart set num=? where id=?";
	/**
	 * Keyed by maketime, so every row sharing that maketime gets the new detail.
	 */
	final String UPDATE_DETILE = "update diy_cart set detail = ? where maketime = ?";
	
	private DataBaseHelper dbHelper;

	private SQLiteDatabase rdb;

	private SQLiteDatabase wdb;

	public CartDao(Context context) {
		// The helper comes from the AppContext singleton rather than from the context argument.
		dbHelper = AppContext.getInstance().getDataBaseHelper();

	}

	/**
	 * Closes only the handles that have been opened; the fields keep their references afterwards.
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
	 * The JSONObject is bound as an ordinary argument, so execSQL stores its string form in
	 * detail.
	 */
	public void saveCart(JSONObject detail, Template template,String maketime) {
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try {
			wdb.execSQL(INSERT_CART_SQL, new Object[] { null,
					template.getDgid(), detail, 1,
					template.getName(), template.getImage(), template.getPrice(),
					template.isPortrait(), template.getType() ,maketime});
			
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("sjky_cart_error", "================="+e.getMessage());
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}
	
	/**
	 * Same insert as the JSONObject overload, for detail already held as text.
	 */
	public void saveCart(String detail, Template template,String maketime) {
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try {
			wdb.execSQL(INSERT_CART_SQL, new Object[] { null,
					template.getDgid(), detail, 1,
					template.getName(), template.getImage(), template.getPrice(),
					template.isPortrait(), template.getType() ,maketime});
			
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("sjky_cart_error", "================="+e.getMessage());
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}
	
	/**
	 * Copies the row fields from an existing Cart instead of a Template, with the fastjson detail
	 * stored through its string form.
	 */
	public void savePrintCart(com.alibaba.fastjson.JSONObject detail, Cart cart,String maketime) {
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try {
			wdb.execSQL(INSERT_CART_SQL, new Object[] { null,
					cart.getDgid(), detail, 1,
					cart.getGoodsname(), cart.getGoodsimage(), cart.getPrice(),
					cart.isPortrait(), cart.getType() ,maketime});
			
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("sjky_cart_error", "================="+e.getMessage());
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}

	public List<Cart> getAllCart() {
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		Cursor cursor = rdb.rawQuery(SELECT_CART_SQL,null);
		Cart t = null;
		List<Cart> res = new ArrayList<Cart>();
		// Column lookups go by name, so the column order in SELECT_CART_SQL does not matter; price
		// is read as text and parsed into a BigDecimal, for example "12.50".
		while(cursor.moveToNext()){
			 t = new Cart();
			t.setId(cursor.getString(cursor.getColumnIndex("id")));
			t.setGoodsimage(cursor.getString(cursor.getColumnIndex("goodsimage")));
			t.setGoodsname(cursor.getString(cursor.getColumnIndex("goodsname")));
			t.setDgid(cursor.getLong(cursor.getColumnIndex("dgid")));
			t.setNum(cursor.getInt(cursor.getColumnIndex("num")));
			t.setPrice(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
			t.setType(cursor.getInt(cursor.getColumnIndex("type")));
			t.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
			// The portrait column is only logged and is not set on the Cart.
			Log.i("boolean", cursor.getInt(cursor.getColumnIndex("portrait"))+"");
			res.add(t);
		}
		cursor.close();
		return res;
	}

	/**
	 * Returns null when no row has that id, and an empty JSONObject when the stored detail is not
	 * valid JSON.
	 */
	public JSONObject getCartDetail(String cartid) {
		JSONObject js = null;
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		Cursor cursor = rdb.rawQuery("select detail from diy_cart where id=?", new String[] { cartid });
		if (cursor.moveToFirst()) {
			try {
				js = new JSONObject(cursor.getString(cursor.getColumnIndex("detail")));
			} catch (JSONException e) {
				js = new JSONObject();
				e.printStackTrace();
			}
		}
		cursor.close();
		return js;
	}

	/**
	 * Example: a type 0 row with price 10 and num 2 adds 20, and a type 1 row whose detail has
	 * total 5, with price 0.5 and num 2, adds 5 × 0.5 × 2 = 5, giving money 25 and count 4.
	 */
	public JSONObject getCartInfo() {
		JSONObject js = new JSONObject();
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		int count = 0;
		Cursor cursorCount = rdb.rawQuery(SELECT_CART_COUNT, new String[] {});
		if (cursorCount.moveToFirst()) {
			count = cursorCount.getInt(0);
		}
		cursorCount.close();
		double money = 0;
		Cursor cursorMoney = rdb.rawQuery(SELECT_CART_MONEY, new String[] {});
		if (cursorMoney.moveToFirst()) {
			money = cursorMoney.getDouble(0);
		}
		cursorMoney.close();
		
		Cursor cursorMoneyDetal = rdb.rawQuery(SELECT_CART_MONEY_DETAIL, new String[] {});
		// moveToNext on a fresh cursor lands on the first row, so it doubles as the empty check
		// before the loop walks from moveToFirst.
		if(cursorMoneyDetal.moveToNext()){
			cursorMoneyDetal.moveToFirst();
			while(!cursorMoneyDetal.isAfterLast()){
				String detail = cursorMoneyDetal.getString(cursorMoneyDetal.getColumnIndex("detail"));
				// A detail that is not JSON or lacks total is skipped and adds nothing to money.
				try {
					JSONObject jo = new JSONObject(detail);
					int countnum = jo.getInt("total");
					String price = cursorMoneyDetal.getString(cursorMoneyDetal.getColumnIndex("price"));
					String num = cursorMoneyDetal.getString(cursorMoneyDetal.getColumnIndex("num"));
					// BigDecimal keeps the three-way product exact before it is converted back to
					// double.
					double photomoney = new BigDecimal(countnum).multiply(new BigDecimal(price)).multiply(new BigDecimal(num)).doubleValue();
					money += photomoney;
				} catch (JSONException e) {
					
				}
				cursorMoneyDetal.moveToNext();
			}
			
		}else{
			   Log.i("cursorMoneyDetal", "not cursorMoneyDetal");
		}
		cursorMoneyDetal.close();
		try {
			js.put("count", count);
			js.put("money", money);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return js;
	}

	public void clearCart() {
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try {
			// Removes every cart row in one transaction.
			wdb.execSQL("delete from diy_cart ", new Object[] {});
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("sjky_cart_error", "================="+e.getMessage());
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}

	}

	public void delCart(String id) {
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try {
			wdb.execSQL(DELETE_CART_SQL, new Object[] { id });
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("sjky_cart_error", "================="+e.getMessage());
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}

	/**
	 * num arrives as a string; the integer column affinity stores numeric text as an integer.
	 */
	public void updateCartNum(String num, String id) {
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try {
			wdb.execSQL(UPDATE_CART_NUM_SQL, new Object[] { num, id });
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("sjky_cart_error", "================="+e.getMessage());
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}
	
	public void updateCartDetail(String detile, String time) {
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try {
			wdb.execSQL(UPDATE_DETILE, new Object[] { detile, time });
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("sjky_cart_error", "================="+e.getMessage());
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}

	/**
	 * Returns the maketime itself when a row has it and null otherwise, so it serves as an
	 * existence check.
	 */
	public String getDetail(String maketime) {
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		Cursor cursor = rdb.rawQuery("select maketime from diy_cart where maketime=?", new String[] { maketime });
		String t = null;
		if (cursor.moveToFirst()) {
			t =  cursor.getString(cursor.getColumnIndex("maketime"));
		}
		cursor.close();
		return t;
	}

	public void updateCartNumAdd(long id) {
		
		
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try {
			// Increments in SQL, so the current count is never read into Java.
			wdb.execSQL("update diy_cart set num=num+1 where id=?", new Object[] { id });
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("sjky_cart_error", "================="+e.getMessage());
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}

	/**
	 * Reads the count first and decrements only when it is not 1: 3 becomes 2, 2 becomes 1, and 1
	 * stays, so this never removes a row; a missing id does nothing.
	 */
	public void updateCartNumSub(long id) {
		if (rdb == null) {
			rdb = dbHelper.getReadableDatabase();
		}
		Cursor cursor = rdb.rawQuery("select num from diy_cart where id=?", new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			int num =  cursor.getInt(0);
			if(num != 1){
				if (wdb == null) {
					wdb = dbHelper.getWritableDatabase();
				}
				wdb.beginTransaction();
				try {
					wdb.execSQL("update diy_cart set num=num-1 where id=?", new Object[] { id });
					wdb.setTransactionSuccessful();
				} catch (Exception e) {
					Log.i("sjky_cart_error", "================="+e.getMessage());
					e.printStackTrace();
				} finally {
					wdb.endTransaction();
				}
			}else{
				// This early return closes the cursor itself, since the close at the end is
				// skipped.
				cursor.close();
				return ;
			}
		}
		cursor.close();
	}

	/**
	 * Replaces detail and image together for every row with that maketime.
	 */
	public void updateCart(String detail,String imagePath,String maketime) {
		if (wdb == null) {
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try {
			wdb.execSQL("update diy_cart set detail=?,goodsimage = ? where maketime=?", new Object[] { detail,imagePath,maketime });
			wdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("sjky_info_log", "================="+e.getMessage());
			e.printStackTrace();
		} finally {
			wdb.endTransaction();
		}
	}
	
	
}
