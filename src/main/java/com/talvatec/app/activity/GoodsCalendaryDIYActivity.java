/*
 * Lets the user build a calendar from a template: pick a start month, see the rendered pages, swap
 * photos and submit the design as an order. initData reads the launch extras: twflag 0 starts from
 * a template and photo paths, any other value reloads a saved work. initView builds the views and
 * shows a month picker. Picking a month either fetches the template detail on a thread or sends
 * the saved work, both to mHandler. mHandler parses the template, renders its pages and starts a
 * photo upload. The submit button uploads the edited photos, then subCart saves the work and cart
 * and opens the order screen.
 */
package com.talvatec.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener;
import com.bigkoo.pickerview.TimePickerView.Type;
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
import com.talvatec.app.service.UploadImageService.UploadImageLisener;
import com.talvatec.app.service.UploadMemberPictureService;
import com.talvatec.app.task.MakePageAsyncTask;
import com.talvatec.app.task.TaskFinishLisener;
import com.talvatec.app.util.Constant;
import com.talvatec.app.util.FileUtils;
import com.talvatec.app.util.GsonUtils;
import com.talvatec.app.util.ImageUtil;
import com.talvatec.app.util.OkHttpUtil;
import com.talvatec.app.util.PageUtil;
import com.talvatec.app.util.PopupWindowUtil;
import com.talvatec.app.util.PopupWindowUtil.SaveImageLisener;
import com.talvatec.app.util.ScreenUtils;
import com.talvatec.app.widget.TouchRelativeLayout;
import com.talvatec.app.widget.TouchRelativeLayout.LongClickLisener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCalendaryDIYActivity extends BaseActionBarActivity implements
		OnClickListener {

	/**
	 * p1_front shows the current page and also takes an edited bitmap, as does p2_front; all three
	 * get the same size and padding in initView.
	 */
	private ImageView p1_back, p1_front, p2_front;

	private View mView;

	/**
	 * Photo paths from the launch extras for a new design, or an empty list for a saved work;
	 * passed to ImageUtil.fillImages once the template is loaded.
	 */
	private List imagepathlist;

	private CartDao cartDao;
	private TemplateDetail mTemplateDetail;
	private Template mTemplate;

	private List<ImageInfo> mUrls;

	private Handler mHandler;

	private PopupWindow mPopupWindow;

	/**
	 * Screen pixels per template unit, taking a page as 380 units wide; long-press hit tests
	 * multiply item locations by it.
	 */
	private float mScale;

	private ProgressDialog mDialog;

	private TouchRelativeLayout calendar;

	/**
	 * Index of the page on screen, where 0 is the cover; changed only by vertical swipes and read
	 * by setPage and the long-press hit test.
	 */
	public int mPosition = 0;

	private float lastX, lastY, nowX, nowY;
	private PopupWindow mPopup;

	/**
	 * Local files of edited photos, rebuilt in place by getUploadImagePaths and handed to
	 * UploadImageService.
	 */
	private ArrayList<String> UploadPaths;

	public ArrayList<String> unUploadlist;

	private String mJson;

	private String mCataId;
	private Button tv_position;
	private TextView tv_allpre;
	private int workid=-1;
	private WorkDao workDao;
	/**
	 * 0 means a new design from a template; the month picker acts only on 0 (fetch) or 1 (send the
	 * saved work), and initData treats every non-zero value as a saved work.
	 */
	private int twflag=0;
	/**
	 * Prepared by initData for a saved work (what 0, obj the stored work) and sent to mHandler
	 * only once a month is picked.
	 */
	private Message msg;
	private TimePickerView pvTime;
	private Date mSelectDate;
	ArrayList<? extends Parcelable> unUploadlist1 = null;
	int updateCounted = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(this).inflate(R.layout.goods_diy_calendary,
				null);
		setContentView(mView);
		initView();
		initData();
	}

	private void initView() {
		// 是否首次加载
		PageUtil.isShowFirst(this, mView, true);
		tv_position = (Button) findViewById(R.id.bt_position_calendar);
		tv_allpre = (TextView) findViewById(R.id.tv_calendar_allpre);
		tv_allpre.setOnClickListener(this);
		p1_front = (ImageView) findViewById(R.id.iv_p1_front);
		p1_back = (ImageView) findViewById(R.id.iv_p1_back);
		p2_front = (ImageView) findViewById(R.id.iv_p2_front);
		calendar = (TouchRelativeLayout) findViewById(R.id.rl_calendar_bg);
		showRightButton(true);
		setRightText("提交");
		setRightButtonTextColor(Color.WHITE);
		setRightButtonBackground(android.R.color.transparent);
		setRightOnClickListener(this);

		ScreenUtils.initScreen(this);
		// Page size comes from the screen width. For a 1080px screen, pageWidth = 880, pageHeight =
		// 1257 and mScale ≈ 2.316, giving views 980 x 1277 before padding.
		int pageWidth = ScreenUtils.getScreenW() - 200;
		int pageHeight = (int) (pageWidth / 0.7);
		mScale = pageWidth / 380f;
		RelativeLayout.LayoutParams p_layoutParams = (RelativeLayout.LayoutParams) p1_back
				.getLayoutParams();
		p_layoutParams.width = (int) (pageWidth * 1f + 100);
		p_layoutParams.height = (int) (pageHeight * 1f + 20);

		p1_back.setPadding(70, 20, 70, 20);
		p1_front.setPadding(70, 20, 70, 20);
		p2_front.setPadding(70, 20, 70, 20);

		p1_back.setLayoutParams(p_layoutParams);
		p1_front.setLayoutParams(p_layoutParams);
		p2_front.setLayoutParams(p_layoutParams);

		// Hit-tests a long press against every advancedImageMask item on the current page, with
		// bounds in template units scaled by mScale. For example, x 20 and width 100 at mScale
		// 2.316 accept touches strictly between 46.3 and 277.9 px. Each item that matches opens
		// its own photo popup.
		calendar.setLongLisener(new LongClickLisener() {

			@Override
			public void onLongClick(int x, int y) {

				for (int i = 0; i < mTemplateDetail.getDetail().getPageList()
						.get(mPosition).getContent().getItemList().size(); i++) {

					Item item = mTemplateDetail.getDetail().getPageList()
							.get(mPosition).getContent().getItemList().get(i);

					if (item.getMedia().getMediaType()
							.equals("advancedImageMask")) {

						Location location = item.getLocation();

						if (x > location.getX() * mScale
								&& y > location.getY() * mScale
								&& x < (location.getX() + location.getWidth())
										* mScale
								&& y < (location.getY() + location.getHeight())
										* mScale) {
							showPopuWindow(mTemplateDetail.getDetail()
									.getPageList().get(mPosition), mTemplate,
									GoodsCalendaryDIYActivity.this, item);
						}
					}
				}
			}
		});
		// A vertical drag of more than 100 px turns the page. For example, down at y 800 and up at
		// y 650 gives 150, so the next page shows; a drag the other way goes back. Neither moves
		// past the first or last page. Returning true consumes every touch.
		calendar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					lastX = event.getX();
					lastY = event.getY();

					break;
				case MotionEvent.ACTION_UP:
					nowX = event.getX();
					nowY = event.getY();

					if (lastY - nowY > 100) {
						if (mPosition < mTemplateDetail.getDetail()
								.getPageList().size() - 1) {

							mPosition++;

							setPage(mPosition);
						}
					} else if (nowY - lastY > 100) {
						if (mPosition > 0) {

							mPosition--;

							setPage(mPosition);
						}
					}
					break;
				}
				return true;
			}
		});

		// Message codes: 2 is a fetch error with text, 1 is server JSON text, 0 is a saved work as
		// a JSONObject holding "detail".
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// A load that ends after onDestroy (which drops mDialog) finds no screen to fill.
				if (mDialog == null) {
					return;
				}
				// A network failure closes the dialog, shows the error and leaves the screen, which
				// has no template to show or edit.
				if (msg.what == 2) {

					mDialog.dismiss();
					Toast.makeText(GoodsCalendaryDIYActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					finish();
					return;

				} else if (msg.what == 1) {

					mJson = (String) msg.obj;

					mTemplateDetail = new Gson().fromJson((String) msg.obj,
							TemplateDetail.class);

				} else if (msg.what == 0) {
					// The two parses are tried separately. If the second fails, mTemplateDetail
					// stays null and nothing below runs.
					try {
						mJson = ((JSONObject) msg.obj).getJSONObject("detail").toString();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						mTemplateDetail = new Gson().fromJson(((JSONObject) msg.obj).getJSONObject("detail").toString(),
								TemplateDetail.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				
				// Rendering needs both a parsed template and the picked month, which is set before
				// either message is sent.
				if (mTemplateDetail != null && mSelectDate != null) {
					PageUtil.subPageListD(mTemplateDetail.getDetail()
							.getPageList(), mSelectDate);
					ImageUtil.fillImages(mTemplateDetail.getDetail()
							.getPageList(), imagepathlist);
					MakePageAsyncTask makeTask = new MakePageAsyncTask(-1, true);
					makeTask.setTaskFinishLisener(new TaskFinishLisener<Bitmap>() {

						@Override
						public void onFinish(Bitmap parms, final int pageid,
								final int position) {
							// 解决异步task中执行UI线程操作所需要的方法
							runOnUiThread(new Runnable() {
								// Only the callback reporting position 1 acts, so the page is
								// shown, the dialog closed and the upload started a single time.
								public void run() {
									// Only the finish callback that reports position 1 acts, and
									// only while the screen is there. The page is shown, the
									// dialog closed and the upload started once, not once per page.
									if (position == 1 && mDialog != null) {

										setPage(mPosition);

										mDialog.dismiss();

										// 保存成功开始上传图片

										uploadImage();
									}
								}
							});

						}
					});

					List<Page> pageList = mTemplateDetail.getDetail().getPageList();

					// Exactly the first 13 pages are rendered here, so the list must hold at least
					// 13 pages or get throws.
					makeTask.execute(pageList.get(0), pageList.get(1),
							pageList.get(2), pageList.get(3), pageList.get(4),
							pageList.get(5), pageList.get(6), pageList.get(7),
							pageList.get(8), pageList.get(9), pageList.get(10),
							pageList.get(11), pageList.get(12));

				}

			}
		};

		// The picker offers only this year and next. It has no cancel button and ignores outside
		// taps, so nothing loads until a month is picked; the back key in onKeyDown is the only
		// way to close it.
		pvTime = new TimePickerView(this, Type.YEAR_MONTH);
		pvTime.setCancelable(false);
		pvTime.visiableCancle(View.GONE);
		pvTime.setClickOutMiss(false);
		final Calendar calendar = Calendar.getInstance();
		pvTime.setRange(calendar.get(Calendar.YEAR), calendar
				.get(Calendar.YEAR) + 1);
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);

		pvTime.setOnTimeSelectListener(new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				mSelectDate = date;
				if(twflag==0){
					mDialog.show();
					getGoodsDiyDetail();//在这里获取模板详情
				}else if(twflag==1)
					mHandler.sendMessage(msg);
			}
		});
		pvTime.show();
		// Created now, before any month can be picked, so the picker listener always finds a
		// dialog to show.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setCancelable(false);
		mDialog.setMessage("加载中，请稍候...");

	}

	private void initData() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		workDao = new WorkDao(this);
		cartDao = new CartDao(this);
		// getInt returns 0 when the extra is absent, which selects a new design.
		twflag = b.getInt("twflag");
		if(twflag==0){
			// A new design draws its own pages, not those left by an earlier, unsubmitted one.
			FileUtils.deleteFiles(Constant.GOODS_PREBITMAP_ROUTE);
			mTemplate = (Template) b.getSerializable("template");
			Log.i("gddos", mTemplate.getGoodsname());
			mTemplate.setType(3);
			imagepathlist = b.getParcelableArrayList("imagepath");
			mCataId = mTemplate.getDgid() + "";
		}else{
			// The saved work id arrives as a string; a non-numeric value makes Integer.valueOf
			// throw.
			workid = Integer.valueOf(b.getString("goodsid"));
			mTemplate=workDao.getTemplateByID(workid+"");
			Log.i("gddosw", "gddosw");
			Log.i("gddosw", mTemplate.getGoodsname());
			mTemplate.setType(3);
			imagepathlist = new ArrayList<String>();
			mCataId = mTemplate.getDgid() + "";
			Log.i("hahahaha",mCataId+"...."+mTemplate.getNeedspic());
			msg = new Message();
			msg.what = 0;
			msg.obj = workDao.getWorkByID(workid+"");
			
		}
		setTitle(mTemplate.getGoodsname());
		mPopup = PopupWindowUtil.getUploadPopup(this);

	}

	/**
	 * The network call runs off the main thread. The response is parsed once here only to check
	 * that it holds a detail. A null detail, a bad response or any exception all become message 2
	 * with the error text, and mHandler parses the text again on success.
	 */
	private void getGoodsDiyDetail() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String res=OkHttpUtil.getStringFromServer("http://www.calendar-shop.example/mobile/get_diy_detail.do?designergoodsId="+ mCataId);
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

	/**
	 * The submit button registers the upload listener before starting the service so that its
	 * callbacks reach this screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			mDialog.show();
			getUploadImagePaths();
			UploadImageService
					.setUploadLisener(new UploadImageLisener() {

						@Override
						public void onStart() {

							mPopup.dismiss();
							PopupWindowUtil.setUploadCout(mPopup, "共有"
									+ UploadPaths.size() + "张照片\n正在上传照片...");

							mPopup.showAtLocation(mView, Gravity.CENTER, 0, 0);
						}

						@Override
						public void onProgressUpdate() {
							if(!mPopup.isShowing()){
								mPopup.showAtLocation(mView, Gravity.CENTER, 0, 0);
							}
							PopupWindowUtil.setUploadCout(mPopup, "共有"
									+ UploadPaths.size() + "张照片\n正在上传第"
									+ UploadImageService.mPosition + "张照片...");

						}

						@Override
						public void onFinish(List<ImageInfo> urls) {

							mUrls = urls;

							UploadImageService.mPosition = 1;// 恢复参数

							UploadImageService.setUploadLisener(null);

							stopService(new Intent(
									GoodsCalendaryDIYActivity.this,
									UploadImageService.class));
							subCart();
						}
					});
			Intent uintent = new Intent(this, UploadImageService.class);
			uintent.putStringArrayListExtra("imagepath", UploadPaths);
			startService(uintent);
			mDialog.dismiss();
			break;
		// The full preview opens only once a template has loaded.
		case R.id.tv_calendar_allpre:
			if (mTemplateDetail != null) {
				Intent intent = new Intent(GoodsCalendaryDIYActivity.this,
						GoodsCalendarDIYPreActivity.class);
				intent.putExtra("templatedetail", mTemplateDetail);
				intent.putExtra("workid", workid);
				intent.putExtra("isCalendary", true);
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Request 101 returns a chosen photo under "imagePath", which goes into the open photo popup.
	 * Errors while reading the result are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				if (data != null) {
					try {
						Bundle b = data.getExtras(); // data为B中回传的Intent
						String path = b.getString("imagePath");

						Log.i("sjky_info_log", "图片路径" + path);

						changeDetailsofPic(path);

					} catch (Exception e) {

					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void changeDetailsofPic(String path) {

		PopupWindowUtil.setSimplePhotoBitmap(mPopupWindow, path);

	}

	/**
	 * Draws page mPosition into p1_front and labels it cover or "page n". It may also pre-render
	 * the page two ahead, when checkPagePre reports the next page is not ready. With 13 pages,
	 * position 10 may render page 12, but position 11 renders nothing, since 13 is not below 13.
	 */
	private void setPage(int position) {

		ImageUtil.getPage(this, p1_front, mTemplateDetail.getDetail()
				.getPageList().get(mPosition),workid, true);
		if(mPosition==0){
			tv_position.setText("封面");
		}else{
			tv_position.setText("第" + mPosition + "页");
		}
		
		if (mPosition + 2 < mTemplateDetail.getDetail().getPageList().size()) {
			if (!ImageUtil.checkPagePre(mTemplateDetail.getDetail()
					.getPageList().get(mPosition + 1), -1)) {

				// 预先生成后面的页面

				MakePageAsyncTask makeTask = new MakePageAsyncTask(-1, true);

				List<Page> pageList = mTemplateDetail.getDetail().getPageList();

				makeTask.execute(pageList.get(mPosition + 2));
			}
		}
	}

	/**
	 * Opens the photo editor for one item. A saved bitmap is encoded as PNG bytes and loaded into
	 * both front views with Glide's caches bypassed. Glide's memory cache is then cleared here and
	 * its disk cache on a new thread, since Glide requires disk clearing off the main thread.
	 */
	private void showPopuWindow(Page page, Template template,
			Activity activity, Item item) {
		mPopupWindow = PopupWindowUtil.getSimplePhotoPop(page, template,
				activity, item, workid);
		PopupWindowUtil.setSaveImageLisener(new SaveImageLisener() {

			@Override
			public void onSave(Bitmap bitmap) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] bytes = baos.toByteArray();

				Glide.with(GoodsCalendaryDIYActivity.this).load(bytes)
						.placeholder(R.drawable.calendar_no)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true).crossFade(300).into(p1_front);

				Glide.with(GoodsCalendaryDIYActivity.this).load(bytes)
						.placeholder(R.drawable.calendar_no)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true).crossFade(300).into(p2_front);

				// 清除内存缓存
				Glide.get(GoodsCalendaryDIYActivity.this).clearMemory();

				new Thread() {
					public void run() {
						// 清除磁盘缓存
						Glide.get(GoodsCalendaryDIYActivity.this)
								.clearDiskCache();
					};
				}.start();

			}
		});
		mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Empties the cart and builds the extras for OrderCommitSave.
	 */
	private void subCart() {
		cartDao.clearCart();
		Bundle bundle = new Bundle();
		bundle.putString("type", "0");
		bundle.putString("detail", new Gson().toJson(mTemplateDetail));
		bundle.putSerializable("templates", mTemplate);
		bundle.putString("time", System.currentTimeMillis() + "");
		bundle.putString("image", mTemplate.getImage());
		if(twflag==0){
			// For a new design, getImagePath first sets the template image to the first edited
			// photo's local path. The work is saved with local paths before changePageList swaps
			// them for uploaded URLs, and the cart gets the URL version.
			try {
				String time = System.currentTimeMillis() + "";
				getImagePath();
				workDao.saveWork(new JSONObject(new Gson().toJson(mTemplateDetail)),
						mTemplate, time);
				PageUtil.changePageList(mTemplateDetail.getDetail().getPageList(), mUrls);
				String templatedetail = GsonUtils.getInstance().getGsonbyExpose(mTemplateDetail.getDetail());
				cartDao.saveCart( templatedetail,
						mTemplate, time);
				
			} catch (Exception e) {
				Log.i("savecart_e",e.getMessage());
				Toast.makeText(GoodsCalendaryDIYActivity.this,
						"保存出错" + e.getMessage(), Toast.LENGTH_LONG)
						.show();
				// The order cannot go on without its cart: the screen stays open, with its work, to
				// submit again.
				mPopup.dismiss();
				return;
			}
			// The pre-rendered page folder is renamed with workDao.getLastID() as a suffix.
			FileUtils.renameFile(Constant.GOODS_PREBITMAP_ROUTE, Constant.GOODS_PREBITMAP_ROUTE+workDao.getLastID());
		}else{
			// For a saved work, the work is updated and its time is used to find its cart entry:
			// an empty or null detail means none exists, so a new entry is saved, otherwise it is
			// updated.
			workDao.updateWork(new Gson().toJson(mTemplateDetail), getImagePath(),workid+"");
			String time = workDao.getTime(workid+"");
			String detailOld = cartDao.getDetail(time);
			if ("".equals(detailOld) || detailOld == null) {
				try {
					PageUtil.changePageList(mTemplateDetail.getDetail().getPageList(), mUrls);
					String templatedetail = GsonUtils.getInstance().getGsonbyExpose(mTemplateDetail.getDetail());
					cartDao.saveCart( templatedetail, mTemplate, time);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				PageUtil.changePageList(mTemplateDetail.getDetail().getPageList(), mUrls);
				String templatedetail = GsonUtils.getInstance().getGsonbyExpose(mTemplateDetail.getDetail());
				cartDao.updateCart(templatedetail,mTemplate.getImage(),time);
			}
			
		}
		Intent intent = new Intent();
		bundle.putBoolean("isCalendar", true);
		intent.setClass(this, OrderCommitSave.class);
		intent.putExtras(bundle);
		startActivity(intent);

		Log.i("onDestroy", "cart");
		// After the order screen is requested, the static update callback is cleared and the
		// process ends.
		UploadMemberPictureService.setUpdateCount(null);
		Process.killProcess(Process.myPid());
	}

	/**
	 * Collects, in page then item order, each visible advancedImageMask that is not in its default
	 * state and whose file exists. changePageList pairs URLs with items by this same order. An
	 * exception leaves whatever was collected so far.
	 */
	private void getUploadImagePaths() {

		if (UploadPaths == null) {
			UploadPaths = new ArrayList<String>();
		} else {
			UploadPaths.clear();
		}
		try {
			List<Page> pageList = mTemplateDetail.getDetail().getPageList();

			for (int i = 0; i < pageList.size(); i++) {

				List<Item> itemList = pageList.get(i).getContent().getItemList();

				for (int j = 0; j < itemList.size(); j++) {

					Media media = itemList.get(j).getMedia();

					if (itemList.get(j).isVisible()
							&& media.getMediaType()
									.equals("advancedImageMask")) {
						if( !media.isDefaultState() && new File(media.getMaskSource()).exists())
							UploadPaths.add(media.getMaskSource());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first visible, edited mask path and stores it as the template image; returns
	 * null when no photo was changed or an exception occurs.
	 */
	private String getImagePath() {

		try {

			List<Page> pageList = mTemplateDetail.getDetail().getPageList();

			for (int i = 0; i < pageList.size(); i++) {

				List<Item> itemList = pageList.get(i).getContent()
						.getItemList();

				for (int j = 0; j < itemList.size(); j++) {
					Item item = itemList.get(j);
					Media media = item.getMedia();

					if (item.isVisible()
							&& media.getMediaType()
									.equals("advancedImageMask")) {
						if (!media.isDefaultState()) {
							String url = media.getMaskSource();
							mTemplate.setImage(url);
							return url;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces edited local photo paths with uploaded URLs in collection order. The urlIndex check
	 * stops when URLs run out: with 3 edited items and 2 URLs, the third keeps its local path.
	 */
	private void changePageList(List<String> urls) {
		List<Page> pageList = mTemplateDetail.getDetail().getPageList();
		int urlIndex = 0;
		for (int i = 0; i < pageList.size(); i++) {

			List<Item> itemList = pageList.get(i).getContent().getItemList();

			for (int j = 0; j < itemList.size(); j++) {

				Media media = itemList.get(j).getMedia();

				if (itemList.get(j).isVisible()
						&& media.getMediaType().equals("advancedImageMask")) {

					if (!media.isDefaultState()
							&& new File(media.getMaskSource()).exists() && urlIndex < urls.size()) {
						media.setMaskSource(urls.get(urlIndex));
						urlIndex++;
					}

				}
			}
		}
	}

	/**
	 * Setting mDialog to null makes mHandler and the page-render callback ignore late results. The
	 * static upload state is reset, and the service is stopped only if it reports running.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mDialog.dismiss();
		mDialog = null;
		UploadImageService.mPosition = 1;
		UploadImageService.setUploadLisener(null);
		if (UploadImageService.isRunning) {
			UploadImageService.isRunning = false;
			stopService(new Intent(this, UploadImageService.class));
		}
	}
	/**
	 * Back closes the month picker first; without a picked month no template is loaded.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&pvTime.isShowing()) {
			pvTime.dismiss();	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 上传到服务器
	 */
	
	public void uploadImage() {
		getUploadImagePaths(); // 获取需要上传的图片的本地路径
		Intent uintent = new Intent(this, UploadImageService.class);
		uintent.putStringArrayListExtra("imagepath", UploadPaths);
		startService(uintent);
	}
}
