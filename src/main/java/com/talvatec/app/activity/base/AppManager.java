package com.talvatec.app.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the app's open activities, used to close them all on exit.
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity: removes it from the stack and finishes it unless it is already finishing.
	 */
	public void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		synchronized (this) {
			activityStack.remove(activity);
		}
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	private void finishAllActivity() {
		List<Activity> activities;
		synchronized (this) {
			activities = new ArrayList<Activity>(activityStack);
			activityStack.clear();
		}
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序: finishes every activity. From another thread the finishing is posted to the
	 * main thread.
	 */
	public void AppExit(Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finishAllActivity();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					finishAllActivity();
				}
			});
		}
	}
}
