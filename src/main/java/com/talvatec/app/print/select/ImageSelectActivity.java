package com.talvatec.app.print.select;

import android.app.Activity;
import android.os.Bundle;

public class ImageSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
