package com.talvatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's entry: opens the main screen on its home page, as every other caller of MainActivity
 * does.
 */
public class LauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("defaultViewIndex", 0);
		startActivity(intent);
		finish();
	}
}
