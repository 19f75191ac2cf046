/*
 * Shows an about screen with four tappable rows: three open AboutDetailsActivity with a type code
 * ("1", "2" or "3") and a title, and the fourth starts an update check. onCreate inflates the
 * layout, finds the rows in initView and then attaches this activity as their click listener in
 * initEvent. onClick routes each click by view id to a private helper. onResume and onPause
 * forward the lifecycle to the analytics agent so it can record the session.
 */
package com.talvatec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talvatec.app.activity.base.BaseActionBarActivity;
import com.talvatec.app.activity.update.UpdateManager;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	LinearLayout abstracts;
	LinearLayout versions;
	LinearLayout license;
	LinearLayout explain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		showRightButton(false);
		setTitle("关于我们");

		// initView must run before initEvent, because initEvent sets listeners on the fields that
		// initView fills, and those fields are null until then.
		initView();
		initEvent();
		initHandler();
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

	private void initEvent() {
		abstracts.setOnClickListener(this);
		versions.setOnClickListener(this);
		license.setOnClickListener(this);
		explain.setOnClickListener(this);
	}

	private void initHandler() {
	}

	private void initView() {
		abstracts = (LinearLayout) findViewById(R.id.abstracts);
		versions = (LinearLayout) findViewById(R.id.versions);
		license = (LinearLayout) findViewById(R.id.license);
		explain = (LinearLayout) findViewById(R.id.explain);
	}

	@Override
	public void onClick(View v) {

		// Dispatches by view id, and a click from any view other than these four rows does
		// nothing.
		if (v.getId() == R.id.abstracts) {
			abstracts();
		} else if (v.getId() == R.id.versions) {
			versions();
		} else if (v.getId() == R.id.license) {
			license();
		} else if (v.getId() == R.id.explain) {
			explain();
		}

	}

	private void abstracts() {
		Intent intent = new Intent(this, AboutDetailsActivity.class);
		// The type string chooses which content AboutDetailsActivity posts to its server for, and
		// the title becomes that screen's title; licence uses "2" and privacy "3".
		intent.putExtra("type", "1");
		intent.putExtra("title", "简介");
		startActivity(intent);
	}

	private void versions() {
		// The whole update check, including any dialogs, is left to UpdateManager, which gets this
		// activity as its context.
		UpdateManager manager = new UpdateManager(this);
		// 检查软件更新
		manager.checkUpdate();
	}

	private void license() {
		Intent intent = new Intent(this, AboutDetailsActivity.class);
		intent.putExtra("type", "2");
		intent.putExtra("title", "软件许可");
		startActivity(intent);
	}

	private void explain() {
		Intent intent = new Intent(this, AboutDetailsActivity.class);
		intent.putExtra("type", "3");
		intent.putExtra("title", "隐私政策");
		startActivity(intent);
	}
}
