/*
 * Shows one page of a photo-book design for editing, and lets the user drag, pinch-zoom, rotate
 * and replace the masked photos on it. The whole design arrives in the intent extras as JSON text.
 * load_dispalyArea picks a page by index and scales its layout to the screen, and changeUIofImage
 * rebuilds the views from that page's item list. Every edit is written both into the page's
 * SimplePhoto objects and back into the shared detail JSON, so rebuilding the page or handing
 * detail to GoodsDIYPreviewActivity keeps the changes. Tapping a masked photo opens a full-screen
 * popup whose buttons and touch listener act on the photo chosen by currentAMedia.
 */
package com.talvatec.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talvatec.app.pojo.SimplePhoto;
import com.talvatec.app.pojo.Specification;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.service.UploadMemberPictureService;
import com.talvatec.app.util.DIYPageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor for one page at a time of the detail JSON; the fields below are shared by the
 * page-building code, the popup and the touch listeners.
 */
@SuppressLint("NewApi")
public class GoodsDIYEditActivity extends Activity {
	/**
	 * 主视图
	 */
	RelativeLayout diyroot;

	/** 底边框 */

	ViewFlipper viewFlipper;

	/** 按钮 */
	private ImageView left_btn;
	/** 标题 */
	private TextView title_text;
	/** 按钮 */
	private Button right_btn;

	/**
	 * Page-turn arrows: to_left goes to the previous page and to_right to the next.
	 */
	private ImageView to_left;
	private ImageView to_right;

	/** json参数 */
	private JSONObject detail = null;// 解析用的json
	/**
	 * Passed on unchanged to the preview and to the album picker.
	 */
	private Template template;
	/**
	 * Read from the extras only when twflag is 0, and forwarded to the preview only in that case
	 * too.
	 */
	private Specification specifcation;
	/**
	 * Zero-based index of the page being shown; load_dispalyArea sets it, and the title shows it
	 * plus one.
	 */
	int num = 0;
	/**
	 * When 0, the specification and the list of replaced image paths go along with the intent to
	 * the preview.
	 */
	int twflag;
	/**
	 * Sent to the preview under workid, and from the left button also under goodsid.
	 */
	String workid;

	/** 滑动翻页用 */
	float x1 = 0;
	/**
	 * x1/y1 hold the touch-down point and x2/y2 the touch-up point of a swipe on the activity;
	 * only the x difference decides a page turn.
	 */
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;

	/** 手势识别对象 */
	private GestureDetector gestureDetector = null;

	/**
	 * 用来存放所有需要按页处理的图片
	 */
	private List<ImageView> AdvancedImageMaskList = null;
	/**
	 * Keyed by the decimal string of a photo's mask index on the page, the same number as its
	 * position in AdvancedImageMaskList, so key "2" and list element 2 are the same SimplePhoto.
	 * Both are rebuilt empty whenever a page is drawn. With soft references the runtime may
	 * reclaim a photo, after which getBitmapByPath returns null.
	 */
	private HashMap<String, SoftReference<SimplePhoto>> simplePhotoList = null;
	/**
	 * Index of the selected masked photo on the current page; it counts the masks while a page is
	 * built, and taps then set it to the tapped photo's own index.
	 */
	private int currentAMedia;

	/**
	 * Page display height divided by the usable screen height; layout sizes from the JSON are
	 * divided by it to fit the screen.
	 */
	private double zoomrate; // 缩放系数

	/** 加载相册 */
	private int CHOOSE_IMAGE_GALLERY = 1;

	/** 加载对话框 */
	public ProgressDialog myDialog = null;

	AlertDialog alertDialog;

	/**
	 * Last SimplePhoto built by changeUIofImage; it is used only while building.
	 */
	SimplePhoto simplePhoto;

	/**
	 * Boxed flag that is false only while a page's in-animation runs.
	 */
	Boolean animationDone = true;

	/**
	 * Reused for each image or masked-photo view that is created while a page is built.
	 */
	ImageView jpgView = null;
	/**
	 * disignArea is the design rectangle placed by the page's non-background shape, and plain and
	 * masked images are placed inside it relative to its corner. dispalyArea holds one masked
	 * plain image and is replaced by a fresh layout after each use.
	 */
	RelativeLayout disignArea = null;
	RelativeLayout dispalyArea = null;

	/**
	 * POPUP
	 */
	private PopupWindow popupWindow;
	/**
	 * popupView is the view inflated for the current popup; s is the photo last touched in the
	 * popup.
	 */
	View popupView;
	SimplePhoto s;

	/**
	 * Reports the screen to the analytics agent, paired with the onPause call below.
	 */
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

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar. The page scale in load_dispalyArea still uses the display height
		// minus a fixed 100 px.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.goods_diy_edit);
		Log.i("starts", "onCreat");

		

		/** 作为底板 */
		diyroot = (RelativeLayout) findViewById(R.id.edit_inner_main);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		

		/** 底边框 */
		left_btn = (ImageView) findViewById(R.id.left_btn_l); // 左上边框按钮
		title_text = (TextView) findViewById(R.id.title_text); // 标题
		right_btn = (Button) findViewById(R.id.right_btn_r);// 右下边框按钮

