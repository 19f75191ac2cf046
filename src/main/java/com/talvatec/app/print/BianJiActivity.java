package com.talvatec.app.print;

import android.app.Activity;
import android.os.Bundle;

public class BianJiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
