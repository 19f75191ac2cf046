/*
 * Loads the templates of one category from the server and lists them, then lets the user choose a
 * specification and go on to the photo picker. onCreate stores cataid and calls installBusiness,
 * which builds the progress dialog, the list click handler and a main-thread Handler. It then
 * calls loadList, which posts cataid on a worker thread and hands the reply or a failure to the
 * Handler as what 0 or 1. installBusiness has to run before loadList, since loadList uses mDialog
 * and mHandler.
 */
package com.talvatec.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvatec.app.activity.base.BaseActionBarActivity;
import com.talvatec.app.pojo.Specification;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.util.GenericUtil;
import com.talvatec.app.util.OkHttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Templates of one home category (extras cataid, cataname, goodsname). Choosing a template and one
 * of its specifications opens the photo picker for a new design with template and specifcation.
 */
public class TemplateListShowActivity extends BaseActionBarActivity {

	private Handler mHandler = null;
	private ProgressDialog mDialog = null;

	/**
	 * Filled by the Handler on the main thread. List positions index straight into it, for both
	 * the adapter and the click handler.
	 */
	private List<Template> templateItem = new ArrayList<Template>();
	private String cataid = "0";

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library sees when this screen is in
		// front.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Overwrites the "0" default. A missing extra leaves null here, and that null is what gets
		// posted.
		cataid = bundle.getString("cataid");
		setContentView(R.layout.template_list_show);
		setTitle(bundle.getString("cataname"));
		showRightButton(false);
		installBusiness();
		loadList();
	}

	private void installBusiness() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("请稍候...");
		mDialog.setCancelable(false);
		final ListView list = (ListView) findViewById(R.id.template_list_show_listview);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseSpecification(templateItem.get(position));
			}
		});
		// Created on the main thread, so handleMessage runs there, where the list and Toasts may
		// be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed for both the success and the failure message.
				mDialog.dismiss();
				switch (msg.what) {
				case 0:
					// A JSON or Gson failure falls to the catch, which only logs. In that case the
					// user sees neither a list nor a Toast.
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						// Only a result of "ok" is read further. Each element of "list" becomes
						// one Template, and the adapter is set after all of them are added.
						if ("ok".equals(jo.getString("result"))) {
							JSONArray array = jo.getJSONArray("list");
							Gson gson = new Gson();
							for (int i = 0; i < array.length(); i++) {
								templateItem.add(gson.fromJson(array.getJSONObject(i).toString(), Template.class));
							}
							list.setAdapter(new TemplateAdapter());
						} else {
							Toast.makeText(TemplateListShowActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.i("sjky_info_log", e.getMessage());
						e.printStackTrace();
					}
					break;
				case 1:
					Toast.makeText(TemplateListShowActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	public void loadList() {
		mDialog.show();
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, String> ps = new HashMap<String, String>();
					ps.put("cataid", cataid);
					// Any exception from the request turns the message into what 1. The Handler
					// does not read obj in that case.
					msg.obj = OkHttpUtil.post(GenericUtil.URL_APP_PRODUCT_TEMPLATE_LIST, ps);
					msg.what = 0;
				} catch (Exception e) {
					msg.what = 1;
					msg.obj = "网络错误";
				}
				// sendMessage carries the result from the worker thread to the Handler on the main
				// thread.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/** Asks for one of the template's specifications, then opens the photo picker. */
	private void chooseSpecification(final Template template) {
		// A template with an empty spec list gives a dialog with no items to choose.
		final List<Specification> spec = template.getSpec();
		String[] names = new String[spec.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = spec.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle(template.getName())
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// select_one is not sent, so the picker runs in multi-photo mode and reads
						// template's needspic.
						Intent intent = new Intent(TemplateListShowActivity.this, AlbumSelectActivityNew.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("template", template);
						// The key spelling specifcation must match the key AlbumSelectActivityNew
						// reads.
						bundle.putSerializable("specifcation", spec.get(which));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}).show();
	}

	/** Rows of product_cata_item: image, name and price of each template. */
	private class TemplateAdapter extends BaseAdapter {
		/**
		 * Built once per adapter. RGB_565 uses two bytes per pixel instead of the four of
		 * ARGB_8888, halving bitmap memory.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public int getCount() {
			return templateItem.size();
		}

		@Override
		public Object getItem(int position) {
			return templateItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the template's dgid, not the position.
			return templateItem.get(position).getDgid();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Without a holder, each call looks up the child views again. The text and image are
			// reset every time because recycled rows keep the old values.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_cata_item, parent, false);
			}
			Template item = templateItem.get(position);
			((TextView) convertView.findViewById(R.id.product_cata_name)).setText(item.getName());
			((TextView) convertView.findViewById(R.id.product_cata_introduction)).setText("￥" + item.getPrice());
			// The image path is relative and gets the GenericUtil.IMAGE_DB prefix.
			ImageLoader.getInstance().displayImage(GenericUtil.IMAGE_DB + item.getImage(),
					(ImageView) convertView.findViewById(R.id.product_cata_image), options);
			return convertView;
		}
	}
}
