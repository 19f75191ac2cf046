/*
 * Shows the items of one category. The category id and name come from the starting intent's
 * extras. A worker thread posts the id to the server, and a main-thread Handler parses the JSON
 * "list" into ProductCata objects and binds them to the ListView through ProductCataAdapter.
 * Message `what` 0 carries the response text and 1 means the request failed. A non-cancelable
 * progress dialog covers the wait and is closed on either outcome.
 */
package com.talvatec.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.talvatec.app.R;
import com.talvatec.app.activity.base.BaseActionBarActivity;
import com.talvatec.app.custom.ProductCataAdapter;
import com.talvatec.app.pojo.ProductCata;
import com.talvatec.app.util.OkHttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateCataListActivity extends BaseActionBarActivity {

	private Handler mHandler = null;
	private ProgressDialog mDialog = null;

	List<ProductCata> productCataItem = null;
	ProductCataAdapter productCataAdapter = null;

	/**
	 * Starts as "0" and is replaced in onCreate by the "cataid" extra before loadList sends it.
	 */
	private String cataid="0";

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);       //统计时长
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog if the activity ends while a request is still pending.
		mDialog.dismiss();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		this.cataid=bundle.getString("cataid");
		String cataname = bundle.getString("cataname");
		Log.i("sjky_info_log", cataname);
		// Any exception in setup, including one from the request start, is logged by message
		// instead of being thrown further.
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_cata_list);
		setTitle(cataname);
        showRightButton(false);
		// installBusiness must run first, because loadList shows mDialog and its thread posts to
		// mHandler.
		installBusiness();
		loadList();
		}catch(Exception e){Log.i("sjky_info_log", e.getMessage());}
	}
	
	/**
	 * 为业务服务
	 */
	private void installBusiness() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("请稍候...");
		mDialog.setCancelable(false);
		productCataItem = new ArrayList<ProductCata>();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Closed before branching, so both success and failure remove the dialog.
				mDialog.dismiss();
				String res = msg.obj.toString();
				switch (msg.what) {
				case 0:
					try {
						JSONObject jo = new JSONObject(res);
						if ("ok".equals(jo.getString("result"))) {
							JSONArray cata = jo.getJSONArray("list");
							// Each element's id arrives as a string and is parsed to long; a
							// non-numeric id or a missing key jumps to the catch block, leaving
							// the adapter unbound.
							for (int i = 0; i < cata.length(); i++) {
								JSONObject catatemp = cata.getJSONObject(i);
								ProductCata g = new ProductCata();
								g.setId(Long.parseLong(catatemp.getString("id")));
								g.setName(catatemp.getString("name"));
								g.setIntroduction(catatemp.getString("introduction"));
								g.setImage(catatemp.getString("image"));
								productCataItem.add(g);

							}
							// The adapter is built only after every element has been parsed, then
							// attached to the list view.
							productCataAdapter = new ProductCataAdapter(
									TemplateCataListActivity.this, productCataItem);
							ListView list = (ListView) findViewById(R.id.template_cata_listview);
							list.setAdapter(productCataAdapter);
						} else {
							Toast.makeText(TemplateCataListActivity.this,
									"服务器出错", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.i("sjky_info_log", e.getMessage());
						e.printStackTrace();
						Toast.makeText(TemplateCataListActivity.this,
								"服务器出错", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					Toast.makeText(TemplateCataListActivity.this,
							"网络连接错误", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	public void loadList() {
		mDialog.show();
		
	        // The request runs on its own thread, and its result reaches the UI only through
	        // mHandler.
	        new Thread(new Runnable()  
	        {  
	          public void run()  
	          {  
	        	  try {  
	        		  Map<String, String> ps = new HashMap<String, String>();
	        		  ps.put("cataid", cataid);
				    String res =OkHttpUtil.post("http://www.app-server.example/app/taobao_product_list.do", ps);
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
}
