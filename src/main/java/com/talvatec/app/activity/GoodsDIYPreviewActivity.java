/*
 * Previews a DIY goods design as two-page spreads in a page-curl view and then saves it to the
 * cart or to a stored work. The design JSON comes from a server request, from the intent after the
 * edit screen, or from WorkDao, and reaches mHandler as message 0 (a failed request sends 1),
 * which parses it, trims pages for the chosen specification and starts LoadDIYImageService. On a
 * download broadcast, MsgReceiver fills empty photo slots, measures page 0, builds the curl view
 * and renders every page into mMemoryCache on a background thread, and message 7 then attaches the
 * view. PageBitmapProvider cuts each cached page bitmap into left and right halves. Submitting
 * starts photo uploads and waits through an UpdateCount callback until each filled slot has a
 * stored upload name. It then rewrites maskSource and printLocation in detail, writes the cart row
 * and opens OrderCommitSave.
 */
package com.talvatec.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.jameschen.trunPage.view.CurlView;
import com.jameschen.trunPage.view.CurlView.Move_UP;
import com.talvatec.app.db.CartDao;
import com.talvatec.app.db.WorkDao;
import com.talvatec.app.pojo.SimplePhoto;
import com.talvatec.app.pojo.Specification;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.service.LoadDIYImageService;
import com.talvatec.app.service.UploadMemberPictureService;
import com.talvatec.app.service.UploadMemberPictureService.UpdateCount;
import com.talvatec.app.util.AsynImageLoader;
import com.talvatec.app.util.DIYPageUtil;
import com.talvatec.app.util.OkHttpUtil;
import com.talvatec.app.util.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler, the receiver, the click listeners and the bitmap providers all read and write the
 * same fields, so detail, currentPage, pageNum and the dialogs carry state from one step to the
 * next. The rendering thread also writes bm, the same field the providers use.
 */
@SuppressLint("NewApi")
public class GoodsDIYPreviewActivity extends Activity{

	/**
	 * Created on the main looper in installBusiness, which onCreate calls before any branch sends
	 * message 0, so the branches can post to it straight away.
	 */
	private Handler mHandler = null;
	/**
	 * Load dialog, created by every onCreate branch; the submit click later reuses it with a new
	 * message, so it must already exist when that button is pressed.
	 */
	public ProgressDialog mDialog = null;//加载数据窗口
	/**
	 * Rendering dialog, created by showDialog from MsgReceiver and dismissed by message 7.
	 */
	public ProgressDialog mmDialog = null;//加载数据窗口
	/**
	 *  图片加载
	 */
	private String goodsid = null;
	/**
	 * Design JSON: pageList, then each page's content.itemList, then elements with visible,
	 * location, media and printLocation. autofill, PageListReplace, getCartString and changeDetail
	 * change it in place.
	 */
	private JSONObject detail = null;
	CurlView mCurlView;
	/**
	 * Zero-based page index. Both bitmap providers set it on every request, so it follows the last
	 * page fetched; the edit button passes it on as num.
	 */
	private int currentPage = 0; //当前显示页码
	private int sondPage = 0; //子页
	/**
	 * Set from the pageList length in initParams; the providers report pageNum*2 halves.
	 */
	private int pageNum; //总页数
	/**
	 * 0 for a new design built from a template and specification; any other value for a saved
	 * work.
	 */
	private int twflag =0;
	private String workid ="";
	Bitmap bm;
	Bitmap bt;
	Specification specifcation;
	private Template template;
	private WorkDao workDao; //工作数据库
	private CartDao cartDao; //购物车数据库
	private MsgReceiver msgReceiver;
	private RelativeLayout root =null;
	private List<Bitmap> previewList = new ArrayList<Bitmap>();

	/**
	 * Photo paths from the picker, used by autofill in order; the saved-work branches start it
	 * empty.
	 */
	private List imagepathlist;

	Button preview_edit_button;   
	Button preview_submit_button;
	ImageButton preview_return_button;

	List<RelativeLayout> rootlist = new ArrayList<RelativeLayout>();
	/**
	 * Replaced in onCreate by a random folder under the app cache directory, which is then handed
	 * to the edit screen.
	 */
	private String storeDir = "/sdcard/com.36588.app/";
	/**
	 * Twice the measured size of page 0, so the curl view fits two halves side by side.
	 */
	private int previewPageWidth = 0;
	private int previewPageHeight = 0;

	private int[] mBitmapIds = {R.drawable.p0, R.drawable.p1, R.drawable.p2,R.drawable.p3,R.drawable.p4};
	/**
	 * Page the curl view opens at once message 7 arrives; set from num when coming back.
	 */
	int index;
	int num;
	/**
	 * 3 when the screen is opened again with an already filled detail; autofill is skipped then.
	 */
	int edit;
	RelativeLayout temp_main_layout_root;
	private Boolean start = false;
	/**
	 * Rebuilt by each changeUIofImage call; the last page built is the one left here.
	 */
	RelativeLayout diyroot;
	/**
	 * Container for a page's design area; its position, taken from the non-background shape, is
	 * the origin for image offsets.
	 */
	RelativeLayout disignArea = null;

	/**
	 * 	复杂图片加载显示
	 */
	ImageView jpgView;
	/**
	 * Running count of advancedImageMask elements built, passed into each SimplePhoto; it is
	 * incremented and never reset, so it keeps growing across pages and rebuilds.
	 */
	private int currentAMedia;
	SimplePhoto simplePhoto;
	Bitmap b;


	Bitmap bitmap;
	Canvas canvas;
	private TextView preview_title_button;
	PopupWindow popupWindow = null;
	View contView;
	/**
	 * Upload progress callback, created once on the first submit that must wait and reused
	 * afterwards.
	 */
	UploadMemberPictureService.UpdateCount updateCount = null ;
	AsynImageLoader imageLoader = new AsynImageLoader();

	ImageView imageView1;
	File f;
	RelativeLayout dispalyArea = null;

	private LoadDIYImageService msgService;
	private LinearLayout seekBarList;
	ArrayList<? extends Parcelable> unUploadlist1 = null;
	public ArrayList<String> unUploadlist;
	private TextView print_print_count;
	/**
	 * With maxWidth and options, sent to the upload service as screenH, screenW and options.
	 */
	private  int maxHeight = 1800;
	private int options = 90;
	private int maxWidth = 1200;
	/**
	 * Scale between JSON coordinates and screen pixels, recomputed for each page by
	 * load_dispalyArea; every location value is divided by it.
	 */
	private double zoomrate;

