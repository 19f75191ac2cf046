package com.talvatec.app.activity;

import android.app.Activity;
import android.os.Bundle;

public class TemplateListShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
