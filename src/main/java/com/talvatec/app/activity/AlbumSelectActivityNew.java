package com.talvatec.app.activity;

import android.app.Activity;
import android.os.Bundle;

public class AlbumSelectActivityNew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
