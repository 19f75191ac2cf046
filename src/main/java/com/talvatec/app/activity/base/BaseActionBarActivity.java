/*
 * Base activity that replaces the action bar with the custom layout R.layout.action_bar. onCreate
 * registers the activity with AppManager, installs that view, hides the home icon and title, and
 * caches the left and right buttons; onDestroy passes the activity to AppManager's finishActivity.
 * The left button calls finish() until a subclass installs its own listener. Subclasses restyle,
 * label or hide both buttons through the protected helpers. Most helpers look the views up again
 * by id in the custom view, so every helper needs onCreate to have run first.
 */
package com.talvatec.app.activity.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatec.app.activity.R;

@SuppressLint("NewApi")
public abstract class BaseActionBarActivity extends ActionBarActivity {
	/**
	 * Typed as View because the layout's left_btn is treated as an ImageView in
	 * setLeftButtonBackground.
	 */
	private View leftButton;
	private Button rightButton;
	public View getLeftButton() {
		return leftButton;
	}
	public void setLeftButton(View leftButton) {
		this.leftButton = leftButton;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		View viewTitleBar = getLayoutInflater().inflate(R.layout.action_bar, null);
        // MATCH_PARENT in both directions with centre gravity makes the custom bar fill the whole
        // action bar.
        ActionBar.LayoutParams lp=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT,  Gravity.CENTER);
        getSupportActionBar().setCustomView(viewTitleBar, lp);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setDisplayOptions replaces all display flags with only DISPLAY_SHOW_CUSTOM, so just the
        // custom view is shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        leftButton = getSupportActionBar().getCustomView().findViewById(R.id.left_btn);
        // Default back behaviour; setLeftButtonClickListener replaces it on the same view.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.right_btn);
	}
	/**
	 * Passing true does nothing, so this cannot make a hidden left button visible again.
	 */
	protected void showLeftButton(boolean isShow){
		if(!isShow){
			getSupportActionBar().getCustomView().findViewById(R.id.left_btn).setVisibility(View.GONE);
		}
	}
	/**
	 * id is a drawable resource id, resolved through getResources().
	 */
	protected void setBackgroundDrawable(int id){
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(id));
	}
	protected void showRightButton(boolean isShow){
		if(!isShow){
			getSupportActionBar().getCustomView().findViewById(R.id.right_btn).setVisibility(View.GONE);
		}
	}
	protected void setLeftButtonClickListener(View.OnClickListener listener){
		getSupportActionBar().getCustomView().findViewById(R.id.left_btn).setOnClickListener(listener);
	}
	protected void setRightButtonClickListener(View.OnClickListener listener){
		getSupportActionBar().getCustomView().findViewById(R.id.right_btn).setOnClickListener(listener);
	}
	/**
	 * color is a colour value such as 0xFF000000, not a resource id.
	 */
	protected void setRightButtonTextColor(int color){
		Button bt=(Button) getSupportActionBar().getCustomView().findViewById(R.id.right_btn);
		bt.setTextColor(color);
	}
	protected void setRightButtonBackground(int background){
		Button bt=(Button) getSupportActionBar().getCustomView().findViewById(R.id.right_btn);
		bt.setBackgroundDrawable(getResources().getDrawable(background));
	}
	/**
	 * 设置右侧按钮大小
	 * @param w 宽
	 * @param h 高
	 */
	protected void setRightButtonSize(int w,int h){
		// Button.setWidth and setHeight take pixels, not dp.
		Button bt=(Button) getSupportActionBar().getCustomView().findViewById(R.id.right_btn);
		bt.setWidth(w);
		bt.setHeight(h);
	}
	protected void setLeftButtonBackground(int background){
		// The cast requires left_btn in action_bar to be an ImageView; any other view type throws
		// ClassCastException here.
		ImageView bt=(ImageView) getSupportActionBar().getCustomView().findViewById(R.id.left_btn);
		bt.setBackgroundDrawable(getResources().getDrawable(background));
	}
	protected void setTitle(String t){
		// The title view is looked up by the framework id android.R.id.title inside the custom
		// layout.
		TextView tv=(TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);
		tv.setText(t);
	}
	protected void setRightText(String t){
		// Uses the button cached in onCreate, which is the same view the lookup helpers find by
		// R.id.right_btn.
		rightButton.setText(t);
	}
	protected void setRightOnClickListener(View.OnClickListener l){
		rightButton.setOnClickListener(l);
	}
	protected void setRightBackGround(int color){
		// Takes a colour value, unlike setRightButtonBackground, which takes a drawable resource.
		rightButton.setBackgroundColor(color);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