	/**
	 * Keys are page indexes as strings ("0", "1", ...); values are whole-page bitmaps, sized in
	 * kilobytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private LinearLayout preview_top_area;

	/**
	 * Puts only when the key is absent, so an existing page bitmap is not replaced.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Session hooks of the analytics agent, paired with onPause.
		MobclickAgent.onResume(this);	
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}


	/**
	 * Builds page 0 only to measure it, then reads the page count. It needs detail set, and it
	 * sets zoomrate as a side effect. If page 0 fails to build, load_dispalyArea returns null, the
	 * width read below throws, and MsgReceiver's catch finishes the activity.
	 */
	private void initParams(){


		RelativeLayout load_dispalyArea =   load_dispalyArea(0);
		LinearLayout linl=new LinearLayout(this);
		linl.setOrientation(LinearLayout.HORIZONTAL);
		linl.addView(load_dispalyArea);



		if(load_dispalyArea != null){
			linl.measure(MeasureSpec.makeMeasureSpec(0,600), MeasureSpec.makeMeasureSpec(0, 400));
		}
		if(load_dispalyArea != null){
			load_dispalyArea.measure(MeasureSpec.makeMeasureSpec(0,600), MeasureSpec.makeMeasureSpec(0, 400)); 
		}

		// Two halves per spread: a page measured at 300 by 400 gives a 600 by 800 curl view.
		previewPageWidth = load_dispalyArea.getMeasuredWidth()*2;
		previewPageHeight = load_dispalyArea.getMeasuredHeight()*2 ;
		Log.i("previewPageWidth", previewPageWidth+"....."+previewPageHeight);
		try {

			// On a JSON error pageNum keeps its earlier value, which is 0 on the first pass.
			pageNum = detail.getJSONArray("pageList").length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives picked photos to empty slots in page and item order: each visible advancedImageMask
	 * still in defaultState gets the next path, with its offsets and zoom reset. When the paths
	 * run out, get throws, and the break leaves only the current page's item loop. Each later page
	 * then throws again at its first empty slot. Example: two paths and empty slots at page 0
	 * items 1 and 3 and page 1 item 0 fill the two page 0 slots and leave page 1 empty.
	 */
	private void autofill(){
		for(int k = 0;k<imagepathlist.size();k++){
			Log.i("autofill_haha",""+imagepathlist.get(k));
		}

		try {

			JSONArray pageList = detail.getJSONArray("pageList");
			int imageLocationFlag = 0;
			for (int i=0;i<pageList.length() ;i++ ) {
				Log.i("autofill", "页码"+i);
				JSONObject page = pageList.getJSONObject(i);
				JSONArray itemList =  page.getJSONObject("content").getJSONArray("itemList");

				for(int j =0;j < itemList.length();j++){
					Log.i("autofill", "元素"+j);

					JSONObject element = itemList.getJSONObject(j);
					JSONObject media = element.getJSONObject("media");

					if(element.getBoolean("visible")){
						if (element.getJSONObject("media").getString("mediaType").equals("advancedImageMask")){
							if(media.getBoolean("defaultState")){
								try{

									Log.i("autofill。。。。。。。。。。", ""+imagepathlist.get(imageLocationFlag));

									// The chained lookup reaches the same object as media, so
									// these puts change detail itself; the JSON keys it writes are
									// maskSource, defaultState, imgX, imgY and zoom.
									detail.getJSONArray("pageList").getJSONObject(i).getJSONObject("content").getJSONArray("itemList").getJSONObject(j).getJSONObject("media").put("maskSource",imagepathlist.get(imageLocationFlag));
									detail.getJSONArray("pageList").getJSONObject(i).getJSONObject("content").getJSONArray("itemList").getJSONObject(j).getJSONObject("media").put("defaultState", false).put("imgX", 0).put("imgY", 0).put("zoom",0);
									imageLocationFlag++ ;
								}catch(Exception e){
									break;
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("autofill", e.getMessage());
		}

	}
	/**
	 * The order of steps matters: the cache exists before any page is rendered, and
	 * installBusiness creates the handler and DAOs that the branches below use. There are four
	 * branches. A new design with twflag 0 and edit not 3 is fetched from the server. Twflag 0
	 * with edit 3 and a saved work with edit 3 read detail from the bundle. Any other saved work
	 * is loaded from WorkDao. Any exception is only logged, and the activity stays open.
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.goods_diy_preview);
			// Heap limit in kilobytes, one eighth of it for the cache: a 256 MB heap gives 262144
			// KB and a 32768 KB cache.
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			int cacheSize = maxMemory / 8;
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Reported in kilobytes to match the unit of cacheSize.
					return bitmap.getByteCount() / 1024;
				}
			};
			preview_top_area = (LinearLayout) findViewById(R.id.preview_top_area);

			// A new random folder on each creation, so storeDir is never shared between two visits
			// to this screen.
			storeDir = getApplicationContext().getCacheDir().getPath()+"/"+UUID.randomUUID().toString();

			f = new File(storeDir); //如果不存在图片文件夹则创建
			if (!f.exists())
				f.mkdirs();

			installBusiness();
			addButtonListener();

			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// getExtras is used without a null check, so the intent must carry a bundle; without
			// one this line throws and onCreate's catch swallows it.
			twflag = bundle.getInt("twflag");
			edit = bundle.getInt("edit");
			Log.i("twflag b",edit+"");
			if (twflag == 0 && edit !=3) {
				template = (Template) bundle.getSerializable("template");
				specifcation = (Specification) bundle.getSerializable(
						"specifcation");
				// Type 2 is set on the template in every branch before it is passed on.
				template.setType(2);
				/*
				 * 
				 * 获取所有可变图
				 */
				imagepathlist = bundle.getParcelableArrayList("imagepath");

				goodsid = template.getDgid()+"";
				loadGoodsDetailDB();
			} else if(edit == 3 && twflag == 0){
				Log.i("twflag",""+twflag+"fanhui");
				template = (Template) bundle.getSerializable("template");
				specifcation = (Specification) bundle.getSerializable(
						"specifcation");
				template.setType(2);
				/*
				 * 
				 * 获取所有可变图
				 */
				imagepathlist = bundle.getParcelableArrayList("imagepath");

				goodsid = template.getDgid()+"";
				num = bundle.getInt("num");
				// num is the page the edit screen came back from; message 7 opens the curl view
				// there.
				currentPage =  num;
				index = num;
				Message msg = new Message();
				msg.what = 0;
				mDialog = new ProgressDialog(this); // 进度框
				mDialog.setCancelable(false); // 进度条禁止返回取消
				mDialog.setMessage("加载商品信息中，请稍候...");
				mDialog.show();
				String s = bundle.getString("detail");

				// Wraps the bundled detail in the same result and detail envelope that the server
				// reply has, so message 0 parses both alike.
				String jsonStr = "{\"result\":\"ok\",\"detail\":"+s+"}";
				JSONObject result = new JSONObject(jsonStr);
				msg.obj = result ;
				mHandler.sendMessage(msg);
			} else if (edit == 3){
				workid = bundle.getString("workid");
				template = (Template) bundle.getSerializable("template");
				template.setType(2);
				/*
				 * 
				 * 获取所有可变图
				 */
				imagepathlist = new ArrayList();

				goodsid = template.getDgid()+"";

				Log.i("hahahaha", goodsid+"...."+template.getNeedspic());

				num = bundle.getInt("num");
				currentPage =  num;
				index = num;
				Message msg = new Message();
				msg.what = 0;
				mDialog = new ProgressDialog(this); // 进度框
				mDialog.setCancelable(false); // 进度条禁止返回取消
				mDialog.setMessage("加载商品信息中，请稍候...");
				mDialog.show();
				String s = bundle.getString("detail");

				String jsonStr = "{\"result\":\"ok\",\"detail\":"+s+"}";
				JSONObject result = new JSONObject(jsonStr);
				msg.obj = result ;
				mHandler.sendMessage(msg);
			} else {
				// For a saved work opened from a list, the goodsid extra is used as the work id in
				// WorkDao.
				workid = bundle.getString("goodsid");
				template =  workDao.getTemplateByID(workid);
				template.setType(2);
				/*
				 * 
				 * 获取所有可变图
				 */
				imagepathlist = new ArrayList();

				goodsid = template.getDgid()+"";
				Log.i("hahahaha", goodsid+"...."+template.getNeedspic());
				Message msg = new Message();
				msg.what = 0;
				mDialog = new ProgressDialog(this); // 进度框
				mDialog.setCancelable(false); // 进度条禁止返回取消
				mDialog.setMessage("加载商品信息中，请稍候...");
				mDialog.show();
				// The handler calls toString on this object and parses it as JSON, so it must read
				// as an object with result and detail keys.
				msg.obj = workDao.getWorkByID(workid);
				mHandler.sendMessage(msg);
			}
			getWH();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Back is swallowed while a popup shows. Otherwise it opens MainActivity on tab 0 and
	 * finishes, and the key event still goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if (popupWindow != null && popupWindow.isShowing()){
				return true;
			}else{
				Intent i = new Intent(this,MainActivity.class);
				Bundle b = new Bundle();
				b.putInt("defaultViewIndex", 0);
				i.putExtras(b);
				startActivity(i);
				this.finish();
			}
		}
		return super.onKeyDown(keyCode,event);
	}

	/**
	 * First-run guide that covers the screen; the edit button only gives showAtLocation a window
	 * to attach to.
	 */
	private void showPopWindow(){

		View contView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wolcom_preview, null);
		if(contView != null){
			popupWindow = new PopupWindow(contView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);

			ImageView i_known = (ImageView) contView.findViewById(R.id.i_known);
			i_known.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if(popupWindow != null){
						popupWindow.dismiss();
					}

				}
			});
		}

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_pupopwindow) );  
		popupWindow.showAtLocation(preview_edit_button,
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Message codes: 0 carries detail JSON, 1 is a network error, 7 means rendering is done, and 2
	 * and 3 only log or do nothing. Every message first dismisses mDialog, including the message 3
	 * sent each time a page is built.
	 */
	private void installBusiness() {
		workDao = new WorkDao(this);
		cartDao = new CartDao(this);
		// 启动图片接收器
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sjky.download");
		registerReceiver(msgReceiver, intentFilter);
		preview_title_button = (TextView) findViewById(R.id.preview_title_button);
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					Toast.makeText(GoodsDIYPreviewActivity.this, "网络连接错误",
							Toast.LENGTH_SHORT).show();
					break;
				case 0:
					String res = msg.obj.toString();
					Log.i("detail", res);
					// The flag is stored after the first display, so the guide appears once per
					// install.
					boolean  preview  =(Boolean) SPUtils.get(GoodsDIYPreviewActivity.this, "preview", false);

					if(!preview){
						showPopWindow();			
						SPUtils.put(GoodsDIYPreviewActivity.this, "preview", true);			
					}
					try {


						JSONObject data = new JSONObject(res);
						// A result of "error" stops here; the guide may already be showing.
						if ("error".equals(data.get("result"))) {
							Toast.makeText(GoodsDIYPreviewActivity.this, "加载出错，请联系客服",
									Toast.LENGTH_SHORT).show();
							break;
						} else {
							detail = data.getJSONObject("detail");
							detail.put("mobileapp", true);

							// Cloth designs stop here, so no service starts and no preview is
							// built.
							if("cloth".equals(detail.getString("diyType"))){
								Toast.makeText(GoodsDIYPreviewActivity.this, "不支持此类型的DIY",
										Toast.LENGTH_SHORT).show();
								break;				
							}

							try {
								Intent intent = new Intent(
										GoodsDIYPreviewActivity.this,LoadDIYImageService.class);
								Bundle bundle = new Bundle();
								bundle.putInt("twflag",twflag);
								// Only a new design is trimmed to its specification; saved works
								// keep every page.
								if(twflag == 0){
									PageListReplace(detail.getJSONArray("pageList"));		
								}
								Log.i("twflagsxiaz", twflag+"");
								// The service gets the page list as a string, after any trimming.
								bundle.putString("pageList", detail.getJSONArray("pageList").toString());
								intent.putExtras(bundle);
								startService(intent);
							} catch (Exception e) {
								Log.i("sjky_info_log", "1:"+e.getMessage());
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.i("currentPage", "..."+currentPage+"..."+edit);
					// The title is refreshed only if a curl view already exists from an earlier
					// broadcast.
					if (edit == 3) {
						if (mCurlView != null) {
							changTitle(currentPage);
						}
					}
					break;
				case 2:
					Log.i("加载所有界面", "complate");
					break;
				case 3:
					break;
				case 7:
					mmDialog.dismiss();
					Log.i("currentPage", index+"");
					/*
					 * 得到添加画布
					 */
					temp_main_layout_root.addView(mCurlView);
					// Two halves per page and an odd index: returning to page 2 opens at index 5.
					mCurlView.setCurrentIndex((index*2) + 1);
					break;
				}
			}
		};


	}

	/**
	 * The message depends on edit: the saving text when edit is 3, the making text otherwise.
	 */
	public void showDialog(){
		mmDialog = new ProgressDialog(this);
		mmDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mmDialog.setIndeterminate(false);
		mmDialog.setCancelable(false);
		if(edit == 3){
			mmDialog.setMessage("保存中，请稍候...");
		}else{
			mmDialog.setMessage("制作中，请稍候...");		
		}
		mmDialog.show();
	}

	/**
	 * Needs showDialog to have run first, because mmDialog starts out null.
	 */
	public void dissmesDialog(){
		mmDialog.dismiss();
	}

	/**
	 * Keeps only the first specification.getPage() pages. With getPage 4 and six pages, pages 0 to
	 * 3 stay. With getPage 0 the list is empty. A value out of range keeps every page. A page that
	 * fails to parse is left out.
	 */
	private void PageListReplace(JSONArray jsonArray) {
		JSONArray json = new JSONArray();
		for (int i = 0; i < jsonArray.length(); i++) {
			if(specifcation.getPage()== i){
				Log.i("specifcation", specifcation.getPage()+"....");
				break;
			}
			try {
				JSONObject jo = jsonArray.getJSONObject(i);
				json.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			detail.put("pageList", json);
			Log.i("res", "eeeee"+detail.getJSONArray("pageList").toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void addButtonListener() {

		preview_edit_button = (Button) findViewById(R.id.preview_edit_button);
		preview_submit_button = (Button) findViewById(R.id.preview_submit_button);
		preview_return_button = (ImageButton) findViewById(R.id.preview_return_button);

		// Hands the whole current state to the edit screen. The specification is sent only for a
		// new design, because saved works have none.
		preview_edit_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				Intent mIntent = new Intent(GoodsDIYPreviewActivity.this,
						GoodsDIYEditActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("detail", detail.toString());
				bundle.putInt("num", currentPage);
				bundle.putString("storesrc", storeDir);
				bundle.putString("workid", workid);
				bundle.putInt("twflag", twflag);
				if (twflag == 0) {
					bundle.putSerializable("specifcation", specifcation);
				}
				bundle.putSerializable("template", template);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
				finish();
				// Runs after finish so the page bitmaps are released while the activity ends.
				if(mMemoryCache.size() > 0){
					mMemoryCache.evictAll();
				}
				Log.i("detail.toString()", detail.toString());




			}
		});
		// Stores the goods and specification names for later screens; a new design takes the
		// specification name, a saved work takes the template's.
		preview_submit_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				/*
				 * 保存当前工作数据
				 */
				SPUtils.put(GoodsDIYPreviewActivity.this, "goodsName", template.getGoodsname()+"");
				if (twflag == 0) {	
					SPUtils.put(GoodsDIYPreviewActivity.this, "guigeName", specifcation.getName()+"");	
					Log.i("goodsnames",template.getGoodsname()+"................."+specifcation.getName());					
				} else if(twflag !=0) {
					SPUtils.put(GoodsDIYPreviewActivity.this, "guigeName", template.getGgname()+"");
					Log.i("goodsnames",template.getGoodsname()+"................."+template.getGgname());
				}

				mDialog.setMessage("保存中");
				mDialog.show();
				// max counts filled slots; count counts those already holding an upload name in
				// SPUtils.
				final int max = getUploadMax(false);
				int count = getUploadMax(true);
				Log.i("max", max+"..."+count);
				Log.i("twflag保存",twflag+"");
				// Starts the upload service for sources with no stored name.
				setUploadImage();
				// A saved work whose photos all have an upload name goes to the cart at once;
				// with photos still uploading it waits, as a new design does.
				if(twflag != 0 && count >= max){
					SPUtils.put(GoodsDIYPreviewActivity.this, "updatecount", 0);
					subCart();
				}else{
					// Goes straight to the cart when every filled slot's photo has a stored upload
					// name; otherwise it waits for the upload callback.
					if (count >= max) {		
						SPUtils.put(GoodsDIYPreviewActivity.this, "updatecount", 0);		
						subCart();					
					} else {
						// Progress popup built fresh on each submit that has to wait for uploads.
						contView = LayoutInflater.from(GoodsDIYPreviewActivity.this).inflate(
								R.layout.ordersetactivity_popo, null);
						if(contView != null){
							popupWindow = new PopupWindow(contView,
									LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
						}
						popupWindow.setTouchable(true);
						print_print_count = (TextView) contView.findViewById(R.id.print_print_count);
						popupWindow.setOutsideTouchable(false);
						popupWindow.setFocusable(false);
						popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_pupopwindow) );  
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						print_print_count.setText("共有"+max+"张照片"+"\n正在上传照片...");
						if(contView != null){
							popupWindow.showAtLocation(contView,
									Gravity.CENTER, 0, 0);
						}


						// The argument i is ignored. Progress is counted again from SPUtils, and
						// the work is posted to the main looper whatever thread calls it. With max
						// 5 and count 3 the text reports photo 3 of 5; count is capped at max in
						// the text.
						if(updateCount == null){
							updateCount = new UpdateCount() {	
								@Override
								public void getCount(int i) {
									mHandler.post(new Runnable() {			
										@Override
										public void run() {
											int count = getUploadMax(true);
											if(count >= max){
												print_print_count.setText("共有"+max+"张照片"+"\n正在上传第"+max+"张照片...");
											}else{
												print_print_count.setText("共有"+max+"张照片"+"\n正在上传第"+count+"张照片...");
											}
											if(count >= max){
												SPUtils.put(GoodsDIYPreviewActivity.this, "updatecount", 0);	

												if(popupWindow != null && popupWindow.isShowing()){
													popupWindow.dismiss();
												}
												subCart();		
											}
										}
									});							
								}
							};					
						}				
						UploadMemberPictureService.setUpdateCount(updateCount);			
						// Checks once more after registering, for uploads whose names were stored
						// before the callback was set.
						int recount = getUploadMax(true);
						Log.i("count1", recount+">>>"+max);
						if(recount >= max){
							SPUtils.put(GoodsDIYPreviewActivity.this, "updatecount", 0);	
							popupWindow.dismiss();
							subCart();							
						}
					}										
				}				
			}
		});

