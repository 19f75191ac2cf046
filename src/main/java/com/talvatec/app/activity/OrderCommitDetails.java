/*
 * Shows a submitted order's id and title, read from the "orderid" and "ordertitle" extras, and
 * lets the user copy the id to the clipboard or start a phone call. onCreate runs initView,
 * initEvent, then initData, so views are looked up before listeners and text are set on them. Both
 * the top-right button and the back key leave by starting MainActivity on page 0 and finishing
 * this screen.
 */
package com.talvatec.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatec.app.R;
import com.talvatec.app.custom.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class OrderCommitDetails extends Activity implements
		OnClickListener {

	private TextView order_commit_succ;
	private Handler mHandler;
	private TextView title;
	private ImageView right_btn;
	private TextView copy_order_commit_succ;
	LinearLayout contact_information;
	CustomProgressDialog proDialog;
	private TextView order_name;
	/**
	 * Uses the older android.text.ClipboardManager, whose setText stores plain text; it is fetched
	 * again on each copy tap.
	 */
	ClipboardManager cmb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commit_suss);
		initView();
		initEvent();
		initData();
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

	private void initData() {
		// getExtras() is null when the activity starts without extras, so callers must supply a
		// bundle; a missing key gives null, and the TextView then shows empty text.
		Bundle bundle = this.getIntent().getExtras();
		String orderid = bundle.getString("orderid");
		String ordername = bundle.getString("ordertitle");
		order_commit_succ.setText(orderid);
		order_name.setText(ordername);
	}

	private void initView() {
		order_commit_succ = (TextView) findViewById(R.id.order_commit_succ);
		title = (TextView) findViewById(R.id.title);
		right_btn = (ImageView) findViewById(R.id.right_btn);
		copy_order_commit_succ = (TextView) findViewById(R.id.copy_order_commit_succ);
		contact_information = (LinearLayout) findViewById(R.id.contact_information);
		order_name = (TextView) findViewById(R.id.order_name);
		right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderCommitDetails.this,
						MainActivity.class);
				Bundle b = new Bundle();
				// Page 0 of MainActivity's pager is the index page; MainActivity reads this key in
				// onCreate and needs the extras bundle to be present.
				b.putInt("defaultViewIndex", 0);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event (repeat count 0) navigates; repeats from a held key go to
			// the default handling.
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent(this, MainActivity.class);
				Bundle b = new Bundle();
				b.putInt("defaultViewIndex", 0);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private void initEvent() {
		contact_information.setOnClickListener(this);
		order_commit_succ.setOnClickListener(this);
		copy_order_commit_succ.setOnClickListener(this);
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				proDialog.dismiss();
				switch (msg.what) {
				case 0:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_information:
			// ACTION_CALL dials directly without the dialer's confirmation step and needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:4001234567"));
			startActivity(intent);
			break;
		case R.id.copy_order_commit_succ:
			cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The id is read back from the TextView and trimmed, so the copied text is what
			// initData displayed without surrounding whitespace.
			String orderId = order_commit_succ.getText().toString().trim();
			cmb.setText(orderId);
			Toast.makeText(OrderCommitDetails.this, "当前订单号已为您复制到剪贴板",
					Toast.LENGTH_SHORT).show();
			break;
		// Tapping the id itself copies it exactly as the copy button does.
		case R.id.order_commit_succ:
			cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			String orderNum = order_commit_succ.getText().toString().trim();
			cmb.setText(orderNum);
			Toast.makeText(OrderCommitDetails.this, "当前订单号已为您复制到剪贴板",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
