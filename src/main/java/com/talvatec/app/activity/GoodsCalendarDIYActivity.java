/*
 * Runs the calendar design screen. It loads a template, either fetched from the server for a new
 * design or read from WorkDao for a saved work, renders its pages and shows them two at a time as
 * a spread that can be flipped. Loading goes through mHandler, which parses the detail, applies
 * the current mask color and, for a new design, fills in the chosen images and renders the pages
 * before the first spread appears. Vertical swipes start a Rotate3dX flip that moves mPosition by
 * two, a long press opens a photo popup for the image item under the finger, and the color buttons
 * rewrite every mask item's image. Submitting uploads the edited photos through
 * UploadImageService, after which subCart saves the work and cart and opens the order screen.
 */
package com.talvatec.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.talvatec.app.R;
import com.talvatec.app.activity.base.BaseActionBarActivity;
import com.talvatec.app.db.CartDao;
import com.talvatec.app.db.WorkDao;
import com.talvatec.app.javaBean.ImageInfo;
import com.talvatec.app.javaBean.Item;
import com.talvatec.app.javaBean.Location;
import com.talvatec.app.javaBean.Media;
import com.talvatec.app.javaBean.Page;
import com.talvatec.app.javaBean.TemplateDetail;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.service.UploadImageService;
import com.talvatec.app.service.UploadMemberPictureService;
import com.talvatec.app.task.FileCopyTask;
import com.talvatec.app.task.MakePageAsyncTask;
import com.talvatec.app.task.TaskFinishLisener;
import com.talvatec.app.util.Constant;
import com.talvatec.app.util.FileUtils;
import com.talvatec.app.util.GsonUtils;
import com.talvatec.app.util.ImageUtil;
import com.talvatec.app.util.OkHttpUtil;
import com.talvatec.app.util.PageUtil;
import com.talvatec.app.util.PopupWindowUtil;
import com.talvatec.app.util.Rotate3dX;
import com.talvatec.app.util.ScreenUtils;
import com.talvatec.app.widget.TouchRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GoodsCalendarDIYActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	@Bind(R.id.iv_p2_front)
	ImageView p2_front;
	@Bind(R.id.tv_color_orange)
	TextView color_orange;
	@Bind(R.id.tv_calendar_allpre)
	TextView tv_allpre;
	@Bind(R.id.tv_color_gray)
	TextView color_gray;
	@Bind(R.id.v_calendar_bg)
	View calendar_bg;

	@Bind(R.id.rl_calendar_bg)
	TouchRelativeLayout calendar;// 组件容器
	@Bind(R.id.iv_p1_front)
	ImageView p1_front;// 左边正面
	@Bind(R.id.tv_color_white)
	TextView color_white;
	@Bind(R.id.bt_position_calendara)
	Button tv_position;// 页码
	@Bind(R.id.tv_color_red)
	TextView color_red;
	@Bind(R.id.iv_p1_back)
	ImageView p1_back;// 左边背面

	Rotate3dX mRotate = new Rotate3dX();
	/**
	 * 0 while idle, 1 while a flip animation runs; the touch listener starts a new flip only when
	 * it is 0.
	 */
	public int mStatus = 0;
	/**
	 * Index of the page on the left of the current spread; it moves in steps of two, and 0 is the
	 * cover.
	 */
	public int mPosition = 0;

	private ArrayList<String> UploadPaths;// 上传路径
	private List<ImageInfo> mUrls;
	public ArrayList<String> unUploadlist;

	private PopupWindow mPopup;
	private PopupWindow mPopupWindow;

	private View mView;
	private Template mTemplate;
	private CartDao cartDao;
	private TemplateDetail mTemplateDetail;
	private String mMaskPath;// 换色路径
	private float lastX;
	private float lastY;
	private float nowX;
	private float nowY;
	private String mCataId;
	private Handler mHandler;
	private ProgressDialog mDialog;// dialog
	private List imagepathlist;
	/**
	 * Factor from template coordinates to view pixels, set in initView.
	 */
	private float mScale;

	private WorkDao workDao;

	private Date mSelectDate;
	private TimePickerView pvTime;

	/**
	 * 0 for a new design built from a template; any other value means a saved work identified by
	 * workid.
	 */
	private int twflag = 0;
	ArrayList<? extends Parcelable> unUploadlist1 = null;
	int updateCounted = 0;
	/**
	 * Stays -1 for a new design; otherwise holds the saved work's id, which every page load
	 * receives.
	 */
	private int workid = -1;
	/**
	 * Prepared in initData for a saved work and sent to mHandler as its what 0 message.
	 */
	private Message msg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(this).inflate(
				R.layout.goods_diy_calendar, null);
		setContentView(mView);
		ButterKnife.bind(this);
		// initView must run first because it creates mHandler and mDialog, which initData shows
		// and sends to.
		initView();
		initData();
	}

	private void initView() {
		PageUtil.isShowFirst(this, mView, false);

		showRightButton(true);
		setRightText("提交");
		setRightButtonTextColor(Color.WHITE);
		setRightButtonBackground(android.R.color.transparent);
		setRightOnClickListener(this);

		ScreenUtils.initScreen(this);// 初始化屏幕
		int calendar_width = 800;
		// The container is fixed at 800 wide and 800 / 1.339 high, which truncates to 597.
		int calendar_height = (int) (calendar_width / 1.339F);
		ViewGroup.LayoutParams layoutParams = calendar.getLayoutParams();
		layoutParams.width = calendar_width;
		layoutParams.height = calendar_height;
		calendar.setLayoutParams(layoutParams);// calendar容器大小
		// Template coordinates assume a 700-wide page, so the factor is 800 / 700, about 1.143; an
		// item at x 100 lands at about 114 pixels.
		mScale = calendar_width / 700.0F;// 缩放比例

		ViewGroup.LayoutParams bg_lp = calendar_bg.getLayoutParams();
		bg_lp.width = calendar_width;
		// The background view is 46 pixels shorter than the container: 597 - 46 = 551.
		bg_lp.height = calendar_height - 46;
		calendar_bg.setLayoutParams(bg_lp);

		// All three page views share this one LayoutParams object, each sized to the full 800 by
		// 597.
		RelativeLayout.LayoutParams p_layoutParams = (RelativeLayout.LayoutParams) p1_back
				.getLayoutParams();
		p_layoutParams.width = (int) (calendar_width * 1.0F);
		p_layoutParams.height = (int) (calendar_height * 1.0F - 0.0F);
		p1_back.setLayoutParams(p_layoutParams);
		p1_front.setLayoutParams(p_layoutParams);

		p2_front.setLayoutParams(p_layoutParams);

		// The flip pivots at half the page width, 400, and 30 pixels down.
		mRotate.setCenter(p_layoutParams.width >> 1, 30.0F);
		mRotate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mStatus = 1;
				// Forward flip (direction 0): the page after this spread, at mPosition + 2, is
				// drawn into p2_front under the turning page before it moves.
				if (mRotate.getDirection() == 0) {
					ImageUtil.getPage(GoodsCalendarDIYActivity.this, p2_front,
							mTemplateDetail.getDetail().getPageList()
									.get(mPosition + 2), workid ,false);
				} else if (mRotate.getDirection() == 1) {
					// Backward flip: the position steps back first, so the turning views already
					// show the previous spread.
					mPosition = mPosition - 2;
					setPage(mPosition);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing mStatus here lets the next swipe start a flip.
				mStatus = 0;
				// A forward flip commits the new position only when it ends; with 26 pages it
				// stops at 24, because 24 is not below 26 - 2.
				if (mRotate.getDirection() == 0
						&& mPosition < mTemplateDetail.getDetail()
								.getPageList().size() - 2) {
					mPosition = mPosition + 2;
					setPage(mPosition);
				} else if (mRotate.getDirection() == 1
						&& mPosition >= 0) {
					// After a backward flip p2_front is redrawn with the page now at mPosition.
					ImageUtil.getPage(GoodsCalendarDIYActivity.this, p2_front,
							mTemplateDetail.getDetail().getPageList()
									.get(mPosition), workid ,false);
				}
			}
		});
		mRotate.setView(p1_front, p1_back);
		mRotate.setDirection(0);
		// Each flip lasts 1.3 seconds.
		mRotate.setDuration(1300L);
		
		calendar.setLongLisener(new TouchRelativeLayout.LongClickLisener() {
			@Override
			public void onLongClick(int x, int y) {
				// Tests each advancedImageMask item on the spread's left page; the hit box is the
				// item's template rectangle times mScale, compared strictly, so a press exactly on
				// its edge misses.
				for (int i = 0; i < mTemplateDetail.getDetail().getPageList()
						.get(mPosition).getContent().getItemList().size(); i++) {
					Item currentItem = mTemplateDetail.getDetail().getPageList()
							.get(mPosition).getContent().getItemList().get(i);
					if (currentItem.getMedia().getMediaType()
							.equals("advancedImageMask")) {

						Location loc = currentItem.getLocation();
						if (x > (loc.getX() * mScale)
								&& y > (loc.getY() * mScale)
								&& x < (mScale * (loc.getX() + loc.getWidth()))
								&& y < (mScale * (loc.getY() + loc.getHeight()))) {
							showPopuWindow(mTemplateDetail.getDetail()
									.getPageList().get(mPosition), mTemplate,
									GoodsCalendarDIYActivity.this, currentItem);
						}
					}
				}
			}
		});

		calendar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the vertical distance between the down and up points decides a flip; the
				// horizontal coordinates are stored but not compared.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					if (mStatus == 0) {
						nowX = event.getX();
						nowY = event.getY();

						// 如果往上滑动
						if ((lastY - nowY) > 100
								&& mPosition < mTemplateDetail.getDetail()
										.getPageList().size() - 2) {
							mRotate.setDirection(0);
							mRotate.startAnimation();

						}
						// 如果往下滑动
						else if ((nowY - lastY) > 100 && mPosition > 0) {
							mRotate.setDirection(1);
							mRotate.startAnimation();
						}
					}
					break;

				default:
					break;
				}

				// Returning true keeps the rest of the gesture coming to this listener.
				return true;
			}
		});

		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// A load that ends after onDestroy (which drops mDialog) finds no screen to fill.
				if (mDialog == null) {
					return;
				}
				// what 2 means the fetch failed: the dialog is closed, the error shown and the
				// screen, which has no template to show or edit, left. what 1 carries the raw
				// detail JSON string. what 0 carries a saved work as a JSONObject with a "detail"
				// key.
				if (msg.what == 2) {
					mDialog.dismiss();
					Toast.makeText(GoodsCalendarDIYActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if (msg.what == 1) {
						mTemplateDetail = new Gson().fromJson(
								(String) msg.obj, TemplateDetail.class);
					} else if (msg.what == 0) {
						try {
							mTemplateDetail = new Gson().fromJson(
									((JSONObject) msg.obj)
											.getJSONObject("detail")
											.toString(), TemplateDetail.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A parse error leaves mTemplateDetail null, and then nothing below runs.
					if (mTemplateDetail != null) {
						// Finds the image path of the first mask-enabled item, scanning pages in
						// order; the inner break stops at that item and getflag ends the outer
						// loop. If none is found, mMaskPath keeps its earlier value.
						for (int i = 0; i < mTemplateDetail.getDetail()
								.getPageList().size(); i++) {
							boolean getflag = false;
							for (int j = 0; j < mTemplateDetail.getDetail()
									.getPageList().get(i).getContent()
									.getItemList().size(); j++) {
								Item item = mTemplateDetail.getDetail()
										.getPageList().get(i).getContent()
										.getItemList().get(j);
								if (item.isMaskEnable()) {
									mMaskPath = item.getMedia().getImgPath();
									getflag = true;
									break;
								}
							}
							if (getflag) {
								break;
							}
						}

						// Applies that path as the current color, which also sets the container
						// background and the selected icon when it is one of the four known mask
						// files.
						changeColor(mMaskPath);

						if(twflag==0){
							if (mSelectDate != null) {
								// The year and month picked in the picker are passed to
								// PageUtil.subPageList with the page list; without a pick the list
								// stays as loaded.
								PageUtil.subPageList(mTemplateDetail.getDetail()
										.getPageList(), mSelectDate);
							}
							// The user's chosen images are placed into the pages before rendering.
							ImageUtil.fillImages(mTemplateDetail.getDetail()
									.getPageList(), imagepathlist);
							MakePageAsyncTask makeTask = new MakePageAsyncTask(
									-1, false);
							makeTask.setTaskFinishLisener(new TaskFinishLisener<Bitmap>() {
	
								@Override
								public void onFinish(Bitmap parms, int pageid,
										final int position) {
									runOnUiThread(new Runnable() {
	
										@Override
										public void run() {
											// Only the callback with position 3 shows the first
											// spread, closes the dialog and starts the background
											// upload, and only while the screen is there.
											if (position == 3 && mDialog != null) {
												setPage(mPosition);
												mDialog.dismiss();
												uploadImage();
											}
										}
									});
								}
	
							});
	
							List<Page> pages = mTemplateDetail.getDetail()
									.getPageList();
							// Renders pages 0 to 24, so the template must hold at least 25 pages,
							// or get throws IndexOutOfBoundsException.
							makeTask.execute(pages.get(0), pages.get(1),
									pages.get(2), pages.get(3), pages.get(4),
									pages.get(5), pages.get(6), pages.get(7),
									pages.get(8), pages.get(9), pages.get(10),
									pages.get(11), pages.get(12), pages.get(13),
									pages.get(14), pages.get(15), pages.get(16),
									pages.get(17), pages.get(18), pages.get(19),
									pages.get(20), pages.get(21), pages.get(22),
									pages.get(23), pages.get(24));
	
						}else{
							// A saved work's pages are not rendered again here, so its spread is
							// shown at once.
							setPage(mPosition);
							mDialog.dismiss();
						}
					}
				}
			};
		};
		// The dialog is made once and cannot be cancelled, so it stays up while a load or an
		// upload runs.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setCancelable(false);
		mDialog.setMessage("加载中，请稍候...");
		mPopup = PopupWindowUtil.getUploadPopup(this);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		this.workDao=new WorkDao(GoodsCalendarDIYActivity.this);
		this.cartDao=new CartDao(GoodsCalendarDIYActivity.this);
		// getInt returns 0 when the key is absent, so a missing flag counts as a new design.
		twflag=bundle.getInt("twflag");
		if(twflag==0){
			// A new design draws its own pages, not those left by an earlier, unsubmitted one.
			FileUtils.deleteFiles(Constant.GOODS_PREBITMAP_ROUTE);
			mTemplate = (Template) bundle.getSerializable("template");
			// Both branches set type 3 on the template before it is used.
			mTemplate.setType(3);
			imagepathlist = bundle.getParcelableArrayList("imagepath");
			// The designer goods id becomes the query parameter of the detail fetch.
			mCataId = mTemplate.getDgid() + "";
		}else{
			// For a saved work the id arrives as a string under goodsid; Integer.valueOf throws
			// NumberFormatException on a non-numeric value.
			workid=Integer.valueOf(bundle.getString("goodsid"));
			mTemplate=workDao.getTemplateByID(workid+"");
			mTemplate.setType(3);
			imagepathlist=new ArrayList<>();
			mCataId = mTemplate.getDgid() + "";
			// The saved work's JSON is wrapped as a what 0 message now and sent once the dialog is
			// shown.
			msg=Message.obtain();
			msg.what=0;
			msg.obj=workDao.getWorkByID(workid+"");
		}
		
		setTitle(mTemplate.getGoodsname());
		
		// For this one product name, and only for a new design, loading waits until a year and
		// month in this year or next is chosen; the picker has no cancel and ignores taps outside
		// it, so a choice is required.
		if(mTemplate.getGoodsname().equals("跨年台历")&&twflag==0){
			pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
			pvTime.setCancelable(false);
			pvTime.visiableCancle(View.GONE);
			pvTime.setClickOutMiss(false);
			Calendar calculateCalendar=Calendar.getInstance();
			pvTime.setRange(calculateCalendar.get(Calendar.YEAR), calculateCalendar.get(Calendar.YEAR)+1);
			pvTime.setTime(new Date());
			pvTime.setCyclic(false);
			pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					// The chosen date is kept for mHandler to pass to subPageList.
					mDialog.show();
					mSelectDate=date;
					if(twflag==0){
						getGoodsDiyDetail();
					}else if(twflag==1){
						mHandler.sendMessage(msg);
					}
				}
			});
			pvTime.show();
		}else{
			mDialog.show();
			if(twflag==0){
				getGoodsDiyDetail();
			}else if(twflag==1){
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取模版详情
	 */
	private void getGoodsDiyDetail() {
		// The network call runs off the main thread. Its result is passed to the UI thread through
		// mHandler, and any exception, or a reply that holds no template, becomes what 2.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String res = OkHttpUtil
							.getStringFromServer("http://www.calendar-shop.example/mobile/get_diy_detail.do?designergoodsId="
									+ mCataId);
					// The reply is parsed here only to check that it has a detail; mHandler parses
					// it again from the raw string.
					if (new Gson().fromJson(res, TemplateDetail.class).getDetail() == null) {
						throw new IllegalStateException(res);
					}
					Message msg = Message.obtain();
					msg.what = 1;
					Log.i("res_moban", res);
					msg.obj = res;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = "网络错误";
					mHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	@OnClick({ R.id.right_btn, R.id.tv_color_gray, R.id.tv_color_red,
			R.id.tv_color_white, R.id.tv_color_orange, R.id.tv_calendar_allpre })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交
		case R.id.right_btn:
			// Submit reuses the loading dialog with an upload message; subCart dismisses it on a
			// save failure, and onDestroy does so after the screen finishes.
			mDialog.setMessage("上传中，请稍候...");
			mDialog.show();
			// The paths are collected before the service starts because they travel in its intent.
			getUploadImagePaths();
			// The listener is set statically on UploadImageService; onFinish clears it, resets the
			// service's mPosition to 1 and stops the service before calling subCart.
			UploadImageService.setUploadLisener(new UploadImageService.UploadImageLisener() {
				public void onStart() {
				}

				public void onProgressUpdate() {
				}

				public void onFinish(List<ImageInfo> urls) {
					mUrls = urls;
					UploadImageService.mPosition = 1;
					UploadImageService.setUploadLisener(null);
					stopService(new Intent(GoodsCalendarDIYActivity.this,
							UploadImageService.class));
					subCart();
				}
			});
			Intent uintent = new Intent(this, UploadImageService.class);
			uintent.putStringArrayListExtra("imagepath", UploadPaths);
			startService(uintent);
			break;
		case R.id.tv_color_gray:
			// Each color button passes the mask file name that changeColor matches to choose its
			// background and icons.
			changeColor("588ae7ae-ff24-4442-b07f-662cb565ff8b.png");
			break;
		case R.id.tv_color_red:
			changeColor("38887bea-da46-4efe-b593-447fbdacb02c.png");
			break;
		case R.id.tv_color_white:
			changeColor("d48f37ef-564e-4a71-96b7-2e46e156e416.png");
			break;
		case R.id.tv_color_orange:
			changeColor("bb2716c2-1854-46e1-9a14-c3a5058724a1.png");
			break;
		case R.id.tv_calendar_allpre:
			// The preview opens only once the detail has loaded, and the mask path and work id go
			// with it.
			if (mTemplateDetail != null) {
				Intent intent = new Intent(this,
						GoodsCalendarDIYPreActivity.class);
				intent.putExtra("templatedetail", mTemplateDetail);
				intent.putExtra("maskpath", mMaskPath);
				intent.putExtra("workid", workid);
				startActivity(intent);

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 returns a picked image in the imagePath extra, which is handed to the open
		// photo popup; any failure reading it is ignored.
		if (resultCode == RESULT_OK && requestCode == 101) {

            if (data != null) {
            	// 处理结果
            	try {
            		String path = data.getExtras().getString("imagePath");
            		Log.i("sjky_info_log", "图片路径" + path);
            		changeDetailsofPic(path);
            	} catch (Exception e) {
            		
            	}
            }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void changeDetailsofPic(String path) {
		
		PopupWindowUtil.setSimplePhotoBitmap(mPopupWindow, path);// 简易相册
	}

	private void setPage(int position) {
		// Draws from mPosition rather than from the argument; every caller passes mPosition, so
		// the two agree. The right-hand page loads only if a page exists after the left one.
		ImageUtil.getPage(GoodsCalendarDIYActivity.this, p1_front,
				mTemplateDetail.getDetail().getPageList().get(mPosition),
				workid ,false);
		if (mPosition + 1 < mTemplateDetail.getDetail().getPageList().size()) {
			ImageUtil.getPage(GoodsCalendarDIYActivity.this, p1_back,
					mTemplateDetail.getDetail().getPageList()
							.get(mPosition + 1), workid ,false);
		}
		// Label: the cover at 0, otherwise mPosition / 2, so mPosition 4 shows page 2.
		if (mPosition == 0) {
			tv_position.setText("封面");
		} else {
			tv_position.setText("第" + (mPosition / 2) + "页");
		}
		
	}

	/**
	 * 点击图片后弹出的pop
	 * 
	 * @param page
	 * @param template
	 * @param activity
	 * @param currentItem
	 */
	private void showPopuWindow(Page page, Template template,
			Activity activity, Item currentItem) {
		// mPopupWindow is kept so that onActivityResult can pass a picked photo to it.
		mPopupWindow = PopupWindowUtil.getSimplePhotoPop(page, template,
				activity, currentItem,workid);// 简易相册
		// When the popup saves, the bitmap is PNG-encoded at full quality and shown in both
		// p2_front and p1_front with Glide's caches bypassed, so a cached copy does not replace
		// the edited image.
		PopupWindowUtil.setSaveImageLisener(new PopupWindowUtil.SaveImageLisener() {
			@Override
			public void onSave(Bitmap bitmap) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] bytes = baos.toByteArray();
				Glide.with(GoodsCalendarDIYActivity.this).load(bytes)
						.placeholder(R.drawable.calendar_no)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true).dontAnimate().into(p2_front);
				Glide.with(GoodsCalendarDIYActivity.this).load(bytes)
						.placeholder(R.drawable.calendar_no)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true).dontAnimate().into(p1_front);
				// The memory cache is cleared on the main thread and the disk cache on a new
				// thread, because Glide requires clearDiskCache to run off the main thread.
				Glide.get(GoodsCalendarDIYActivity.this).clearMemory();
				new Thread(){
					@Override
					public void run() {
						super.run();
						Glide.get(GoodsCalendarDIYActivity.this).clearDiskCache();
					}
				}.start();
			}
		});

		mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 改变小图标的颜色
	 * 
	 * @param color
	 */
	private void changeColor(String color) {
		// mMaskPath always takes the argument, even when no branch matches; such a name changes no
		// background or icon.
		mMaskPath = color;
		// 铝灰
		if (color.equals("588ae7ae-ff24-4442-b07f-662cb565ff8b.png")) {
			calendar
					.setBackgroundResource(R.drawable.calendar_gary);
			setDrawableTop(color_gray, R.drawable.gray_s);
			setDrawableTop(color_white, R.drawable.fairytale);
			setDrawableTop(color_red, R.drawable.red);
			setDrawableTop(color_orange, R.drawable.orange);
		}
		// 桃红
		else if (color.equals("38887bea-da46-4efe-b593-447fbdacb02c.png")) {
			calendar
					.setBackgroundResource(R.drawable.calendar_red);
			setDrawableTop(color_gray, R.drawable.gray);
			setDrawableTop(color_white, R.drawable.fairytale);
			setDrawableTop(color_red, R.drawable.red_s);
			setDrawableTop(color_orange, R.drawable.orange);
		}
		// 橙红
		else if (color.equals("bb2716c2-1854-46e1-9a14-c3a5058724a1.png")) {
			calendar
					.setBackgroundResource(R.drawable.calendar_orange);
			setDrawableTop(color_gray, R.drawable.gray);
			setDrawableTop(color_white, R.drawable.fairytale);
			setDrawableTop(color_red, R.drawable.red);
			setDrawableTop(color_orange, R.drawable.orange_s);
		}
		// 梦幻白
		else if (color.equals("d48f37ef-564e-4a71-96b7-2e46e156e416.png")) {
			calendar
					.setBackgroundResource(R.drawable.calendar_white);
			setDrawableTop(color_gray, R.drawable.gray);
			setDrawableTop(color_white, R.drawable.fairytale_s);
			setDrawableTop(color_red, R.drawable.red);
			setDrawableTop(color_orange, R.drawable.orange);
		}

		// Every mask-enabled item on every page gets this image, so later renders and the
		// submitted detail carry the new color.
		for (Page page : mTemplateDetail.getDetail().getPageList()) {
			for (Item item : page.getContent().getItemList()) {
				if (item.isMaskEnable()) {
					item.getMedia().setImgPath(color);
				}
			}
		}

	}

	public void setDrawableTop(TextView tv, int dr) {

		Drawable drawable = getResources().getDrawable(dr);
		// 这一步必须要做,否则不会显示.
		tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

	}

	private void subCart() {
		// The cart is emptied first, so afterwards it holds only this design.
		cartDao.clearCart();
		Bundle bundle = new Bundle();
		bundle.putString("type", "0");
		bundle.putString("detail",new Gson().toJson(mTemplateDetail));
		bundle.putSerializable("templates", mTemplate);
		bundle.putString("time",System.currentTimeMillis()+"");
		bundle.putString("image", mTemplate.getImage());
		if (twflag==0) {
			try {
				String time=System.currentTimeMillis()+"";
				// getImagePath sets the template's image to the first edited photo before the work
				// is saved with that template.
				getImagePath();
				// The work is saved from the detail before PageUtil.changePageList receives the
				// upload results. The cart is then saved from the fields getGsonbyExpose
				// serializes, under the same time stamp as the work.
				workDao.saveWork(new JSONObject(new Gson().toJson(mTemplateDetail)) , mTemplate , time);
				PageUtil.changePageList(mTemplateDetail.getDetail().getPageList() , mUrls);
				String templatedetail=GsonUtils.getInstance().getGsonbyExpose(mTemplateDetail.getDetail());
				cartDao.saveCart(templatedetail, mTemplate, time);
			} catch (Exception e) {
				Log.i("savecart_e", e.getMessage());
				Toast.makeText(this,"保存出错"+e.getMessage() , Toast.LENGTH_LONG).show();
				// The order cannot go on without its cart: the screen stays open, with its design, to
				// submit again.
				mDialog.dismiss();
				return;
			}
			// The rendered page bitmaps are renamed by appending workDao.getLastID() to their
			// path, so the next new design's deleteFiles in initData leaves them alone.
			FileUtils.renameFile(Constant.GOODS_PREBITMAP_ROUTE, Constant.GOODS_PREBITMAP_ROUTE
					+ String.valueOf(workDao.getLastID()));
		} else {
			// A saved work is updated in place, and its stored time finds its cart entry; a null
			// or empty detail means there is no cart row yet, so one is created, otherwise the row
			// is updated.
			workDao.updateWork(new Gson().toJson(mTemplateDetail), getImagePath(),workid+"");
			String time=workDao.getTime(workid+"");
			String detailOld =cartDao.getDetail(time);
			if("".equals(detailOld)||detailOld==null){
				try {
					PageUtil.changePageList(mTemplateDetail.getDetail().getPageList() , mUrls);
					String templatedetail=GsonUtils.getInstance().getGsonbyExpose(mTemplateDetail.getDetail());
					cartDao.saveCart(templatedetail, mTemplate, time);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				PageUtil.changePageList(mTemplateDetail.getDetail().getPageList() , mUrls);
				String templatedetail=GsonUtils.getInstance().getGsonbyExpose(mTemplateDetail.getDetail());
				cartDao.updateCart(templatedetail, mTemplate.getImage(), time);
			}
		}
		Intent intent = new Intent();
		bundle.putBoolean("isCalendar", true);

		
		intent.setClass(GoodsCalendarDIYActivity.this,
				OrderCommitSave.class);
		intent.putExtras(bundle);
		startActivity(intent);
		UploadMemberPictureService.setUpdateCount(null);
		// The screen finishes right after starting the order screen, and onDestroy then stops any
		// upload still running.
		GoodsCalendarDIYActivity.this.finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		// mDialog is set to null so that mHandler and the render callback ignore a load that ends
		// after this point.
		mDialog.dismiss();
		mDialog = null;
		// The service's static state is reset as in the submit listener, and the service is
		// stopped only when it reports that it is running.
		UploadImageService.mPosition = 1;
		UploadImageService.setUploadLisener(null);
		if(UploadImageService.isRunning){
			UploadImageService.isRunning=false;
			stopService(new Intent(this, UploadImageService.class));	
		}
	}

	/**
	 * 获取上传路径
	 */
	private void getUploadImagePaths() {
		// The list is reused between calls and emptied first, so a second submit does not list
		// paths twice.
		if (UploadPaths == null) {
			UploadPaths = new ArrayList<String>();
		} else {
			UploadPaths.clear();
		}
		try {
			// 获取所有pagelist
			List<Page> pageList = mTemplateDetail.getDetail().getPageList();
			for (int i = 0; i < pageList.size(); i++) {
				// 获取当前page所有item
				List<Item> itemList = pageList.get(i).getContent().getItemList();
				for (int j = 0; j < itemList.size(); j++) {
					Media media = itemList.get(j).getMedia();
					// 如果是图片，并且不是默认状态，并且本地沙盒中有该路径的图片，则上传
					if (itemList.get(j).isVisible()
							&& media.getMediaType().equals("advancedImageMask")&&!media.isDefaultState()) {
						if (new File(media.getMaskSource()).exists()) {
							UploadPaths.add(media.getMaskSource());
						}
					}
				}
			}
		} catch (Exception exception) {

			// An exception ends the scan and keeps the paths found before it.
			exception.printStackTrace();
		}
	}

	/**
	 * Returns the mask source of the first visible, edited photo item and sets it as the template
	 * image; when there is none it returns null and leaves the image unchanged.
	 */
	private String getImagePath() {
		try {
			List<Page> pageList = mTemplateDetail.getDetail().getPageList();

			// 获取所有pagelist
			for (int i = 0; i < pageList.size(); i++) {
				// 获取当前page所有item
				List<Item> itemList = pageList.get(i).getContent().getItemList();
				for (int j = 0; j < itemList.size(); j++) {
					Item currentItem=itemList.get(j);
					Media media = currentItem.getMedia();
					// 取第一张可见、非默认状态的图片作为模版图片
					if (currentItem.isVisible()&&(media.getMediaType().equals("advancedImageMask"))&&(!media.isDefaultState())) {
							String url=media.getMaskSource();
							mTemplate.setImage(url);
						return url;
					}
				}
			}
		} catch (Exception exception) {

			exception.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 修改上传图片路径
	 * 
	 * @param mUrls
	 */
	private void changePageList(List<ImageInfo> mUrls) {
		// Pairs upload results with items by order: it walks the items with the same test as
		// getUploadImagePaths, so the n-th uploaded path matches the n-th ImageInfo.
		List<Page> pageList = mTemplateDetail.getDetail().getPageList();
		int urlIndex = 0;
		// 获取所有pagelist
		for (int i = 0; i < pageList.size(); i++) {
			// 获取当前page所有item
			List<Item> itemList = pageList.get(i).getContent().getItemList();
			for (int j = 0; j < itemList.size(); j++) {
				Media media = itemList.get(j).getMedia();
				// 如果是图片，并且不是默认状态，并且本地沙盒中有该路径的图片，则替换为服务器路径
				if (itemList.get(j).isVisible()
						&& media.getMediaType().equals("advancedImageMask")&&!media.isDefaultState()) {
					if (new File(media.getMaskSource()).exists()) {
						// Items beyond the end of mUrls keep their local path.
						if (urlIndex < mUrls.size()) {
							File bitmapDir = new File(
									Constant.GOODS_BITMAP_ROUTE);
							if (!bitmapDir.exists()) {
								bitmapDir.mkdirs();
							}
							// A null server path leaves the item local but still uses up its
							// ImageInfo, which keeps later pairs aligned.
							if(mUrls.get(urlIndex).getServerPath()!=null){
								File file = new File(bitmapDir, mUrls.get(urlIndex)
										.getServerPath());
								// The local file is copied into GOODS_BITMAP_ROUTE under its
								// server name, and the item then points to the server path.
								FileCopyTask copy = new FileCopyTask();
								copy.execute(new String[][] { {
										media.getMaskSource(), file.getAbsolutePath() } });
								media.setMaskSource(mUrls.get(urlIndex).getServerPath());
							}
							urlIndex++;
						}
					}
				}
			}
		}
	}

	/**
	 * 上传图片
	 */
	public void uploadImage() {
		// Called once the first spread is rendered, so edited photos start uploading in the
		// background before submit; no listener is set here.
		getUploadImagePaths();
		Intent uintent = new Intent(GoodsCalendarDIYActivity.this,
				UploadImageService.class);
		uintent.putStringArrayListExtra("imagepath", UploadPaths);
		startService(uintent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start clears Glide's memory cache and, on a new thread, its disk cache, so pages
		// are loaded again rather than from cache.
		Glide.get(this).clearMemory();
		new Thread(){
			@Override
			public void run() {
				super.run();
				Glide.get(GoodsCalendarDIYActivity.this).clearDiskCache();
			};
		}.start();
	}
}