		preview_return_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("onDestroy", "preview_return_button");
				Intent intent = new Intent(GoodsDIYPreviewActivity.this,MainActivity.class);
				Bundle b = new Bundle();
				b.putInt("defaultViewIndex", 0);
				intent.putExtras(b);
				startActivity(intent);
				finish();

			}
		});
	}


	/**
	 * Empties the cart, so the cart holds only this design, and sets the template image through
	 * getImagePath. The bundle takes detail and the image before getCartString rewrites them, so
	 * the order screen gets source paths, while the cart row gets upload names.
	 */
	private void subCart(){
		cartDao.clearCart();
		Bundle bundle = new Bundle();
		Log.i("twflagsubCart",twflag+"");
		String time = System.currentTimeMillis()+"";
		getImagePath();
		bundle.putString("type", "0");
		bundle.putString("detail", detail.toString());
		bundle.putSerializable("templates", template);
		bundle.putString("time", time);
		bundle.putString("image", template.getImage());

		// New design: the cart row is keyed by the current time in milliseconds.
		if (twflag == 0) {
			try {
				Log.i("savework", detail.toString());
				Boolean start = getCartString();
				if(!start){
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
					return;
				}
				Log.i("savecart", detail.toString());
				cartDao.saveCart(detail, template, time);
			} catch (Exception e) {
				Log.i("savecart_e", e.getMessage());
				Toast.makeText(this, "保存出错" + e.getMessage(), Toast.LENGTH_LONG)
				.show();
			}
		} else {
			/*
			 * 
			 * UPDATE
			 * */
			workDao.updateWork(detail.toString(),getImagePath(), workid);
			// The cart row of a saved work is keyed by the work's stored time, so a repeat submit
			// finds its old row.
			time = workDao.getTime(workid);
			/**
			 *判断购物车中是否有此信息
			 * */
			String detailOld = cartDao.getDetail(time);
			Boolean start = getCartString();
			if(!start){
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				return;
			}


			// A missing or empty old detail means a new cart row; otherwise the existing row is
			// updated in place.
			if(
					"".equals(detailOld)
					|| detailOld== null
					){
				Log.i("detailOld",time+"timeold"+detailOld+"..."+detail.toString()+"template:"+template);
				cartDao.saveCart(detail,  template, time);
			}else{
				cartDao
				.updateCart(
						detail
						.toString(),
						template
						.getImage(), time);
				Log.i("detailOld1",time+"timeold"+detail.toString());

			}

		}
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}

		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}

		Intent intent = new Intent();
		intent.setClass(GoodsDIYPreviewActivity.this,
				OrderCommitSave.class);
		intent.putExtras(bundle);
		startActivity(intent);
		Log.i("onDestroy", "cart");
		// Clears the callback before the process ends, so no later upload updates this screen.
		UploadMemberPictureService.setUpdateCount(null);


		finish();
		// Kills the whole app process right after the order screen is started, so nothing in this
		// process runs past this line.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * Shows a one-based page number: num 0 of six pages reads "1/6". A num outside the list throws
	 * at the first line and leaves the title as it was.
	 */
	private void changTitle(int num) {
		try {
			JSONObject page = detail.getJSONArray("pageList").getJSONObject(num);

			String pagetitle = "共 "+detail.getJSONArray("pageList").length() +" P";
			preview_title_button.setText(pagetitle);
			preview_title_button.setText(
					(num+1) + "/" +
							detail.getJSONArray("pageList").length());
			preview_title_button.invalidate();
		} catch (Exception e) {
			Log.i("====load======", num+"==========="+e.getMessage());
			e.printStackTrace();
		}



	}

	/**
	 * Fetches the design on a new thread and hands the reply to the handler as message 0, or as
	 * message 1 on any failure; either message dismisses the dialog shown here.
	 */
	public void loadGoodsDetailDB() {
		mDialog = new ProgressDialog(GoodsDIYPreviewActivity.this); // 进度框
		mDialog.setCancelable(false); // 进度条禁止返回取消
		mDialog.setMessage("加载商品信息中，请稍候...");
		mDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String res = OkHttpUtil
							.getStringFromServer(
									"http://www.shop.example/mobile/get_diy_detail.do?designergoodsId="
									+ goodsid);
					Message msg = new Message();
					msg.what = 0;
					Log.i("res_moban", res);
					msg.obj = res;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "网络错误";
					mHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Builds the view tree of one page and returns null if anything fails. zoomrate is the page's
	 * displayHeight over the screen height, times 2.5. With displayHeight 1600 on a 1280 pixel
	 * screen it is 3.125, so a diyDisplayWidth of 2000 becomes 640 pixels.
	 */
	private RelativeLayout load_dispalyArea(int num){
		RelativeLayout layout = null;
		try {
			Log.i("====load======", num+"===========");
			Message msg = new Message();
			msg.what = 3;
			msg.obj = num;
			// Message 3 does nothing itself, but its arrival dismisses mDialog.
			mHandler.sendMessage(msg);

			int clientheight = getWindowManager().getDefaultDisplay().getHeight();

			JSONObject page = detail.getJSONArray("pageList").getJSONObject(num);
			zoomrate = page.getDouble("displayHeight") / clientheight*2.5;

			double pageWidth = page.getDouble("workAreaWidth");//工作区域宽高
			double pageHeight = page.getDouble("workAreaHeight");
			layout = changeUIofImage(
					num,
					page.getJSONObject("content").getJSONArray("itemList"),
					(int) (page.getDouble("diyDisplayWidth") /zoomrate),
					(int) (page.getDouble("diyDisplayHeight") /zoomrate),
					pageWidth,pageHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}
	/**
	 * 改变Image的界面
	 * 
	 * @param itemList
	 */
	private RelativeLayout changeUIofImage(int num,JSONArray itemList,
			int displayWidth, int displayHeight,double pageWidth,double pageHeight) {
		// Walks the items in list order. A non-background shape sizes and places the design area
		// and records its origin. Background images fill the design area. Plain images and
		// advancedImageMask slots go inside it at offsets from that origin. Mask-enabled images
		// become overlays on the root. An element that throws is skipped without a log. If no
		// non-background shape is listed, the design area is never added to the root.
		Log.i("Relativelayout_detile", "num"+num+"displayWidth"+displayWidth+
				"displayHeight"+displayHeight+"pageWidth"+pageWidth+"pageHeight"+pageHeight);

		diyroot  = new  RelativeLayout(this);
		diyroot.removeAllViews();

		diyroot.setBackgroundColor(Color.parseColor("#555555"));

		disignArea = new RelativeLayout(this);

		dispalyArea  = new RelativeLayout(this);
		/**
		 * Image AreaPosition
		 */
		double designAreax = 0;
		double designAreay = 0;
		for (int j = 0; j < itemList.length(); j++) {
			try {
				JSONObject element = itemList.getJSONObject(j);
				JSONObject location = element.getJSONObject("location");
				JSONObject media = element.getJSONObject("media");

				//				元素的位置信息
				int width = (int) (location.getInt("width") / zoomrate);
				int height = (int) (location.getInt("height") / zoomrate);
				int x = (int) (location.getInt("x") / zoomrate);
				int y = (int) (location.getInt("y") / zoomrate);
				int rotation = location.getInt("rotation");
				//				元件是否显示
				if(element.getBoolean("visible")){
					//					处理形状
					if (media.getString("mediaType").equals("shape")) {	
						if(!media.getBoolean("isBG")){
							LayoutParams param = new LayoutParams(width, height);//			
							disignArea.setLayoutParams(param);
							// Later items subtract this origin, so the shape must come before them
							// in the list; items listed earlier are offset from 0.
							designAreax = x;
							designAreay = y; 
							disignArea.setX(x);
							disignArea.setY(y);
							diyroot.addView(disignArea);

						}
					}
					//						处理图片
					else if (media.getString("mediaType").equals("image")) {
						String imgPath = media.getString("imgPath");

						/*
						 * 得到文件夹路径
						 * */
						String desc = resolveCacheImagePath(imgPath);
						BitmapFactory.Options options = new BitmapFactory.Options();
						Log.i("ImagePath_Media", imgPath+"\n"+desc);
						options.inJustDecodeBounds = true;
						bm = BitmapFactory.decodeFile(desc, options);
						// Integer division gives the subsample factor. A 3000 by 2000 source on a
						// 254 by 180 page gives 11 and 11, so 11 is used, and a factor below 1
						// becomes 1. A page dimension below 1 truncates to 0 and throws here,
						// which skips the element.
						int w = options.outWidth
								/ (int) pageWidth;
						int h = options.outHeight
								/ (int) pageHeight;
						Log.i("bitmapsize_bt","123"+options.outWidth+".."+options.outHeight);
						int s = w > h ? w : h;

						options.inJustDecodeBounds = false;
						options.inPurgeable=true;
						options.inInputShareable=true;
						options.inSampleSize = s < 1 ? 1 : s;
						if (!element.getBoolean("maskEnable")) {
							//							BG
							if (media.getBoolean("isBG")){
								//								元素为背景
								if (!"".equals(media.get("imgPath"))) {
									Log.i("isBG_stail", desc);
									disignArea.setBackgroundDrawable(Drawable
											.createFromPath(desc));
								} else{

									Log.i("isBG_stail", "???"+desc);
									disignArea.setBackgroundColor(Color.WHITE);
								}
								//								拼图创建
							} else{
								jpgView = new ImageView(this);
								bm = BitmapFactory.decodeFile(desc,
										options);
								jpgView.setImageBitmap(bm);
								LayoutParams param = new LayoutParams(width,
										height);
								//							父view 偏移量
								double AreaOffsetx = x - designAreax;
								double AreaOffsety = y - designAreay;

								// The helper turns the offset into the view's x and y for a
								// rotated box; note that y offset goes before x offset.
								JSONObject result = DIYPageUtil.getCenterLocation(width, height, location.getDouble("rotation"), AreaOffsety,AreaOffsetx);
								jpgView.setLayoutParams(param);
								jpgView.setX(result.getInt("x"));
								jpgView.setY(result.getInt("y"));
								jpgView.setRotation(rotation);
								disignArea.addView(jpgView);
								bm = null;
								jpgView = null;
							}

							//							不可编辑背景
						}else {
							LayoutParams param = new LayoutParams(width,
									height);

							dispalyArea .setLayoutParams(param);
							dispalyArea.setBackgroundDrawable(Drawable
									.createFromPath(desc));
							//							画布是一直偏移为0

							dispalyArea.setX(x);
							dispalyArea.setY(y);
							diyroot.addView(dispalyArea);
							// A new overlay is made after each one is added, so the next
							// mask-enabled image gets its own container.
							dispalyArea = new RelativeLayout(this);

						}

					} else if (media.getString("mediaType").equals(
							"advancedImageMask")) {
						 
						// The larger of the two ratios is used: with pageWidth 254 and a width of
						// 500 screen pixels the first is 300*254/25.4/500 = 6.
						double factor = Math.max(300 * pageWidth / 25.4d / width, 300 * pageHeight / 25.4d / height);


						/**
						 * 
						 * 获取位置坐标信息(中心点)
						 */
						double AreaOffsetx = x - designAreax;
						double AreaOffsety = y - designAreay;
						JSONObject result = DIYPageUtil.getCenterLocation(width, height, rotation, AreaOffsety,AreaOffsetx);


						jpgView = new ImageView(this);						
						//						图片信息
						simplePhoto = new SimplePhoto(media,location,num,j,currentAMedia,factor);
						Log.i("media_type=advanced", media.toString());
						simplePhoto.setZoomrate(zoomrate);//				
						simplePhoto.setResult(result);
						/*
						 * 改变位置信息
						 */
						simplePhoto.setLocationcopy(location.toString());
						// Incremented after the SimplePhoto is made, so each slot gets the count
						// as it was before it.
						currentAMedia++;
						bt = simplePhoto.getComplateImage();//
						/*
						 * 设置图片
						 */
						jpgView.setImageBitmap(bt);
						LayoutParams param = new LayoutParams(width, height);
						jpgView.setLayoutParams(param);
						jpgView.setX(result.getInt("x"));
						jpgView.setY(result.getInt("y"));
						jpgView.setRotation(rotation);
						// The tag keeps the slot's SimplePhoto on its view.
						jpgView.setTag(simplePhoto);
						disignArea.addView(jpgView);
						jpgView =null;
						bt = null;
					}else {
						Log.i("sjky_info_log", "======other==========");

					}
				}

			} catch (Exception e) { 
			}
		}
		System.gc();
		return diyroot;

	}

	/**
	 * Resolves imgPath under the cache IMAGE folder and compares canonical paths. "a/b.jpg"
	 * passes, while "../x.jpg" resolves outside the folder and throws IOException, which makes the
	 * element be skipped. The path returned is the joined one, not the canonical one.
	 */
	private String resolveCacheImagePath(String imgPath) throws IOException {
		String baseDir = getApplicationContext().getCacheDir().getPath() + "/" + "IMAGE";
		String desc = baseDir + File.separator + imgPath;
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = new File(desc).getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("image path outside cache folder: " + imgPath);
		}
		return desc;
	}

	/**
	 * Sizes the view to its content with unspecified specs and returns its drawing cache.
	 */
	private Bitmap loadBitmap(View view){
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();

	}

	/**
	 * Switches the root to wrap_content so it measures to its children, clears any old cache and
	 * renders again; the result is also kept in the bitmap field. A null view, from a failed page,
	 * throws here.
	 */
	public Bitmap getBitmapFromView(View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);  
		view.destroyDrawingCache(); 
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true); 
		bitmap = view.getDrawingCache(true); 
		Log.i("bitmapsize_bitmap", bitmap.getRowBytes()*bitmap.getHeight()+ "bitmap.getHeight()" + bitmap.getHeight()+"bitmap.getWidth()" + bitmap.getWidth());
		return bitmap;
	}  

	/**
	 * Writes a JPEG at quality 20; true only when compress and flush finish without an
	 * IOException.
	 */
	private boolean savePic(Bitmap pBitmap, String strName) {   
		FileOutputStream fos = null;   
		try {   
			fos = new FileOutputStream(strName);   
			if (null != fos) 
			{   	  
				pBitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);     
				fos.flush(); 
				return true;   
			}   
		} catch (FileNotFoundException e) {   
			e.printStackTrace();   
		} catch (IOException e) {   
			e.printStackTrace();
		}finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;   
	}   

	/**
	 * Renders every page into mMemoryCache under its index as a string, the same keys
	 * PageBitmapProvider reads. Message 7 goes out after the last page, or when a page fails (the
	 * pages not drawn are drawn when turned to). With pageNum 0 it is never sent and mmDialog
	 * stays up.
	 */
	private void loadRaltiveLayoutofPage(){
		int i = 0;
		try {
			for (i = 0; i < pageNum; i++){

				// A page already in the cache is not built again.
				bm = mMemoryCache.get(i+"");
				if (bm == null) {
					// Runs on the rendering thread that MsgReceiver starts, so the views are built
					// off the main thread.
					bm = getBitmapFromView(load_dispalyArea(i));
					mMemoryCache.put(i+"", bm);
				}
				if (i == pageNum-1){
					Message msg = new Message();
					msg.what = 7;
					msg.obj = pageNum;
					mHandler.sendMessage(msg);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// The failure message has no obj; case 7 does not read it.
			mHandler.sendEmptyMessage(7);
		}

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}

		// Pairs with the registerReceiver in installBusiness.
		unregisterReceiver(msgReceiver);
	}

	/**
	 * Drops pending load messages and the handler; code that sends to mHandler afterwards needs it
	 * set again.
	 */
	public void releaseRes(){
		if (mHandler != null && mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		mHandler = null;

	}

	/**
	 * Sets up the curl view and the title, but the view goes into temp_main_layout_root only when
	 * message 7 arrives.
	 */
	private void loadPreviewMiddle(){


		mCurlView = new CurlView(this);
		LayoutParams param = new LayoutParams(previewPageWidth,previewPageHeight);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCurlView.setLayoutParams(param);	
		// PageBitmapProvider is the provider installed here.
		mCurlView.setBitmapProvider(new PageBitmapProvider());
		mCurlView .setBackgroundColor(Color.TRANSPARENT); 

		mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
		mCurlView.setEnableTouchPressure(true);	
		mCurlView.setMove_pu(new Move_UP(){
			@Override
			public void changePage() {


				// currentPage holds the page last fetched by the provider, so the title follows
				// the provider's most recent request.
				changTitle(currentPage);
				sondPage = currentPage;
				Log.i("getCurrentIndex", mCurlView.getCurrentIndex()+"");
			}
		});


		temp_main_layout_root = (RelativeLayout) findViewById(R.id.temp_main_layout_root);
		changTitle(currentPage);

	}

	@Override
	protected void onStart() {
		Log.i("starts", "Aonstart");
		super.onStart();
	}


	@Override
	protected void onRestart() {
		Log.i("starts", "AonRestart"+start);
		if(start){
			Log.i("start", "cc"+start);
			start = false;
		}
		super.onRestart();
	}

	/**
	 * Returns the maskSource of the first filled slot in page and item order and sets it as the
	 * template image; null when no slot is filled or the JSON fails.
	 */
	private String getImagePath(){

		try {
			JSONArray pageList = detail.getJSONArray("pageList");
			for (int i=0;i<pageList.length() ;i++ ) {
				JSONObject page = pageList.getJSONObject(i);
				JSONArray itemList =  page.getJSONObject("content").getJSONArray("itemList");

				for(int j =0;j < itemList.length();j++){
					JSONObject element = itemList.getJSONObject(j);
					JSONObject media = element.getJSONObject("media");

					if(element.getBoolean("visible")){
						if (element.getJSONObject("media").getString("mediaType").equals("advancedImageMask")){
							if(!media.getBoolean("defaultState")){
								String  url =   media.getString("maskSource");
								template.setImage(url);
								return url;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts visible advancedImageMask elements no longer in defaultState, that is, those holding
	 * a chosen image; with uploaded, only those whose image has a stored upload name. A JSON
	 * error stops counting and returns the partial count.
	 */
	private int getUploadMax(boolean uploaded){
		int max = 0;
		try {
			JSONArray pageList = detail.getJSONArray("pageList");
			for (int i=0;i<pageList.length() ;i++ ) {
				JSONObject page = pageList.getJSONObject(i);
				JSONArray itemList =  page.getJSONObject("content").getJSONArray("itemList");

				for(int j =0;j < itemList.length();j++){
					JSONObject element = itemList.getJSONObject(j);
					JSONObject media = element.getJSONObject("media");

					if(element.getBoolean("visible")){
						if (element.getJSONObject("media").getString("mediaType").equals("advancedImageMask")){
							if(!media.getBoolean("defaultState") && (!uploaded || SPUtils.contains(this, media.getString("maskSource")))){
								Log.i("xiabiao", i+"...."+j);
								max++;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return max;
	}


	/**
	 *	处理图片ID替换
	 * @return 是否成功
	 */
	private Boolean getCartString(){
		// Cleared so that changeDetail sets the template image to the first slot's upload name.
		template.setImage("");
		List<String> urls = new ArrayList<String>();
		try {
			JSONArray pageList = detail.getJSONArray("pageList");
			for (int i=0;i<pageList.length() ;i++ ) {
				JSONObject page = pageList.getJSONObject(i);
				JSONArray itemList =  page.getJSONObject("content").getJSONArray("itemList");

				for(int j =0;j < itemList.length();j++){
					JSONObject element = itemList.getJSONObject(j);
					JSONObject media = element.getJSONObject("media");

					if(element.getBoolean("visible")){
						if (element.getJSONObject("media").getString("mediaType").equals("advancedImageMask")){
							if(!media.getBoolean("defaultState")){
								String  url =   media.getString("maskSource");
								Log.i("maskSource", url);
								String name = (String) SPUtils.get(this, url,"no");
								if("no".equals(name)){
								}
								// Key format: page_item@path, for example "1_3@" followed by the
								// source path.
								urls.add(i+"_"+j+"@"+url);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/*
		 * 获得所有文件名称和替换图片ID
		 * 格式：页码_元素@图片路径
		 */
		Log.i("urlsssssss", urls.toString());
		for(int i = 0;i < urls.size();i++){
			String piclocation = urls.get(i).split("@")[0];
			String source = urls.get(i).split("@")[1];
			changeDetail(piclocation,source);
		}
		// It returns true whenever it returns, so the callers' early exits never run.
		return true;

	}


	/**
	 * Writes the upload name into maskSource; when none is stored, SPUtils returns "no", and "no"
	 * is written. It then derives printLocation from location by rotation: 0 keeps x and y; 180
	 * subtracts width and height; 90 and any other angle swap width and height. A missing
	 * printLocation throws here after maskSource has already been written.
	 */
	private void changeDetail(String piclocation, String source){

		Log.i("maskSource_haha", source);
		String name = (String) SPUtils.get(this, source,"no");
		if("no".equals(name)){
		}

		Log.i("String_names", name);
		String[] pageelement = piclocation.split("_");

		try {

			String imagePath = template.getImage();
			Log.i("maskSource_hahahaha", imagePath+"??"+piclocation+".."+name);
			if(imagePath == null || "".equals(imagePath)){
				template.setImage(name);	
			}
			detail.getJSONArray("pageList").getJSONObject(Integer.parseInt(pageelement[0])).getJSONObject("content")
			.getJSONArray("itemList").getJSONObject(Integer.parseInt(pageelement[1])).getJSONObject("media").put("maskSource", name);			
			JSONObject printLocation = detail.getJSONArray("pageList").getJSONObject(Integer.parseInt(pageelement[0])).getJSONObject("content")
					.getJSONArray("itemList").getJSONObject(Integer.parseInt(pageelement[1])).getJSONObject("printLocation");
			JSONObject location = detail.getJSONArray("pageList").getJSONObject(Integer.parseInt(pageelement[0])).getJSONObject("content")
					.getJSONArray("itemList").getJSONObject(Integer.parseInt(pageelement[1])).getJSONObject("location");

			Log.i("rotation", location.toString());
			int x = location.getInt("x");
			int y = location.getInt("y");
			int width = location.getInt("width");
			int height = location.getInt("height");
			int rotation  = location.getInt("rotation");

			int printx;
			int printy ;
			if(rotation == 0){

				printx = x;
				printy = y;
			}else if(rotation == 90){
				// Example: x 500, width 200 and height 100 give sum 50, so printx = 500-200-50-50
				// = 200.
				printx = (x - width-sum(height, width)-sum(height, width));
				printy =  y;
				printLocation.put("width", height+"");
				printLocation.put("height", width+"");

			}else if(rotation == 180){
				printx = (x - width);
				printy =(y - height);	
			}else {		
				printx = (x);
				printy =(y- width);
				printLocation.put("width", height+"");
				printLocation.put("height", width+"");
			}

			// x and y are stored as strings; rotation stays a number.
			printLocation.put("x", printx+"");
			printLocation.put("y", printy+"");
			printLocation.put("rotation", rotation);
			detail.getJSONArray("pageList").getJSONObject(Integer.parseInt(pageelement[0])).getJSONObject("content")
			.getJSONArray("itemList").getJSONObject(Integer.parseInt(pageelement[1])).put("printLocation", printLocation);
			Log.i("rotation", "...n"+printLocation+"\n"+printx+"..."+printy);


		} catch (JSONException e) {
			Log.i("error..................>>>>>>>", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Half the absolute difference, with integer division: 100 and 200 give 50, 101 and 100 give
	 * 0, and equal sides give 0.
	 */
	public int sum(int height, int width){
		return height-width== 0?0: Math.abs((height-width)/2 );
	}
	/*
	 * 检查上传未完成多少张图片
	 */

	private void setUploadImage(){
		// A source path counts as not uploaded when SPUtils holds no name for it ("no"). Each such
		// path is appended to unUploadlist. The upload service starts only when unUploadlist is
		// non-null, and receives 1200 by 1800 and 90 as screenW, screenH and options.
		try {
			JSONArray pageList = detail.getJSONArray("pageList");
			for (int i=0;i<pageList.length() ;i++ ) {
				JSONObject page = pageList.getJSONObject(i);
				JSONArray itemList =  page.getJSONObject("content").getJSONArray("itemList");

				for(int j =0;j < itemList.length();j++){
					JSONObject element = itemList.getJSONObject(j);
					JSONObject media = element.getJSONObject("media");

					if(element.getBoolean("visible")){
						if (element.getJSONObject("media").getString("mediaType").equals("advancedImageMask")){
							if(!media.getBoolean("defaultState")){
								String  url =   media.getString("maskSource");
								String name = (String) SPUtils.get(this, url,"no");
								if("no".equals(name)){
									if(unUploadlist == null ){
										unUploadlist = new ArrayList<String>();
									}
									unUploadlist.add(url);

								}
								Log.i("url_1",i+url+"..."+name);

							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/*
		 * 传入没有上传文件ID
		 */
		if(unUploadlist != null ){
			// The raw copy lets the String list pass through putParcelableArrayList.
			unUploadlist1 = new ArrayList(unUploadlist);
			Log.i("hahah", unUploadlist1.size()+"...");


			Intent intentdownload = new Intent(GoodsDIYPreviewActivity.this,
					UploadMemberPictureService.class);
			Bundle bundledownload = new Bundle();
			bundledownload.putParcelableArrayList("imagepath",unUploadlist1);
			bundledownload.putInt("screenW", maxWidth);
			bundledownload.putInt("screenH", maxHeight);
			bundledownload.putInt("options", options);

			intentdownload.putExtras(bundledownload);
			startService(intentdownload);

		}
	}

	/**
	 * Registered for the download action; each broadcast rebuilds the preview from the start.
	 */
	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On each download broadcast the steps are: fill a new design's empty slots with the
			// picker's photos (a detail back from the edit screen stays as it is), measure, create
			// the CurlView, show mmDialog, then render every page off the main thread. Any failure
			// in the main-thread steps finishes the activity and kills the process.
			try {
				if(edit != 3){
					autofill();
				}
				initParams();
				loadPreviewMiddle();
				showDialog();
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadRaltiveLayoutofPage();
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
				GoodsDIYPreviewActivity.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		}
	}

	private void getWH() {
	}


	/**
	 * Reads the page JPEG "<page>.jpg" from storeDir and returns one half of it. Even indexes are
	 * left halves and odd indexes right halves: index 5 is page 2, right half. Any failure returns
	 * a blank RGB_565 bitmap of the requested size.
	 */
	private class BitmapProvider implements CurlView.BitmapProvider {
		@Override
		public Bitmap getBitmap(int width, int height, int index) {
			Bitmap bitmap = null; 
			try {
				Log.i("==========", index+"");
				int pageIndex = 0;
				boolean isLeftPage = true;
				if(index % 2 ==0){
					isLeftPage = true;		
					pageIndex = index/2;
				}else{
					pageIndex = index/2;	
					isLeftPage = false;
				}

				currentPage = pageIndex;
				String  location = storeDir + "/" + pageIndex +".jpg";
				if (isLeftPage) {
					bm = BitmapFactory.decodeFile(location);
					bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth()/2, bm.getHeight());
				} else {
					bitmap = Bitmap.createBitmap(bm,  bm.getWidth()/2, 0, bm.getWidth() / 2, bm.getHeight());

				}
				bm = null;
			} catch (Exception e) {
				e.printStackTrace();
				GoodsDIYPreviewActivity.this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

				canvas = new Canvas(GoodsDIYPreviewActivity.this.bitmap);
				Paint   paint;   
				paint   =   new   Paint();   
				paint.setColor(Color.BLACK);
				paint.setStyle(Style.FILL);
				canvas.drawColor(Color.TRANSPARENT);
				paint.setTextSize(50);   
				paint.setTextAlign(Align.LEFT);   
				paint.setAntiAlias(true);   
				bitmap = GoodsDIYPreviewActivity.this.bitmap;
			} 
			return bitmap;
		}

		@Override
		public int getBitmapCount() {
			// Two halves per page: three pages give six.
			return pageNum*2;
		}

		@Override
		public int[] setBitmapSize() {
			int[] picSize = new int[2];

			return picSize;
		}

	}

	private class SizeChangedObserver implements CurlView.SizeChangedObserver {

		@Override
		public void onSizeChanged(int w, int h) {

		}

	}

	/**
	 * Reads the page from the cache, or builds and caches it on demand, then cuts the left or
	 * right half. The identity scale keeps the half at its source size. Any failure returns a
	 * blank RGB_565 bitmap of the requested size.
	 */
	private class PageBitmapProvider implements CurlView.BitmapProvider {
		private int picSizeW = -1;
		private int picSizeH = -1;
		@Override
		public Bitmap getBitmap(int width, int height, int index) {
			boolean isLeftPage = true;
			try {
				Log.i("==========", index+"");

				int pageIndex = 0;
				if(index % 2 ==0){
					isLeftPage = true;		
					pageIndex = index/2;
				}else{
					pageIndex = index/2;	
					isLeftPage = false;
				}

				// Every fetch moves currentPage, which the title callback and the edit button
				// read.
				currentPage = pageIndex;
				bm = mMemoryCache.get(currentPage+"");
				if (bm != null) {
					Log.i("bm_size", "..."+bm.getRowBytes()*bm.getWidth());
				}
				if (bm == null) {
					bm = getBitmapFromView(load_dispalyArea(currentPage));
					Log.i("bm_size", "..."+bm.getRowBytes()*bm.getWidth());
					mMemoryCache.put(currentPage+"", bm);
				}
				if (isLeftPage) {
					Matrix m = new Matrix();
					m.setScale(1, 1);

					b = Bitmap.createBitmap(bm, 0, 0, bm.getWidth() / 2, bm.getHeight(), m, true);   
					// The half size is stored in these fields, but setBitmapSize reports a fixed
					// 200 by 200.
					picSizeW = bm.getWidth() / 2;
					picSizeH = bm.getHeight();
					Log.i("Canvase", (bm.getWidth() / 2)+"....."+bm.getHeight());
				} else {
					Matrix m = new Matrix();
					m.setScale(1, 1);
					b = Bitmap.createBitmap(bm, bm.getWidth() / 2, 0, bm.getWidth() / 2, bm.getHeight(), m, true);  
					picSizeW = bm.getWidth() / 2;
					picSizeH = bm.getHeight();
					Log.i("Canvase", (bm.getWidth() / 2)+"....."+bm.getHeight());
				}
				Log.i("bitmapsize_bitmap_b", b.getRowBytes()*b.getHeight()+ "bitmap.getHeight()" + b.getHeight()+"bitmap.getWidth()" + b.getWidth());
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
					}
				});

				return b;

			} catch (Exception e) {
				e.printStackTrace();

				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

				Log.i("Canvase", width+"....."+height);
				canvas = new Canvas(bitmap);
				Paint   paint;   
				paint   =   new   Paint();   
				paint.setColor(Color.BLACK);
				paint.setStyle(Style.FILL);
				canvas.drawColor(Color.TRANSPARENT);
				paint.setTextSize(50);   
				paint.setTextAlign(Align.LEFT);   
				paint.setAntiAlias(true);  
				Log.i("bitmapsize_bitmap_bitmap", bitmap.getRowBytes()*bitmap.getHeight()+ "bitmap.getHeight()" + bitmap.getHeight()+"bitmap.getWidth()" + bitmap.getWidth());


				return bitmap;
			}    
		}

		@Override
		public int getBitmapCount() {

			// Index space matches getBitmap: page n is halves 2n and 2n+1.
			return pageNum*2;
		}

		@Override
		public int[] setBitmapSize() {
			System.gc();
			int[] picSize = new int[2];
			picSize[0] = 200;
			picSize[1] = 200;
			return picSize;
		}

	}



}
