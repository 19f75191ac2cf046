/*
 * Fetches an HTML page for the type code passed in the intent and shows it in a WebView. onCreate
 * reads the type and title, then calls initView, initHandler and initBaseData in that order,
 * because the worker thread started in initBaseData posts to mHandler. The worker posts a form
 * containing the type and sends back either message 0 with the response body or an empty message 2
 * on IOException. The handler dismisses the progress dialog, parses the JSON and either loads its
 * info field as HTML or shows a toast. proDialog is shared: it is shown in initBaseData and
 * dismissed both by the handler and in onDestroy.
 */
package com.talvatec.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.talvatec.app.activity.base.BaseActionBarActivity;
import com.talvatec.app.util.OkHttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AboutDetailsActivity extends BaseActionBarActivity {

	private Handler mHandler;
	private ProgressDialog proDialog; // 进度滚动条

	private WebView about_details;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_details);
		showRightButton(false);
		type = getIntent().getStringExtra("type");
		setTitle(getIntent().getStringExtra("title"));
		Log.i("res", "============" + type);

		initView(); // 页面布局初始化
		initHandler(); // handler初始化
		initBaseData(); // 联网获取所需数据
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// proDialog is always set during onCreate, and dismissing it here also covers leaving the
		// screen before the response arrives.
		proDialog.dismiss();
	}

	private void initBaseData() {
		proDialog = ProgressDialog.show(this, null, "正在为您努力加载中");

		// Declared final so the anonymous Runnable can capture it; the "type" value is null if the
		// intent carried no such extra.
		final HashMap<String, String> ps = new HashMap<String, String>();
		ps.put("type", type);

		new Thread(new Runnable() {

			@Override
			public void run() {
				String res;
				try {
					// This is a blocking network call, which is why it runs on a separate thread
					// rather than the UI thread.
					res = OkHttpUtil.post(
							"https://www.app-service.example/app/taobao_about_info.do", ps);

					Message msg = new Message();
					msg.what = 0;
					msg.obj = res;
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					// Only an IOException is reported back, and code 2 shows the same toast as the
					// default branch.
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	private void initHandler() {
		// A no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread in onCreate, so handleMessage may touch the dialog and the WebView.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				proDialog.dismiss(); // 进度滚动条消失

				// For message 2 this is null, and it is not used there.
				String res = (String) msg.obj;
				JSONObject jo;

				switch (msg.what) {
				case 0:
					try {
						jo = new JSONObject(res);
						// For example, {"result":"ok","info":"<p>Hi</p>"} loads that paragraph,
						// while "error" toasts the info text. Any other result value only
						// dismisses the dialog. A missing key or a non-JSON body raises
						// JSONException, which ends in the generic toast.
						if ("ok".equals(jo.getString("result"))) {
							initData(jo.getString("info"));
						} else if ("error".equals(jo.getString("result"))) {
							Toast.makeText(AboutDetailsActivity.this,
									jo.getString("info"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(AboutDetailsActivity.this,
								"当前没能为您找到您想看的数据", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					break;
				case 1:

					break;
				case 2:
					Toast.makeText(AboutDetailsActivity.this, "当前没能为您找到您想看的数据",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(AboutDetailsActivity.this, "当前没能为您找到您想看的数据",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}

		};
	}

	// 控件的初始化
	private void initView() {
		about_details = (WebView) findViewById(R.id.about_details);
	}

	private void initData(String data) {
		// A null base URL and history URL, with the data given to the WebView as UTF-8 HTML.
		about_details.loadDataWithBaseURL(null, data, "text/html", "utf-8",
				null);
		WebSettings webSettings = about_details.getSettings();
		// JavaScript is enabled so that scripts in the server's HTML can run, and those scripts
		// can reach JsObject under the name jsInterface.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		about_details.addJavascriptInterface(new JsObject(), "jsInterface");
		// Removes whatever is bound under these two names; removeJavascriptInterface needs API 11,
		// which the class-level NewApi suppression lets pass lint.
		about_details.removeJavascriptInterface("searchBoxJavaBridge_");
		about_details.removeJavascriptInterface("accessibilityTraversal");
		about_details.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Exposed to page scripts; it declares no method besides toString, which returns a fixed
	 * label.
	 */
	class JsObject {
		@Override
		public String toString() {
			return "injectedObject";
		}
	}
}
