/*
 * Registers each instance with the shared AppManager stack in onCreate and removes it in
 * onDestroy, so AppExit can finish every open screen.
 */
package com.talvatec.app.activity.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain Activity registered with AppManager while it lives.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
