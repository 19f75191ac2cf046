/*
 * Hosts a two-page ViewPager of fragments under a right-side sliding menu that switches pages,
 * opens other screens and shows the signed-in user's round avatar. onCreate reads the
 * "defaultViewIndex" extra before initView, so the pager and title open on that page, then
 * initEvent and rightMenuLoad wire up the clicks. The handler created after them lets avatar
 * downloads done on a worker thread post their bitmap back to the UI thread. Back presses show a
 * full-window exit popup instead of finishing the activity.
 */
package com.talvatec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talvatec.app.R;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.activity.base.AppManager;
import com.talvatec.app.activity.update.UpdateManager;
import com.talvatec.app.db.LoginDao;
import com.talvatec.app.fragment.DIYIndexFragment;
import com.talvatec.app.fragment.DIYWorkFragment;
import com.talvatec.app.fragment.MainActivityFragmentAdapter;
import com.talvatec.app.pojo.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		OnClickListener {

	private LinearLayout mTabWeiXin;
	private LinearLayout mTabFrd;
	private LinearLayout mTabAddress;
	private LinearLayout mTabSetting;
	private ImageButton mWeiXinImg;
	private ImageButton mFrdImg;
	private ImageButton mAddressImg;
	private ImageButton mSettingImg;
	private ImageButton right_menu;
	private ViewPager mViewPager;
	private TextView mWeiXinText;
	private TextView mFrdText;
	private TextView mAddressText;
	private TextView mSettingText;
	private TextView top_menu;
	private TextView main_title;

	/**
	 * The order of this list sets the page positions: 0 is the index fragment and 1 the work
	 * fragment, which resetImg and the menu items rely on.
	 */
	private List<Fragment> mfragments = new ArrayList<Fragment>();

	private LoginDao loginDao = null;

	/**
	 * The application object cast to AppContext; rightMenuOnclick reads the login state and user
	 * info from it.
	 */
	private AppContext appContext;

	// 默认显示的位置　DIY首页 or DIY作品页面
	private int defaultViewIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		Intent intent = getIntent();
		// getExtras() is null when the starting intent carries no extras, so every caller must
		// pass a bundle; if the bundle lacks the key, getInt gives 0, the index page.
		defaultViewIndex = intent.getExtras().getInt("defaultViewIndex");
		setContentView(R.layout.activity_main);
		initView();
		initEvent();
		rightMenuLoad();
		// A Handler built with no arguments binds to the current thread's looper, here the main
		// thread, so runnables posted to it touch views safely.
		handler = new Handler();
		UpdateManager manager = new UpdateManager(this);
		// 检查软件更新
		manager.checkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 初始化Fragment
	private void initView() {

		mViewPager = (ViewPager) findViewById(R.id.id_viewpage);
		// ViewPager raises a limit below 1 to 1, so the neighbouring page is still kept alive.
		mViewPager.setOffscreenPageLimit(0);

		top_menu = (TextView) findViewById(R.id.top_menu);
		main_title = (TextView) findViewById(R.id.main_title);
		right_menu = (ImageButton) findViewById(R.id.main_member_info);

		if (index == null) {
			index = new DIYIndexFragment();
		}
		if (work == null) {
			work = new DIYWorkFragment();
		}

		mfragments.add(index);
		mfragments.add(work);

		MainActivityFragmentAdapter mFragmentAdpter = new MainActivityFragmentAdapter(
				getSupportFragmentManager(), mfragments);
		mViewPager.setAdapter(mFragmentAdpter);
		mViewPager.setCurrentItem(defaultViewIndex);
		// resetImg repeats the page switch and sets the title; an index other than 0 or 1 moves
		// the pager but leaves the title as the layout set it.
		resetImg(defaultViewIndex);

	}

	// 初始化事件
	private void initEvent() {
		right_menu.setOnClickListener(this);
		// onClick has a case only for main_member_info, so a tap on top_menu falls through its
		// switch.
		top_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.main_member_info:
			// rightmenu is already set by the time a click arrives, because onCreate calls
			// rightMenuLoad synchronously right after initEvent.
			rightmenu.showMenu();
			break;
		}

	}

	/**
	 * Moves the pager to item and sets the matching title for page 0 or 1; other values change
	 * only the page.
	 */
	private void resetImg(int item) {
		mViewPager.setCurrentItem(item);
		switch (item) {
		case 0:
			main_title.setText("首页");
			break;
		case 1:
			main_title.setText("我的作品");
			break;
		}
	}

	// //////////////右侧菜单 start
	private SlidingMenu rightmenu;

	/**
	 * 右侧核心菜单加载
	 */
	public void rightMenuLoad() {
		LinearLayout root = (LinearLayout) getLayoutInflater().inflate(
				(R.layout.right_menu), null);

		// The menu slides in from the right with full-screen touch, and its width is half the
		// display width plus 100 pixels: a 1080-pixel-wide display gives 540 + 100 = 640.
		rightmenu = new SlidingMenu(this);
		rightmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 设置滑动模式
		rightmenu.setMode(SlidingMenu.RIGHT);
		// 设置滑动宽度
		rightmenu.setBehindWidth((getWindowManager().getDefaultDisplay()
				.getWidth() / 2) + 100);
		rightmenu.setFadeDegree(0.35f);
		// SLIDING_CONTENT makes the menu slide the activity's content view rather than the whole
		// window.
		rightmenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// 设置要显示的view
		rightmenu.setMenu(root);

		LinearLayout right_menu_index = (LinearLayout) root
				.findViewById(R.id.right_menu_index);
		LinearLayout right_menu_work = (LinearLayout) root
				.findViewById(R.id.right_menu_work);
		LinearLayout right_menu_about = (LinearLayout) root
				.findViewById(R.id.right_menu_about);
		ImageView view = (ImageView) root.findViewById(R.id.off_status);
		right_menu_index.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is closed first so the chosen page is visible once the pager switches.
				rightmenu.showContent();
				mViewPager.setCurrentItem(0);
				resetImg(0);
			}
		});
		right_menu_work.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rightmenu.showContent();
				mViewPager.setCurrentItem(1);
				resetImg(1);
			}
		});
		right_menu_about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout right_menu_setting = (LinearLayout) root
				.findViewById(R.id.right_menu_setting);
		right_menu_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						SystemSettingActivity.class);
				// Passes the current page position as the "index" extra, then finishes this
				// activity so it does not stay on the back stack behind the settings screen.
				int index = mViewPager.getCurrentItem();
				intent.putExtra("index", index);
				startActivity(intent);
				finish();
			}
		});
		LinearLayout right_menu_logout = (LinearLayout) root
				.findViewById(R.id.right_menu_logout);
		TextView off_exit_status = (TextView) root
				.findViewById(R.id.off_exit_status);

	}

	/**
	 * Set in onCreate; rightMenuOnclick's worker thread posts the finished avatar through it.
	 */
	private Handler handler;

	/**
	 * Crops a square whose side is the shorter edge and masks it to a circle: a circle is painted
	 * first, then SRC_IN draws the bitmap so only pixels inside the circle remain and the corners
	 * stay transparent. For 300x200, clip is 50, the source rect spans x 50..250 and y 0..200, and
	 * the output is 200x200 with radius 100.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// Portrait or square input keeps the top square rather than a centred one: 200x300 keeps
		// rows 0..200.
		if (width <= height) {
			// Integer division happens before the float conversion, so an odd width of 201 gives a
			// radius of 100.
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clears the new bitmap to fully transparent so that nothing outside the circle is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The circle's colour only supplies the mask; under SRC_IN the bitmap's own colours
		// replace it inside the circle.
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * Opens a network stream on the calling thread, so it is called from a worker thread. It
	 * returns null on a malformed URL, a read error or content that is not an image.
	 */
	public Bitmap getNetphoto(String url) {
		try {
			URL urls = new URL(url);
			InputStream is = urls.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap == null) {
				return null;
			}
			// Downloaded avatars get the same circular crop as the default image.
			return this.toRoundBitmap(bitmap);

		} catch (MalformedURLException e) {
			Log.e("exception", "URL 访问异常");
		} catch (IOException e) {
			Log.e("exception", "访问头像请求问题");
		}
		return null;
	}

	/**
	 * Fills the menu header: a signed-in user gets their name and a downloaded avatar, anyone else
	 * gets the bundled default head rounded on the spot. The download runs on a new thread because
	 * getNetphoto blocks on the network; its result, which may be null, is posted through handler
	 * and set on the view, so a failed download clears the image.
	 */
	public void rightMenuOnclick(final ImageView headimage,
			TextView usernameView) {
		if (appContext.isLogin()) {
			final UserInfo user = appContext.getUserInfo();
			usernameView.setText(user.getUserName());
			// Every ".." is removed from the stored head image path before it is appended, so
			// "../img/a.png" becomes "/img/a.png".
			final String url = "http://www.photo-server.example/"
					+ user.getHeadImg().replace("..", "");
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap bm = getNetphoto(url);
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								headimage.setImageBitmap(bm);
							}
						});
					}
				}
			}).start();
			// Runs at once on the UI thread, before the download finishes; on the 0-255 scale, 100
			// makes the view about 39% opaque.
			headimage.setAlpha(100);
		} else {
			Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.default_head);
			headimage.setImageBitmap(toRoundBitmap(bm));
		}
	}

	public Activity getMainActivity() {
		return this;
	}
	// //////////////右侧菜单 end

	PopupWindow popupWindow;

	/**
	 * super is not called, so back never finishes the activity here; it builds and shows a confirm
	 * popup instead. Because the popup is non-focusable, back presses still reach this method
	 * while it is showing, and the first check ignores them.
	 */
	public void onBackPressed() {
		if (popupWindow != null && popupWindow.isShowing()) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.systemexit,
				null);
		LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 退出应用程序
				AppManager.getAppManager().AppExit(getApplicationContext());
				// Kills the process right after AppExit, so everything in it ends without the
				// usual lifecycle callbacks.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		if (view != null) {
			// The dialog covers the whole window.
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		popupWindow.setTouchable(true);
		// Touches outside the popup do not dismiss it, so the confirm and cancel areas are the
		// only ways out.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.background_pupopwindow));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Created lazily in initView when still null.
	 */
	DIYIndexFragment index;
	DIYWorkFragment work;

}
