/*
 * Stores and reads saved works in the diy_work table through the helper held by the AppContext
 * singleton. Reads and writes use two lazily opened handles, rdb and wdb, kept in fields and
 * shared by every method until close() closes both. Each write runs in a transaction that is
 * marked successful only after execSQL returns, so a failing statement is rolled back and its
 * exception is printed, not passed to the caller. Works are inserted from a Template or a Cart,
 * listed newest first, fetched by id as JSON detail or as a rebuilt Template, and updated or
 * deleted by id.
 */
package com.talvatec.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.pojo.Cart;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.pojo.Work;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDao {

	private DataBaseHelper dbHelper;
	private SQLiteDatabase rdb;
	private SQLiteDatabase wdb;
	/**
	 * Twelve placeholders in column order, with the id slot bound as null by both save methods;
	 * execSQL binds a Boolean as 1 or 0 and other objects by their toString, so portrait is stored
	 * as 1/0 and the JSON detail as its text.
	 */
	final String INSERT_WORK_SQL = "insert into diy_work(id,dgid,detail,name,image,price,portrait,type,maketime,goodsname,makenumber,ggname) values(?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * getLastID takes the first row of this query and reads index 0, so id must stay the first
	 * column and the maketime desc order decides which row counts as last.
	 */
	final String SELECT_WORK_SQL = "select id,dgid,name,image,price,portrait,maketime,goodsname,makenumber,ggname,type from diy_work order by maketime desc ";
	
	public WorkDao(Context context){
		dbHelper = AppContext.getInstance().getDataBaseHelper();
	}
	//关闭数据库
	public void close(){
		if(rdb!=null){
			rdb.close();
		}
		if(wdb!=null){
			wdb.close();
		}
	}
	//保存作品
	public void saveWork(JSONObject detail, Template template,String maketime){
		if(wdb==null){
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try{
			
			wdb.execSQL(INSERT_WORK_SQL, new Object[]{
					null,
					template.getDgid(),
					detail,
					template.getName(),
					template.getImage(),
					template.getPrice(),
					template.isPortrait(),
					template.getType(),
					maketime,
					template.getGoodsname(),
					template.getMakenumber(),
					template.getGgname()
				});
			// An exception from execSQL skips this call, so endTransaction rolls the insert back
			// and nothing is saved.
			wdb.setTransactionSuccessful();
		}catch(Exception e){
			Log.i("sjky_info_log", "=================" + e.getMessage());
			e.printStackTrace();
		}finally{
			wdb.endTransaction();
		}
	}
	/**
	 * Same insert as saveWork, but the image column is filled from the cart's goods image.
	 */
	public void saveWorkCart(JSONObject detail, Cart cart,String maketime){
		if(wdb==null){
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try{
			
			wdb.execSQL(INSERT_WORK_SQL, new Object[]{
					null,
					cart.getDgid(),
					detail,
					cart.getName(),
					cart.getGoodsimage(),
					cart.getPrice(),
					cart.isPortrait(),
					cart.getType(),
					maketime,
					cart.getGoodsname(),
					cart.getMakenumber(),
					cart.getGgname()
			});
			wdb.setTransactionSuccessful();
		}catch(Exception e){
			Log.i("sjky_info_log", "=================" + e.getMessage());
			e.printStackTrace();
		}finally{
			wdb.endTransaction();
		}
	}
	//最近的一条数据
	public int getLastID(){
		// Returns the id of the first row under maketime desc, not the highest id: rows (id 5,
		// maketime 100) and (id 3, maketime 200) give 3, and an empty table gives -1.
		if(wdb==null){
			wdb = dbHelper.getWritableDatabase();
		}
		Cursor cursor = wdb.rawQuery(SELECT_WORK_SQL, null);
		int id=-1;
		if(cursor.moveToFirst()){
			id = cursor.getInt(0);
		}
		return id;
	}
	//获取所有作品
	public List<Work> getAllWork(){
		// An empty table yields an empty list, not null.
		if(rdb==null){
			rdb = dbHelper.getReadableDatabase();
		}
		Cursor cursor = rdb.rawQuery(SELECT_WORK_SQL, null);
		List<Work> res = new ArrayList<Work>();
		while(cursor.moveToNext()){
			Work t = new Work();
			t.setId(cursor.getLong(cursor.getColumnIndex("id")));
			t.setImage(cursor.getString(cursor.getColumnIndex("image")));
			t.setName(cursor.getString(cursor.getColumnIndex("name")));
			t.setGoodsname(cursor.getString(cursor.getColumnIndex("goodsname")));
			t.setDgid(cursor.getLong(cursor.getColumnIndex("dgid")));
			// Price is read as text and parsed into BigDecimal so the decimal value is kept as
			// stored.
			t.setPrice(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
			// Any nonzero value counts as portrait, matching the 1 that a true Boolean is bound as
			// on insert.
			t.setPortrait((cursor.getInt(cursor.getColumnIndex("portrait"))==0)?false:true);
			t.setMaketime(cursor.getLong(cursor.getColumnIndex("maketime")));
			t.setMakenumber(cursor.getString(cursor.getColumnIndex("makenumber")));
			t.setGgname(cursor.getString(cursor.getColumnIndex("ggname")));
			t.setType(cursor.getInt(cursor.getColumnIndex("type")));
			Log.i("maketime", cursor.getString(cursor.getColumnIndex("goodsname")));
			res.add(t);
		}
		Log.i("sjky_info_log", res.toString());
		return res;
	}
	//根据id获取作品
	public JSONObject getWorkByID(String id){
		// The result is {"result":"ok","detail":{...}} when the row exists and its detail parses;
		// otherwise it is an empty object, so callers test for the result key.
		JSONObject jo = new JSONObject();
		if(rdb==null){
			rdb = dbHelper.getReadableDatabase();
		}
		Cursor cursor = rdb.rawQuery("select detail from diy_work where id=?", new String[]{id});
		if(cursor.moveToFirst()){
			try {
				JSONObject js = new JSONObject(cursor.getString(cursor.getColumnIndex("detail")));
				jo.put("result", "ok");
				jo.put("detail", js);
			} catch (JSONException e) {
				// Drops any partly filled object so a parse failure looks the same as a missing
				// row.
				jo = new JSONObject();
				e.printStackTrace();
			}
			
		}
		return jo;
	}
	//根据作品id获取模版实体
	public Template getTemplateByID(String id){
		// A missing id returns a blank Template rather than null.
		Template t = new  Template();
		if(rdb==null){
			rdb = dbHelper.getReadableDatabase();
		}
		Cursor cursor = rdb.rawQuery("select dgid,name,image,price ,portrait,id,goodsname,makenumber,ggname from diy_work where id=?", new String[]{id});
		if(cursor.moveToFirst()){
			// Type is set to 2 instead of the stored type, and templateid below receives the
			// work's own row id.
			t.setType(2);
			t.setImage(cursor.getString(cursor.getColumnIndex("image")));
			t.setName(cursor.getString(cursor.getColumnIndex("name")));
			t.setDgid(cursor.getLong(cursor.getColumnIndex("dgid")));
			t.setPrice(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
			t.setPortrait((cursor.getInt(cursor.getColumnIndex("portrait"))==0)?false:true);
			t.setTemplateid(cursor.getLong(cursor.getColumnIndex("id")));
			t.setGoodsname(cursor.getString(cursor.getColumnIndex("goodsname")));
			t.setMakenumber(cursor.getString(cursor.getColumnIndex("makenumber")));
			t.setGgname(cursor.getString(cursor.getColumnIndex("ggname")));
		}
		return t;
	}
	//获取该作品的生成时间
	public String getTime(String id){
		if(rdb==null){
			rdb = dbHelper.getReadableDatabase();
		}
		String t = null; 
		Cursor cursor = rdb.rawQuery("select maketime from diy_work where id=?", new String[]{id});
		if(cursor.moveToFirst()){
			t = cursor.getString(cursor.getColumnIndex("maketime"));
		}
		return t;
	}
	//根据作品id删除作品
	public void delWork(String id){
		if(wdb==null){
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try{
			
			wdb.execSQL("delete from diy_work where id=?",new Object[]{id});
			wdb.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			wdb.endTransaction();
		}
	}
	//根据作品id修改作品数据
	public void updateWork(String detail,String image,String id){
		if(wdb==null){
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try{
			// Only detail and image change; every other column keeps the value from the original
			// save.
			wdb.execSQL("update diy_work set detail=?,image=? where id=?",new Object[]{detail,image,id});
			wdb.setTransactionSuccessful();
		}catch(Exception e){
			Log.i("sjky_info_log", "=================" + e.getMessage());
			e.printStackTrace();
		}finally{
			wdb.endTransaction();
		}
	}
	//根据作品id修改作品数据
	public void updateWork(String makenumber,String id){
		if(wdb==null){
			wdb = dbHelper.getWritableDatabase();
		}
		wdb.beginTransaction();
		try{
            wdb.execSQL("update diy_work set makenumber=? where id=?",new Object[]{makenumber,id});
			wdb.setTransactionSuccessful();
		}catch(Exception e){
			Log.i("sjky_info_log", "=================" + e.getMessage());
			e.printStackTrace();
		}finally{
			wdb.endTransaction();
		}
	}
    /**
     * Targets the row getLastID picks; with an empty table that is -1, so the update is run
     * against id -1.
     */
    public void  updateWork(String makenumber){
        int id = getLastID();
        updateWork(makenumber, String.valueOf(id));
    }
}