		to_left = (ImageView) findViewById(R.id.to_left);// 翻页按钮
		to_right = (ImageView) findViewById(R.id.to_right);// 翻页按钮

		// 翻页按钮
		to_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// animationDone goes false when the in-animation starts and true when it ends.
				// Clicks and swipes during a page turn are ignored. Only the in-animation carries
				// the listener.
				if (animationDone) {
					Log.i("TO_LEFT", "to_left");
					// On page 0 nothing loads, and a toast tells the user.
					if (num > 0) {
						// Rebuilds the content for the previous page first, then sets the
						// animations and flips.
						load_dispalyArea(num - 1);
						rInAnim = AnimationUtils.loadAnimation(
								GoodsDIYEditActivity.this,
								R.anim.push_right_in);
						rOutAnim = AnimationUtils.loadAnimation(
								GoodsDIYEditActivity.this,
								R.anim.push_right_out);
						rInAnim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								animationDone = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								animationDone = true;

							}
						});

						viewFlipper.setInAnimation(rInAnim);
						viewFlipper.setOutAnimation(rOutAnim);
						viewFlipper.showPrevious();

					} else {
						Toast.makeText(GoodsDIYEditActivity.this, "已经是第一页了",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		to_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (animationDone) {
					try {
						// The page count is read again from detail on each tap; a JSON error here
						// skips the turn.
						int pagenum = detail.getJSONArray("pageList").length();
						// Example: with 5 pages and num 4, the test 5 < 5 fails, so the last page
						// shows a toast instead.
						if (num + 1 < pagenum) {

							load_dispalyArea(num + 1);
							lInAnim = AnimationUtils.loadAnimation(
									GoodsDIYEditActivity.this,
									R.anim.push_left_in);
							lOutAnim = AnimationUtils.loadAnimation(
									GoodsDIYEditActivity.this,
									R.anim.push_left_out);

							lInAnim.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									animationDone = false;
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									animationDone = true;

								}
							});

							viewFlipper.setInAnimation(lInAnim);
							viewFlipper.setOutAnimation(lOutAnim);
							viewFlipper.showNext();
						} else {
							Toast.makeText(GoodsDIYEditActivity.this, "已经是最后一页了",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

		// Wires the top buttons before the extras are read; their handlers read template and
		// detail only when clicked, after onCreate has filled them.
		installBussiness(); // 业务处理

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras needed are template, detail (JSON text), workid, num and twflag, plus
		// specifcation when twflag is 0.
		template = (Template) bundle.getSerializable("template"); // 模板
		Log.i("hahahaha", "...." + template.getNeedspic());

		try {
			// If parsing fails, detail stays null, and the page load below fails inside its own
			// catch.
			detail = new JSONObject(bundle.getString("detail"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		workid = bundle.getString("workid");

		num = bundle.getInt("num");
		twflag = bundle.getInt("twflag");

		// Draws the page given by num in the extras.
		load_dispalyArea(num);

		if (twflag == 0) {
			specifcation = (Specification) bundle.getSerializable("specifcation");

		}

	}

	/**
	 * 业务处理
	 */
	private void installBussiness() {
		// 左按钮
		left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Closes the popup first so it is not left showing while this activity finishes.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Opens the preview with the edited detail and the current page, then finishes
				// this editor; unlike the right button, it sends no edit value.
				Intent in = new Intent(GoodsDIYEditActivity.this,
						GoodsDIYPreviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("template", template);
				bundle.putInt("twflag", twflag);
				bundle.putString("detail", detail.toString());
				bundle.putString("workid", workid);
				bundle.putString("goodsid", workid);
				bundle.putInt("num", num);
				if(twflag==0){
					bundle.putSerializable("specifcation", specifcation);
					// getList gives the mask sources the user has replaced, across all pages.
					bundle.putParcelableArrayList("imagepath", (ArrayList) getList());
				}
				in.putExtras(bundle);
				startActivity(in);
				finish();

			}
		});

		// 右按钮
		right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same hand-off as the left button, but with edit set to 3 and without goodsid;
				// any failure is only printed, and the editor stays open.
				try {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					Intent in = new Intent(GoodsDIYEditActivity.this,
							GoodsDIYPreviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("template", template);
					bundle.putInt("twflag", twflag);
					bundle.putInt("edit", 3);
					bundle.putString("detail", detail.toString());
					bundle.putInt("num", num);
					bundle.putString("workid", workid);

					if(twflag==0){
						bundle.putSerializable("specifcation", specifcation);
						bundle.putParcelableArrayList("imagepath", (ArrayList) getList());
					}

					in.putExtras(bundle);
					startActivity(in);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 返回所有图片地址
	 * 
	 * @return
	 */
	public List getList() {
		// Walks every page's item list and keeps maskSource for each visible advancedImageMask
		// whose defaultState is false, the state that changeDetailsofPic sets on replacement.
		// Example: two pages, each with one replaced mask and one untouched mask, give a list of
		// two paths in page order.
		List<String> urls = new ArrayList<String>();

		try {
			JSONArray pageList = detail.getJSONArray("pageList");
			for (int i = 0; i < pageList.length(); i++) {
				JSONObject page = pageList.getJSONObject(i); // 页
				JSONArray itemList = page.getJSONObject("content")
						.getJSONArray("itemList");

				for (int j = 0; j < itemList.length(); j++) {
					JSONObject item = itemList.getJSONObject(j); // 项
					JSONObject media = item.getJSONObject("media");
					if (item.getBoolean("visible")) {
						if (media.getString("mediaType").equals(
								"advancedImageMask")) {
							// 没有默认效果的才加载
							if (!media.getBoolean("defaultState")) {
								String url = media.getString("maskSource");
								Log.i("maskSourcehhhhhh", url);
								urls.add(url);
							}
						}
					}
				}
			}
			// On a JSON error partway through, the paths gathered so far are still returned.
			return urls;
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return urls;
	}

	// 加载以及滑动时切换时调用
	private void load_dispalyArea(int num) {
		// Stores the new page index before building, so the title, the popup and the rotation
		// handlers all see it.
		this.num = num;
		try {
			/****
			 * 图片获取区域初始化
			 */
			int clientheight = getWindowManager().getDefaultDisplay()
					.getHeight() - 100;

			// The usable height is the display height minus 100 px. Example: displayHeight 1700 on
			// a 1900 px display gives zoomrate 1700 / 1800 ≈ 0.944, so a 944-unit item becomes
			// 1000 px before changeUIofImage applies its extra 4/5.
			JSONObject page = detail.getJSONArray("pageList").getJSONObject(
					num); // 页
			zoomrate = page.getDouble("displayHeight")
					/ clientheight;// 纸张大小与手机屏幕大小比
			double pageWidth = page.getDouble("workAreaWidth");// 纸张宽度大小
			double pageHeight = page.getDouble("workAreaHeight");// 纸张高度大小
			// The title shows a one-based page number over the page count, for example "(3/10 )"
			// for num 2 of 10 pages.
			String pagetitle = "照片书编辑  (" + (num + 1) + "/"
					+ detail.getJSONArray("pageList").length() + " )";
			title_text.setText(pagetitle);
			// A JSON error before this call leaves the previously shown page in place; the error
			// is only printed.
			changeUIofImage(num,
					page.getJSONObject("content").getJSONArray("itemList"),
					(int) (page.getDouble("diyDisplayWidth") / zoomrate),
					(int) (page.getDouble("diyDisplayHeight") / zoomrate),
					pageWidth, pageHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Animation lInAnim;
	Animation lOutAnim;
	Animation rInAnim;
	Animation rOutAnim;
	Bitmap bitmap;
	Bitmap bm;

	@SuppressWarnings("unused")
	private void changeUIofImage(int num, JSONArray itemList,
			int DiyDisplayWidth, int DiyDisplayHeight, double pageWidth,
			double pageHeight) {

		// The page is rebuilt from scratch: the mask counter restarts at 0, both containers are
		// emptied, and the list and map are replaced, so indexes from an earlier page never carry
		// over.
		currentAMedia = 0;

		diyroot.removeAllViews();
		viewFlipper.removeAllViews();
		AdvancedImageMaskList = new ArrayList<ImageView>();
		simplePhotoList = new HashMap<String, SoftReference<SimplePhoto>>();

		disignArea = new RelativeLayout(GoodsDIYEditActivity.this);
		dispalyArea = new RelativeLayout(GoodsDIYEditActivity.this);
		// Corner of the design area in screen pixels. It stays 0 until a non-background shape is
		// met, so items listed before that shape get offsets measured from 0.
		double designAreax = 0;
		double designAreay = 0;

		for (int j = 0; j < itemList.length(); j++) {
			// Each item has its own try, so an exception from one item drops only that item and
			// the loop goes on.
			try {
				JSONObject item = itemList.getJSONObject(j); // 项
				JSONObject location = item.getJSONObject("location"); // 项
																		// 位置信息
				JSONObject media = item.getJSONObject("media"); // 项media_信息

				// Page units become screen pixels by dividing by zoomrate and then taking 4/5.
				// Example: width 500 with zoomrate 1.25 gives 400, then 320 px.
				int width = (int) (location.getInt("width") / zoomrate * 4 / 5);
				int height = (int) (location.getInt("height") / zoomrate * 4 / 5);
				int x = (int) (location.getInt("x") / zoomrate * 4 / 5);
				int y = (int) (location.getInt("y") / zoomrate * 4 / 5);

				// The rotation is used as given, in whole degrees.
				int rotation = location.getInt("rotation");
				if (item.getBoolean("visible")) {
					if (media.getString("mediaType").equals("shape")) {
						// shape
						if (!media.getBoolean("isBG")) {

							// Only a shape that is not a background defines the design area; its
							// size and corner become those of disignArea, which is added to the
							// root here.
							RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
									width, height);
							disignArea.setLayoutParams(param);
							designAreax = x;
							designAreay = y;

							disignArea.setX(x);
							disignArea.setY(y);

							this.diyroot.addView(disignArea);

						}

						// end shape
					} else if (media.getString("mediaType").equals("image")) {
						// image

						String imgPath = media.getString("imgPath");
						
						// Plain images are read from the app cache under IMAGE at a quarter of
						// their width and height (inSampleSize 4).
						String desc=this.getApplicationContext().getCacheDir().getPath() + "/IMAGE"
								+ File.separator + imgPath;
						BitmapFactory.Options options = new Options();
						options.inSampleSize=4;
						bm = BitmapFactory.decodeFile(desc, options);
						if (!item.getBoolean("maskEnable")) {

							if (media.getBoolean("isBG")) {
								// A background image fills the design area; an empty imgPath falls
								// back to a white background.
								if (!"".equals(media.get("imgPath"))) {
									Log.i("isBG_stail", desc);
									disignArea.setBackgroundDrawable(Drawable.createFromPath(desc));  
								} else {
									Log.i("isBG_stail", "???" + desc);
									disignArea.setBackgroundColor(Color.WHITE);
								}

							} else {
								jpgView = new ImageView(
										GoodsDIYEditActivity.this);

								jpgView.setImageBitmap(bm);

								RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
										width, height);
								// Offsets are measured from the design area's corner because the
								// view is added inside it. getCenterLocation takes width, height,
								// rotation, the y offset and then the x offset, and its x and y
								// become the view's position.
								double AreaOffsetx = x - designAreax;
								double AreaOffsety = y - designAreay;
								JSONObject result = DIYPageUtil.getCenterLocation(
										width, height,
										location.getDouble("rotation"),
										AreaOffsety, AreaOffsetx);
								jpgView.setLayoutParams(param);
								jpgView.setX(result.getInt("x"));
								jpgView.setY(result.getInt("y"));
								jpgView.setRotation(rotation);
								disignArea.addView(jpgView);
							}
						} else {
							
							// A masked image sets the display area, which is placed directly on
							// diyroot at its own position, not inside the design area; the next
							// masked image gets an area of its own.
							RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
									width, height);
							dispalyArea.setLayoutParams(param);
							dispalyArea.setBackgroundDrawable(Drawable.createFromPath(desc)); 
							dispalyArea.setX(x);
							dispalyArea.setY(y);
							this.diyroot.addView(dispalyArea);
							dispalyArea = new RelativeLayout(GoodsDIYEditActivity.this);
						}
						// end image
					} else if (media.getString("mediaType").equals(
							"advancedImageMask")) {
						// The larger of the two ratios between the page size times 300/25.4 and
						// the on-screen size. Example: pageWidth 200 and width 320 give 2362.2 /
						// 320 ≈ 7.38, which wins if the height ratio is smaller.
						double factor = Math.max(
								(300 * pageWidth / 25.4) / width,
								(300 * pageHeight / 25.4) / height);
						Log.i("factor", factor + "pageWidth" + pageWidth
								+ "width" + width);
						double AreaOffsetx = x - designAreax;
						double AreaOffsety = y - designAreay;
						JSONObject result = DIYPageUtil.getCenterLocation(
								width, height, rotation, AreaOffsety,
								AreaOffsetx);
						// Holds this mask's media and location, together with the page index, its
						// element index in itemList and its mask index; these later link taps and
						// edits back to detail.
						simplePhoto = new SimplePhoto(media, location, num,
								j, currentAMedia, factor);

						// The photo gets twice the page's zoomrate.
						simplePhoto.setZoomrate(2 * zoomrate);
						simplePhoto.setResult(result);
						simplePhoto.setLocationcopy(location.toString());

						jpgView = new ImageView(GoodsDIYEditActivity.this);
						jpgView.setImageBitmap(simplePhoto.getComplateImage());

						/* 设置viewlayout */
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
								width, height);
						jpgView.setLayoutParams(param);
						jpgView.setX(result.getInt("x"));
						jpgView.setY(result.getInt("y"));
						jpgView.setRotation(rotation);

						/* 设置切换page时所必须的 */
						jpgView.setTag(simplePhoto);

						// The tag is how the click and touch listeners and the changeDetails
						// methods find the SimplePhoto behind a view.
						disignArea.addView(jpgView);

						// The list position and the map key both equal currentAMedia here, which
						// keeps the two aligned.
						AdvancedImageMaskList.add(jpgView);
						simplePhotoList.put(currentAMedia + "",
								new SoftReference<SimplePhoto>(simplePhoto));
						Log.i("bitmap_size",
								"besimplePhotoList" + simplePhotoList.size());
						// A tap opens the popup editor for this photo.
						jpgView.setOnClickListener(click); // 传入MEDIA
						currentAMedia++;

						// end advancedImageMask
					} else {
						// Other media types are only logged.
						Log.i("sjky_info_log", "======other==========");
					}
				}

			} catch (Exception e) {

			}
		}
		// The flipper only ever holds this one root, so showNext and showPrevious animate the
		// rebuilt root, not a switch between separate page views.
		viewFlipper.addView(diyroot);
		
	}

	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog, if one was created, so it does not outlive the activity.
		if (myDialog != null)
			myDialog.dismiss();

		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swipes on the page itself: down records the start point, and up compares the horizontal
		// distance.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX(); // 获得按下时的x坐标
			y1 = event.getY(); // 获得按下时的y坐标
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX(); // 获得抬起时的x坐标
			y2 = event.getY(); // 获得抬起时的y坐标

			// A move of more than 80 px to the left turns to the next page, and more than 80 px to
			// the right to the previous one. Example: down at x 500 and up at x 380 give 120, so
			// the next page. At the last or first page nothing happens, and unlike the arrows no
			// toast appears.
			if (x1 - x2 > 80) {
				if (animationDone) {
					try {
						int pagenum = detail.getJSONArray("pageList").length();
						if (num + 1 < pagenum) {

							load_dispalyArea(num + 1);
							lInAnim = AnimationUtils.loadAnimation(
									GoodsDIYEditActivity.this,
									R.anim.push_left_in);
							lOutAnim = AnimationUtils.loadAnimation(
									GoodsDIYEditActivity.this,
									R.anim.push_left_out);

							lInAnim.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									animationDone = false;
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									animationDone = true;

								}
							});

							viewFlipper.setInAnimation(lInAnim);
							viewFlipper.setOutAnimation(lOutAnim);
							viewFlipper.showNext();
							Log.i(" diyroot.getChildCount()",
									viewFlipper.getChildCount() + "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if (x2 - x1 > 80) {
				try {
					if (num > 0) {
						if (animationDone) {
							load_dispalyArea(num - 1);
							rInAnim = AnimationUtils.loadAnimation(
									GoodsDIYEditActivity.this,
									R.anim.push_right_in);
							rOutAnim = AnimationUtils.loadAnimation(
									GoodsDIYEditActivity.this,
									R.anim.push_right_out);
							rInAnim.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									animationDone = false;
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									animationDone = true;

								}
							});

							viewFlipper.setInAnimation(rInAnim);
							viewFlipper.setOutAnimation(rOutAnim);
							viewFlipper.showPrevious();
							Log.i(" diyroot.getChildCount()",
									viewFlipper.getChildCount() + "");
						}

					}
				} catch (Exception e) {

				}
			}

		}
		// Returning true keeps the move and up events of the gesture coming after the down.
		return true;
	}

	// -- Listener
	/**
	 * 弹窗设置监听
	 */
	private void initPopUpButtonListener(View menuView) {

		// Must run before loadImageOfPopUp, which uses popup_image_view as found here.
		Button make_popup_finish = (Button) menuView
				.findViewById(R.id.make_popup_finish);// 完成按钮
		// Finish and save both rebuild the current page from detail, which already carries every
		// edit, then close the popup.
		make_popup_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 需要设置遮罩的
				load_dispalyArea(num);

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		LinearLayout layout_save = (LinearLayout) menuView
				.findViewById(R.id.layout_save);// 保存按钮
		LinearLayout layout_replace = (LinearLayout) menuView
				.findViewById(R.id.layout_replace);// 替换按钮
		LinearLayout layout_rotation = (LinearLayout) menuView
				.findViewById(R.id.layout_rotation);// 旋转按钮
		popup_image_view = (ImageView) menuView
				.findViewById(R.id.popup_image_view);// 弹窗页

		layout_save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				load_dispalyArea(num);

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		// Replace opens the album picker for one image; the chosen path comes back through
		// onActivityResult under CHOOSE_IMAGE_GALLERY.
		layout_replace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsDIYEditActivity.this,
						AlbumSelectActivityNew.class);
				Bundle bundle = new Bundle();
				bundle.putString("select_one", "ok");
				bundle.putSerializable("template", template);
				intent.putExtras(bundle);

				startActivityForResult(intent, CHOOSE_IMAGE_GALLERY);

			}
		});

		layout_rotation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A map size above the index means the selected photo exists on this page.
				if (simplePhotoList != null && simplePhotoList.size() >= currentAMedia + 1) {
					// Each tap turns the view by 90 degrees, and a value of 360 or more is wrapped
					// first. Successive taps from 0 give 90, 180, 270, 360, then 90 again.
					int progress = (int) AdvancedImageMaskList.get(
							currentAMedia).getRotation();
					progress = progress>=360?progress - 360:progress;
					progress = progress + 90;

					// DIYPageUtil turns the view angle into the value stored in location.rotation
					// and computes the x and y stored with it in detail.
					int real = (int) DIYPageUtil.getRotation(progress);
					JSONObject result = DIYPageUtil.getXY(
							getBitmapByPath(currentAMedia + ""), progress);
					changeDetailsofRotation(real, result);

					// The page view and the popup preview are turned to the same angle.
					AdvancedImageMaskList.get(currentAMedia).setRotation(
							progress);
					popup_image_view.setRotation(progress);

				}

			}
		});

	}

	/**
	 * 返回图片
	 * 
	 * @param path
	 * @return
	 */
	public SimplePhoto getBitmapByPath(String path) {
		// Looks up by the photo's index as a string; returns null when no photo has that index or
		// its soft reference was cleared.
		SoftReference<SimplePhoto> softBitmap = simplePhotoList.get(path);
		return softBitmap == null ? null : softBitmap.get();
	}

	private ImageView popup_image_view;
	private Bitmap btp;
	private Bitmap loadBtm;

	/**
	 * 给弹窗添加图片
	 */
	private void loadImageOfPopUp(View view) {

		// The screen size bounds how far the tapped view is enlarged in the popup.
		double screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		double screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		double viewWidth = view.getWidth();
		double viewHeight = view.getHeight();

		double rate = 0.0F;

		// Scales the tapped view up until it reaches the screen's width or height, whichever the
		// view's aspect ratio meets first. Example: a 1080x1920 screen (0.5625) and a 320x480 view
		// (0.667) give rate 1080 / 320 = 3.375, so the image is 1080x1620.
		if ((screenWidth / screenHeight) < (viewWidth / viewHeight)) {
			rate = screenWidth / viewWidth;
		} else {
			rate = screenHeight / viewHeight;
		}
		Log.i("============================", "=============" + rate);

		RelativeLayout.LayoutParams para;
		// A copy: the page's own image keeps its size.
		para = new RelativeLayout.LayoutParams(view.getLayoutParams());

		para.width = (int) (viewWidth * rate);
		para.height = (int) (viewHeight * rate);

		popup_image_view.setLayoutParams(para);

		// The tag set in changeUIofImage gives the page and element indexes that locate this
		// photo's item in detail.
		SimplePhoto simplePhoto = (SimplePhoto) view.getTag();

		int pageNum = simplePhoto.getPageNum();// 页数
		int elementNum = simplePhoto.getElementNum();
		Log.i("String_path", "hahaha" + pageNum + "...");

		try {
			// Reads the current maskSource, which may be a path the user picked in the album.
			String path = detail.getJSONArray("pageList").getJSONObject(pageNum)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(elementNum).getJSONObject("media")
					.getString("maskSource");

			Log.i("String_path", "hahaha" + pageNum + "..." + path);

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the image size and decodes no pixels.
			opt.inJustDecodeBounds = true;
			loadBtm = BitmapFactory.decodeFile(path, opt);
			Log.i("String_path", opt.outHeight + "");
			int sw = 0;
			int sh = 0;
			// The sample size is the smaller of the two size ratios, at least 1, with the view's
			// width and height swapped for landscape images. Example: a 3000x4000 image for a
			// 320x480 view gives 9 and 8, so 8.
			if (opt.outHeight > opt.outWidth) {
				sw = (int) (opt.outWidth / viewWidth);
				sh = (int) (opt.outHeight / viewHeight);
			} else {
				sw = (int) (opt.outWidth / viewHeight);
				sh = (int) (opt.outHeight / viewWidth);
			}
			sw = sw < sh ? sw : sh;
			sw = sw < 1 ? 1 : sw;

			Log.i("para.height", sw + ":" + para.width + "..." + para.height
					+ "..." + rate + "..." + screenWidth + "..." + screenHeight
					+ "..." + viewWidth + "..." + viewHeight);

			opt.inSampleSize = sw;
			opt.inJustDecodeBounds = false;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			// The second pass decodes at that sample size.
			loadBtm = BitmapFactory.decodeFile(path, opt);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		// The photo takes the decoded bitmap, and its composed image is shown in the popup at the
		// page view's rotation.
		simplePhoto.replaceBitmap(loadBtm);
		popup_image_view.setImageBitmap(simplePhoto.getComplateImage());
		popup_image_view.setOnTouchListener(move);
		popup_image_view.setTag(simplePhoto);
		popup_image_view.setRotation(view.getRotation());

		// Drops this field's reference to the decoded bitmap.
		loadBtm = null;
		System.gc();
	}

	/**
	 * 点击布局里的IMAGE事件
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// Selects the tapped photo by its mask index before anything else, since all popup
				// handlers act on currentAMedia.
				currentAMedia = ((SimplePhoto) view.getTag()).getIndexLocation();
				popupView = getLayoutInflater().inflate(
						R.layout.goods_edit_advance_popup, null);

				if (popupView != null) {
					// Full-screen and focusable, so touches go to the popup while it shows.
					popupWindow = new PopupWindow(popupView,
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT, true);
					
					
				}
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setContentView(popupView);
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				// The buttons must be wired before the image is loaded.
				initPopUpButtonListener(popupView);
				loadImageOfPopUp(view);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * 点击图片触摸移动
	 */
	private View.OnTouchListener move = new View.OnTouchListener() {
		// These fields live as long as the listener and are shared by every touch on the popup
		// image: the drag's start point, and the pinch's previous finger distance and zoom step.
		double offsetx = 0;
		double offsety = 0;
		double orignx = 0;
		double origny = 0;
		float oldDist = 0;
		int progress = 0;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The popup image carries the same SimplePhoto tag as the page view, so touching it
			// also selects currentAMedia.
			s = (SimplePhoto) view.getTag();
			currentAMedia = s.getIndexLocation();

			int pointerCount = event.getPointerCount();
			// One finger drags the photo inside its mask; two fingers pinch to zoom.
			if (pointerCount == 1) {
				if (AdvancedImageMaskList.get(currentAMedia) != null) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						orignx = event.getX();
						origny = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						// Offset since the previous event, in popup pixels; the origin is reset
						// after each move, so the offsets add up step by step.
						offsetx = event.getX() - orignx;
						offsety = event.getY() - origny;

						try {
							changeDetailsOfMove(offsetx, offsety);

							if (simplePhotoList != null && simplePhotoList.size() >= currentAMedia + 1) {
								popup_image_view.setImageBitmap(getBitmapByPath(
										currentAMedia + "")
										.getComplateImage());
								AdvancedImageMaskList.get(currentAMedia)
										.setImageBitmap(getBitmapByPath(
												currentAMedia + "")
												.getComplateImage());

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						orignx = event.getX();
						origny = event.getY();

						break;
					// On release, the offset left since the last move is applied at half size.
					case MotionEvent.ACTION_UP:
						offsetx = event.getX() - orignx;
						offsety = event.getY() - origny;

						try {
							changeDetailsOfMove(offsetx / 2, offsety / 2);

							if (simplePhotoList != null && simplePhotoList.size() >= currentAMedia + 1) {
								popup_image_view.setImageBitmap(getBitmapByPath(
										currentAMedia + "")
										.getComplateImage());
								AdvancedImageMaskList.get(currentAMedia)
										.setImageBitmap(getBitmapByPath(
												currentAMedia + "")
												.getComplateImage());

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					}
				}
			} else if (pointerCount == 2) {

				switch (event.getActionMasked()) {

				// A pinch starts from this photo's own zoom and the fingers' distance now.
				case MotionEvent.ACTION_POINTER_DOWN:
					progress = s.getCurrentzoom();
					oldDist = distance(event);
					break;
				case MotionEvent.ACTION_MOVE:

					float newDist = distance(event);
					
					// The zoom step changes by one only when the two-finger distance moves more
					// than 20 px since the previous move event. It never drops below 0. oldDist is
					// updated on every move, so a slow pinch under 20 px per event leaves the zoom
					// unchanged.
					if(newDist - oldDist > 20){
						Log.i("====move", "大大大大");
						progress++;
					}

					else if(newDist - oldDist < -20){
						Log.i("====move", "小小小小");
						progress--;
						if(progress<0) progress = 0;
					}

					// Writes the zoom into the photo's media; changeDetailsofZoom then resets
					// imgX/imgY in the photo and stores the zoom in detail, complatePic redraws,
					// and both views get the new image.
					if (simplePhotoList != null && simplePhotoList.size() >= currentAMedia + 1) {
						try {
							getBitmapByPath(currentAMedia + "").getMedia()
									.put("zoom", progress);// 保存数字的

							changeDetailsofZoom(progress);// 把数据放进去

							getBitmapByPath(currentAMedia + "")
									.complatePic();// 并且生成对应的图片

							popup_image_view.setImageBitmap(getBitmapByPath(
									currentAMedia + "")
									.getComplateImage());// 更新弹窗图片

							AdvancedImageMaskList.get(currentAMedia)
									.setImageBitmap(
											getBitmapByPath(currentAMedia + "")
													.getComplateImage());// 更新页面图片

						} catch (JSONException e) {
						}

					}
					
					oldDist = newDist;
					
					break;
				}
			}

			// Consumes every touch on the popup image.
			return true;
		}
	};

	/** 回调handler */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with data for the replace request is handled; any exception
		// inside is swallowed, and nothing changes on screen.
		if (resultCode == RESULT_OK) { /* 选择成功 */

			if (CHOOSE_IMAGE_GALLERY == requestCode && data != null) {

				try {
					Bundle bundle = data.getExtras();

					String path = bundle.getString("imagePath");
					// detail is updated and the upload started before the image is decoded for
					// display.
					changeDetailsofPic(path);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					options.inSampleSize = 1;

					bitmap = BitmapFactory.decodeFile(path, options);

					int width = popup_image_view.getMeasuredWidth();
					int height = popup_image_view.getMeasuredHeight();

					int be = 0;
					// be is the shorter image side divided by the popup image's measured height,
					// at least 1, and the decode uses twice that. Example: a 4000x3000 image with
					// a 1500 px view gives 3000 / 1500 = 2, so inSampleSize 4. A measured height
					// of 0 throws here, and the catch drops the result.
					if (options.outHeight < options.outWidth) {
						be = options.outHeight / height;
					} else {

						be = options.outWidth / height;
					}
					if (be <= 1) {
						be = 1;
					}

					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inSampleSize = 2 * be;

					bitmap = BitmapFactory.decodeFile(path, options);
					Log.i("bitmap_size", "be:" + be + "..simplePhotoList" + simplePhotoList.size());

					// The new bitmap replaces the photo's image, and both views show the composed
					// result.
					if (simplePhotoList != null && simplePhotoList.size() >= currentAMedia + 1) {
						getBitmapByPath(currentAMedia + "").replaceBitmap(
								bitmap);
						popup_image_view.setImageBitmap(getBitmapByPath(
								currentAMedia + "").getComplateImage());
						AdvancedImageMaskList.get(currentAMedia)
								.setImageBitmap(
										getBitmapByPath(currentAMedia + "")
												.getComplateImage());// 更新页面图片
					}

					bitmap = null;// 自己改bitmap改成空的
					System.gc();

				} catch (Exception e) {

				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 设置日志数据-移动
	 */
	private void changeDetailsOfMove(double offsetx, double offsety) {
		try {
			SimplePhoto s = (SimplePhoto) AdvancedImageMaskList.get(
					currentAMedia).getTag();
			int i = s.getPageNum();// 页数
			int j = s.getElementNum();// media序号

			// Adds the drag offset to the photo's own imgX and imgY and regenerates its image. It
			// then copies imgX, imgY, imgWidth and imgHeight into the same item in detail.
			s.getMedia().put("imgX", s.getMedia().getDouble("imgX") + offsetx);
			s.getMedia().put("imgY", s.getMedia().getDouble("imgY") + offsety);

			if (simplePhotoList != null && simplePhotoList.size() >= currentAMedia + 1) {
				getBitmapByPath(currentAMedia + "").complatePic();
			}

			// The item at page i, element j in detail is the one this photo was built from.
			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("media")
					.put("imgX", s.getMedia().getDouble("imgX"));

			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("media")
					.put("imgY", s.getMedia().getDouble("imgY"));

			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("media")
					.put("imgWidth", s.getMedia().get("imgWidth"));
			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("media")
					.put("imgHeight", s.getMedia().get("imgHeight"));

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("sjky_info_log", "============" + e.getMessage());
		}
	}

	/**
	 * 设置日志数据-更换图片
	 */
	private void changeDetailsofPic(String path) {
		try {
			SimplePhoto s = (SimplePhoto) AdvancedImageMaskList.get(
					currentAMedia).getTag();
			int i = s.getPageNum();// 页数
			int j = s.getElementNum();// media序号

			// A new picture starts unzoomed at offset 0; defaultState false marks it as replaced,
			// which is what getList looks for.
			s.getMedia()
					.put("zoom", 0).put("imgX", 0)
					.put("imgY", 0).put("defaultState", false);

			Log.i("s.getMedia", path);
			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("media")
					.put("maskSource", path).put("imgX", 0).put("imgY", 0)
					.put("zoom", 0).put("defaultState", false);// 放置更改后的地址

			// The chosen path goes to UploadMemberPictureService as a one-element list, with the
			// fixed values 1200, 1800 and 90 under screenW, screenH and options.
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(path);

			ArrayList<? extends Parcelable> lists = (ArrayList) paths;
			Intent intent = new Intent(this, UploadMemberPictureService.class);
			Bundle bundledownload = new Bundle();
			bundledownload.putParcelableArrayList("imagepath", lists);
			int screenW = 1200;
			int screenH = 1800;
			int options = 90;
			bundledownload.putInt("screenW", screenW);
			bundledownload.putInt("screenH", screenH);
			bundledownload.putInt("options", options);
			intent.putExtras(bundledownload);
			startService(intent);

		} catch (Exception e) {
			Log.i("替换图片串错误", "============" + e.getMessage());
		}
	}

	/**
	 * 改变日志数据-位置和位置-旋转
	 * 
	 * @param rotation
	 */
	private void changeDetailsofRotation(int rotation, JSONObject result) {
		try {
			SimplePhoto s = (SimplePhoto) AdvancedImageMaskList.get(
					currentAMedia).getTag();
			int i = s.getPageNum();// 页数
			int j = s.getElementNum();// media序号

			// The rotation goes to location, and the computed x and y go to both location and
			// printLocation.
			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("location")
					.put("rotation", rotation);

			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("location")
					.put("x", result.getInt("x"));

			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("location")
					.put("y", result.getInt("y"));

			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("printLocation")
					.put("x", result.getInt("x"));

			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("printLocation")
					.put("y", result.getInt("y"));

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("sjky_info_log", "============" + e.getMessage());
		}
	}

	/**
	 * 设置日志数据-缩放
	 * 
	 * @param zoom
	 */
	private void changeDetailsofZoom(int zoom) {
		try {
			SimplePhoto s = (SimplePhoto) AdvancedImageMaskList.get(
					currentAMedia).getTag();
			int i = s.getPageNum();// 页数
			int j = s.getElementNum();// media序号

			// A zoom change also puts the photo's imgX and imgY back to 0; detail receives only
			// the new zoom.
			s.getMedia().put("zoom", zoom).put("imgX",
					0).put("imgY", 0);

			detail.getJSONArray("pageList").getJSONObject(i)
					.getJSONObject("content").getJSONArray("itemList")
					.getJSONObject(j).getJSONObject("media").put("zoom", zoom);

		} catch (Exception e) {
			Log.i("sjky_info_log", "============" + e.getMessage());
		}
	}

	/**
	 * 返回触摸两点间的距离
	 * 
	 * @param event
	 * @return
	 */
	private float distance(MotionEvent event) {
		// Straight-line distance between the first two pointers. Example: 30 px apart in x and 40
		// in y gives 50.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

}
