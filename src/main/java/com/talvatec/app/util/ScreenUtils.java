package com.talvatec.app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.talvatec.app.activity.base.AppContext;

/**
 * Screen size and density. initScreen caches the metrics of an activity's display; before that the
 * application's display metrics are used.
 */
public class ScreenUtils {

	private static DisplayMetrics metrics;

	public static void initScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		metrics = dm;
	}

	private static DisplayMetrics getMetrics() {
		if (metrics == null) {
			return AppContext.getInstance().getResources().getDisplayMetrics();
		}
		return metrics;
	}

	/** 屏幕宽度(px) */
	public static int getScreenW() {
		return getMetrics().widthPixels;
	}

	/** 屏幕密度 */
	public static float getScreenDensity() {
		return getMetrics().density;
	}

	/** 状态栏高度(px)，取不到时为0 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
