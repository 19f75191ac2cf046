/*
 * Fetches goods categories from a server, lists them, and then fetches and lists the goods of the
 * first category. Both requests run on worker threads and post a Message to mHandler. Its what
 * field is 0 for category JSON, 2 for goods JSON and 1 for a failed request. The handler parses
 * the JSON on the main thread and builds each ListView's adapter. installBusiness must create the
 * dialog, lists and handler before loadMenu starts, because the worker sends straight to mHandler.
 */
package com.talvatec.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talvatec.app.activity.base.BaseActivity;
import com.talvatec.app.custom.GoodsListCataAdapter;
import com.talvatec.app.pojo.Goods;
import com.talvatec.app.pojo.GoodsCata;
import com.talvatec.app.util.OkHttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity  {
	private Handler mHandler = null;
	private ProgressDialog mDialog = null;
	/**
	 * Categories in server order, appended to on each category response.
	 */
	List<GoodsCata> cataListItem = null;
	GoodsListCataAdapter cataAdapter = null;
	
	/**
	 * Cleared on every goods response so it matches the rows shown.
	 */
	List<Goods> goodsListItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		installBusiness();
	}
	
	@Override
	protected void onResume() {
		// The analytics agent's resume and pause calls are paired with the activity lifecycle.
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	

	private void installBusiness() {
		mDialog = new ProgressDialog(GoodsListActivity.this);
		mDialog.setMessage("请稍候...");
		
		cataListItem = new ArrayList<GoodsCata>();
		goodsListItem = new ArrayList<Goods>();
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The dialog is dismissed for every message type before the payload is handled.
				mDialog.dismiss();
				String res = msg.obj.toString();
				switch (msg.what) {
				case 0:
					try {
						JSONObject jo = new JSONObject(res);
						// Only a "result" of "ok" is parsed; anything else shows a toast, and JSON
						// errors are caught and logged.
						if ("ok".equals(jo.getString("result"))) {
							JSONArray cata = jo.getJSONArray("cata");
							for (int i = 0; i < cata.length(); i++) {
								JSONObject catatemp = cata.getJSONObject(i);
								GoodsCata g = new GoodsCata();
								// The id arrives as a string and is parsed to a long; a
								// non-numeric id throws into the catch, so the adapter is never
								// set.
								g.setId(Long.parseLong(catatemp.getString("id")));
								g.setName(catatemp.getString("name"));
								cataListItem.add(g);
							}
							// Goods are requested only for the first category, and only when at
							// least one category came back.
							if (cata.length() > 0) {
								loadGoods(cataListItem.get(0).getId());
							}
							cataAdapter = new GoodsListCataAdapter(GoodsListActivity.this, cataListItem);
							ListView list = (ListView) findViewById(R.id.goods_cata);
							list.setAdapter(cataAdapter);
						} else {
							Toast.makeText(GoodsListActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.i("sjky_info_log", e.getMessage());
						e.printStackTrace();
					}
					break;
				case 1:
					Toast.makeText(GoodsListActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
					break;
				case 2:
				try {
					JSONObject jo = new JSONObject(res);
					if ("ok".equals(jo.getString("result"))) {
						JSONArray cata = jo.getJSONArray("dgList");
						// One desPath from the top level of the response is copied into every
						// Goods item.
						String desPath = jo.getString("desPath");
						goodsListItem.clear();
						List<String> rows = new ArrayList<String>();
						for (int i = 0; i < cata.length(); i++) {
							JSONObject catatemp = cata.getJSONObject(i);
							Goods g = new Goods();
							g.setDgid(catatemp.getLong("dgid"));
							g.setDesPath(desPath);
							g.setSales(catatemp.getString("sales"));
							g.setViewimage(catatemp.getString("viewimage"));
							g.setGoodsname(catatemp.getString("goodsname"));
							g.setPrice(catatemp.getString("price"));
							goodsListItem.add(g);
							// Row text is the name, two spaces, a yen sign and the price, for
							// example "Mug  ￥25".
							rows.add(g.getGoodsname() + "  ￥" + g.getPrice());
						}
						ListView view = (ListView) findViewById(R.id.goods_list);
						view.setAdapter(new ArrayAdapter<String>(GoodsListActivity.this, android.R.layout.simple_list_item_1, rows));
					} else {
						Toast.makeText(GoodsListActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			};
		};

		this.loadMenu();
	}

	public void loadMenu() {
		// The dialog is shown only here, for the category request.
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> ps = new HashMap<String, String>();
					ps.put("key", "value");
					// Any exception, network or otherwise, is reported as message 1 with a fixed
					// text.
					String res = OkHttpUtil.post("http://www.shop.example/phone/diyapp_phone_goods_cata_list.do", ps);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = res;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "网络错误";
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	public void loadGoods(long reqmenuid) {
		// The category id is sent as a decimal string form parameter.
		final String menuid = String.valueOf(reqmenuid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> ps = new HashMap<String, String>();
					ps.put("menuid", menuid);
					// The goods response is routed to handler case 2.
					String res = OkHttpUtil.post("http://www.shop.example/phone/diyapp_phone_goods_list.do", ps);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = res;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "网络错误";
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

}
