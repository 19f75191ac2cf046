// Stand-in for the SlidingMenu library class com.jeremyfeinstein.slidingmenu.lib.SlidingMenu,
// which Maven Central does not serve. Built on support-v4's DrawerLayout: attachToActivity moves
// the activity's content into this layout, and the menu view becomes a drawer that slides in over
// the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends DrawerLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;

	private int mGravity = Gravity.LEFT;
	private int mBehindWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private View mMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Nothing to set: the drawer opens by an edge swipe or by showMenu. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** RIGHT puts the menu (set afterwards by setMenu) on the right side; any other mode on the left. */
	public void setMode(int mode) {
		mGravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
	}

	/** The menu's width, used by setMenu. */
	public void setBehindWidth(int width) {
		mBehindWidth = width;
	}

	/** The content is dimmed by this fraction of black while the menu is open. */
	public void setFadeDegree(float degree) {
		setScrimColor(Color.argb((int) (degree * 255), 0, 0, 0));
	}

	/**
	 * Moves the views of the activity's content frame into this layout and puts this layout in
	 * their place. Call after setContentView.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentFrame = (ViewGroup) activity.findViewById(android.R.id.content);
		View[] children = new View[contentFrame.getChildCount()];
		for (int i = 0; i < children.length; i++) {
			children[i] = contentFrame.getChildAt(i);
		}
		contentFrame.removeAllViews();
		for (int i = 0; i < children.length; i++) {
			addView(children[i], i, new DrawerLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		contentFrame.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu, new DrawerLayout.LayoutParams(mBehindWidth,
				ViewGroup.LayoutParams.MATCH_PARENT, mGravity));
	}

	public void showMenu() {
		openDrawer(mGravity);
	}

	public void showContent() {
		closeDrawer(mGravity);
	}
}
