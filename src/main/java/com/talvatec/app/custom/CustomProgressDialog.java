package com.talvatec.app.custom;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Waiting dialog with a message.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Creates, shows and returns a non-cancelable dialog with msg. The caller dismisses it.
	 */
	public static CustomProgressDialog DialogShow(Context context, String msg) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
