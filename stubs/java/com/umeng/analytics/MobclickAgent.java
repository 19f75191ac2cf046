// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent, which Maven Central
// does not serve. Page statistics are not collected: both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
