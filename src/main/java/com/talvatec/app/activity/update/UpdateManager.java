package com.talvatec.app.activity.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import im.fir.sdk.FIR;

/**
 * Compares the installed version with the newest one the update service knows and tells the user
 * which it is.
 */
public class UpdateManager {

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Asks the update service on a worker thread and shows the answer as a Toast.
	 */
	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int latest = FIR.getLatestVersionCode();
				final int installed = getVersionCode();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (latest > installed) {
							Toast.makeText(mContext, "发现新版本 " + latest, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
