/*
 * Shows a designed product as a page-curl book and saves it to the cart. onCreate picks one of
 * four start paths from the twflag and edit extras, and each leads to a what=0 message, or what=1
 * when the server fetch fails. mHandler parses that message into detail and passes the page list
 * to LoadDIYImageService. A "com.sjky.download" broadcast then makes MsgReceiver fill empty photo
 * slots, create the CurlView and start a thread that renders each page into mMemoryCache; what=7
 * attaches the view. On submit, the screen waits for photo uploads, then subCart rewrites detail
 * and stores it.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jameschen.trunPage.view.CurlView;
import com.talvatec.app.R;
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
 * 商品设计预览页面
 */
@SuppressLint("NewApi") public class GoodsDIYPreviewActivityH extends Activity { 
	private ImageView imageView;
	private TextView preview_title_button;
	private TextView print_print_count;

	private TextView preview_title_button_lift;
	private LinearLayout preview_top_area;
    private  LinearLayout seekBarList;  
  /**
   * Ratio from design units to screen pixels, recomputed for each page in load_dispalyArea and
   * read by changeUIofImage; with displayHeight 1600 on an 800 px screen it is 4.0, so an item 400
   * units wide becomes 100 px.
   */
  private  double  zoomrate;
	private Handler mHandler = null;//异步刷新控件的Handler对象
	/**
	 * Shared loading dialog; handleMessage dismisses it at the start of every message it receives,
	 * including the what=3 sent for each page rendered.
	 */
	public ProgressDialog mDialog = null;
	public ProgressDialog mmDialog=null;//显示保存
	private String goodsid = null;//商品ID
	LinearLayout  preview_edit_button= null;
	LinearLayout preview_return_button = null;
	Specification specifcation;
	LinearLayout preview_submit_button = null;
	private JSONObject detail = null;
	/**
	 * Also overwritten by PageBitmapProvider with the page of the last half-page bitmap it
	 * produced, and read by the page-change callback and the edit button.
	 */
	private int currentPage = 0;//当前页码
	private int sondPage = 0;
	/**
	 * Zero selects the path that carries a Specification and trims the page list to it; any other
	 * value makes submit update an existing work and cart row.
	 */
	private int twflag=0;
	/**
	 * The value 3 means detail arrives as a string in the extras instead of from the server, and
	 * autofill is skipped so the saved photo choices stay.
	 */
	int edit;
	private RelativeLayout root = null;
	private  List<Bitmap> previewList = new ArrayList<Bitmap>();
	List<RelativeLayout> rootlist = new ArrayList<RelativeLayout>();
	/**
	 * Replaced in onCreate with a folder under the app cache named by a random UUID, then handed
	 * to the edit screen as "storesrc".
	 */
	private  String storeDir ="/sdcard/com.printshop.app/";
	/**
	 * Twice the measured size of page 0, set in initParams and used as the CurlView size.
	 */
	private int previewPageWidth = 0;
	private int previewPageHeight = 0;
	private Template template;
	private int[] mBitmapIds = {R.drawable.p0,R.drawable.p1,R.drawable.p2,R.drawable.p3,R.drawable.p4};
	private LoadDIYImageService msgService;
	private MsgReceiver msgReceiver;
	CurlView mCurlView;
	/**
	 * Number of pages in detail, set in initParams; the providers report twice this many bitmaps,
	 * one per half page.
	 */
	private  int  pageNum;
	private WorkDao workDao;
	private CartDao cartDao;
	SimplePhoto simplePhoto;
	PopupWindow  popupWindow =null;
	View contView;
	/**
	 * Callback given to UploadMemberPictureService through its static setter; created on the first
	 * submit that has to wait, and unset again in subCart.
	 */
	UploadMemberPictureService.UpdateCount updateCount = null;
	/**
	 * Running number given to each SimplePhoto built in changeUIofImage; it only ever increases,
	 * so rendering a page a second time gives its photos new numbers.
	 */
	private int currentAMedia;
	 AsynImageLoader  imageLoader=new AsynImageLoader();
	 Bitmap pageBitmap;
	 ImageView jpgView;
	 Canvas canvas;
	/**
	 * Scratch bitmaps shared by the renderer, the providers and getBitmapFromView; each method
	 * sets them before it reads them.
	 */
	Bitmap drawnBitmap;
	int   num;
	Bitmap sourceBitmap;
	 
	RelativeLayout temp_main_layout_root;
	 RelativeLayout  disignArea=null;
	 RelativeLayout dispalyArea=null;
	 /**
	  * Local photo paths that have no upload name yet, filled by setUploadImage; the list is
	  * created on first need and kept across submits.
	  */
	 public   ArrayList<String> unUploadlist ;
	 ArrayList<? extends Parcelable> unUploadlist1=null;
	File storeFolder;
	
	/**
	 * Id of the saved work, taken from the "workid" extra or, when a work is opened from the
	 * database, from "goodsid"; it stays empty for a new design.
	 */
	private   String  workid="";
	private Boolean  start=false;
	/**
	 * Rendered page bitmaps keyed by page index as a string; the size budget is in kilobytes,
	 * matching sizeOf in onCreate.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Page to show once rendering ends; what=7 turns it into curl index index*2+1, the right half
	 * of that page.
	 */
	int  index;
	RelativeLayout  diyroot;
	Bitmap maskBitmap;
	/**
	 * Photos used by autofill: the "imagepath" extra on the new-design paths, and an empty list
	 * when a saved work is opened.
	 */
	private List   imagepathlist;
	
	/**
	 * Stores the bitmap only when the key has no entry yet, so the first bitmap cached for a page
	 * is the one kept.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            
            mMemoryCache.put(key, bitmap);
        }
    }
	
	
    /**
     * Reports this screen to MobclickAgent; it pairs with the onPause call below.
     */
    protected void onResume() {
        super.onResume();
       MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
     MobclickAgent.onPause(this);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return  mMemoryCache.get(key);
    }
	/**
	 * Renders page 0 once to learn its natural size, doubles it for the two-page CurlView, and
	 * counts the pages; if pageList is missing, pageNum stays 0.
	 */
	private  void  initParams(){
		
		RelativeLayout load_dispalyArea = load_dispalyArea(0);
		
LinearLayout  linl=new LinearLayout(GoodsDIYPreviewActivityH.this);
		
		linl.setOrientation(LinearLayout.HORIZONTAL);  
		linl.addView(load_dispalyArea);
		if (load_dispalyArea != null) {
			linl.measure(MeasureSpec.makeMeasureSpec(0,600),MeasureSpec.makeMeasureSpec(0,400));
		}
		if (load_dispalyArea != null) {
			load_dispalyArea.measure(MeasureSpec.makeMeasureSpec(0,600),MeasureSpec.makeMeasureSpec(0,400));
		}
		// With page 0 measured at 300x400, the CurlView gets 600x800.
		previewPageWidth = load_dispalyArea.getMeasuredWidth()*2;
		previewPageHeight = load_dispalyArea.getMeasuredHeight()*2;
		Log.i("previewPageWidth",previewPageWidth+"....."+previewPageHeight);
		try {
			// Read last, so a JSON error here leaves the sizes already set.
			pageNum = detail.getJSONArray("pageList").length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


    /**
     * Walks the pages and items in order and puts the next path from imagepathlist into each
     * visible advancedImageMask slot that still shows its default, resetting the offset and zoom
     * to 0.
     */
    private void autofill(){
		
	
     for(int  k=0;k<imagepathlist.size();k++){
		  Log.i("autofill_haha", ""+imagepathlist.get(k));
	  }
	   try{
		   
	    int imageLocationFlag=0;//放置的图片位置标识
	  		JSONArray pageList = detail.getJSONArray("pageList");  
	  		for (int i = 0; i < pageList.length(); i++) {
	  			Log.i("autofill","页码" + i + "");

	  			JSONArray itemList = pageList.getJSONObject(i).getJSONObject("content").getJSONArray("itemList");	
	  			for (int j = 0; j < itemList.length(); j++) {
	  				Log.i("autofill","元素" + j + "");
	  				JSONObject element = itemList.getJSONObject(j);
	  				JSONObject media = element.getJSONObject("media");
	  				if (element.getBoolean("visible")) {
	  					if (
	  							element.getJSONObject("media").getString("mediaType").equals("advancedImageMask")) {	  						
						   if(media.getBoolean("defaultState")){
							  
							   try{
							
							   Log.i("autofill。。。。。。。。。。",""+imagepathlist.get(imageLocationFlag));
							   // Writing through the full path from detail changes the same object
							   // that media points to.
							   detail.getJSONArray("pageList").getJSONObject(i).getJSONObject("content").getJSONArray("itemList").getJSONObject(j).getJSONObject("media").put("maskSource",imagepathlist.get(imageLocationFlag));
							   detail.getJSONArray("pageList").getJSONObject(i).getJSONObject("content").getJSONArray("itemList").getJSONObject(j).getJSONObject("media").put("defaultState",false).put("imgX",0).put("imgY", 0).put("zoom", 0);
							   // With two paths and three empty slots, the first two slots are
							   // filled; the third get throws, and break leaves the item loop of
							   // that page, so the remaining pages hit the same break.
							   imageLocationFlag++;
							   }catch(Exception  e){
								   break;
							   }
						   }
	  				}
	  		  }
	  			
	  		}
	  		
		  	  
	  		}
	   }catch (JSONException e) {
		   e.printStackTrace();
		   Log.i("autofill",e.getMessage());
	} 
	   
	}
	 
	/**
	 * The four branches below differ only in where template and detail come from. installBusiness
	 * runs before any of them because it creates mHandler, which every branch posts to.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.goods_diy_preview_h);
		// The budget is one eighth of the heap limit in kilobytes; with a 256 MB limit, 262144 KB
		// gives a 32768 KB cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override

            protected int sizeOf(String key, Bitmap bitmap) {
            	
                // Bitmap size in kilobytes, so entries are counted against the same unit as
                // cacheSize.
                return bitmap.getByteCount() / 1024;
            }
        };
        
		preview_top_area = (LinearLayout) findViewById(R.id.preview_top_area);
		   //创建玩家素材文件夹
	    storeDir = getApplicationContext().getCacheDir().getPath()+"/" +UUID.randomUUID().toString();
		storeFolder = new File(storeDir);
			if (!storeFolder.exists()) {
				storeFolder.mkdirs();
			}
	
		installBusiness();
   		addButtonListener();
		Intent intent = getIntent();
		Bundle  bundle=intent.getExtras(); 
		twflag=bundle.getInt("twflag");
		edit=bundle.getInt("edit");
		Log.i("twflag b", edit+"");
	
		// New design: template and specification come from the extras, and detail is fetched from
		// the server.
		if(twflag==0&&edit!=3){
			
		
			template = (Template) bundle.getSerializable("template");
			specifcation = (Specification) bundle.getSerializable("specifcation");
			template.setType(2);
			imagepathlist = bundle.getParcelableArrayList("imagepath");
		
			
			 goodsid =template.getDgid()+"";
				loadGoodsDetailDB();

		}else if(edit==3&&twflag==0){
			
			Log.i("twflag",twflag+"fanhui");
			
			template = (Template) bundle.getSerializable("template");
			specifcation = (Specification) bundle.getSerializable("specifcation");
			template.setType(2);
			imagepathlist = bundle.getParcelableArrayList("imagepath");
			goodsid =template.getDgid()+"";
		
			num = bundle.getInt("num");
			currentPage = num;
			index = num;
			Message msg = new Message();
			msg.what=0;
			//显示加载商品信息对话框
			mDialog = new ProgressDialog(GoodsDIYPreviewActivityH.this);
			mDialog.setCancelable(false);
			mDialog.setMessage("加载商品信息中，请稍候...");
			mDialog.show();
			String s  = bundle.getString("detail");
			// Wrapping the string as a server reply lets case 0 parse both sources the same way.
			msg.obj = new JSONObject("{\"result\":\"ok\",\"detail\":"+s+"}");
			mHandler.sendMessage(msg);

		}else if(edit==3){
			
			workid = bundle.getString("workid");
			template = (Template) bundle.getSerializable("template");
			template.setType(2);
			imagepathlist = new ArrayList();
			 goodsid = template.getDgid()+"";
		 
			Log.i("hahahaha", goodsid+"...."+template.getNeedspic());
			num = bundle.getInt("num");
			currentPage = num;
			index = num;
			Message msg = new Message();
			msg.what=0;
			//显示加载商品信息对话框
			mDialog = new ProgressDialog(GoodsDIYPreviewActivityH.this);
			mDialog.setCancelable(false);
			mDialog.setMessage("加载商品信息中，请稍候...");
			mDialog.show();
			String s  = bundle.getString("detail");
			msg.obj = new JSONObject("{\"result\":\"ok\",\"detail\":"+s+"}");
			mHandler.sendMessage(msg);
	
		}else{
			workid = bundle.getString("goodsid");
			
			template = workDao.getTemplateByID(workid);
			template.setType(2);
			imagepathlist = new ArrayList();
			 goodsid = template.getDgid()+"";
			
			
			Log.i("hahahaha", goodsid+"...."+template.getNeedspic());
		 
			Message msg = new Message();
			msg.what=0;
			//显示加载商品信息对话框
			mDialog = new ProgressDialog(GoodsDIYPreviewActivityH.this);
			mDialog.setCancelable(false);
			mDialog.setMessage("加载商品信息中，请稍候...");
			mDialog.show();
			msg.obj = workDao.getWorkByID(workid);
			mHandler.sendMessage(msg);
		
		}
		
		getWH();
	
		
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; repeats while the key is held are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			//返回
		if(popupWindow!=null&&popupWindow.isShowing()){
			
			
			// While a popup is showing, Back is consumed and the popup stays open.
			return true;
		}
			// Otherwise the screen returns to the first tab of MainActivity and closes, and the
			// event still goes on to the superclass.
			Intent i = new Intent(GoodsDIYPreviewActivityH.this,MainActivity.class);
			Bundle b = new Bundle();
			b.putInt("defaultViewIndex",0);
			i.putExtras(b);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Full-screen guide shown the first time a preview loads; the i_known image dismisses it.
	 */
	private  void  showPopWindow(){
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View contView =  inflater.inflate(R.layout.wolcom_preview, null);
		if(contView!=null){
			// The last argument makes the popup focusable, so it takes key and touch input first.
			popupWindow = new PopupWindow(contView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
			
			ImageView  i_known=(ImageView)contView.findViewById(R.id.i_known);
			i_known.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
				}
			});
		}
		popupWindow.setTouchable(true); 
		popupWindow.setOutsideTouchable(false);
		//设置PopupWindow的背景 
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_pupopwindow));
		//设置好参数之后再show 
		popupWindow.showAtLocation(preview_edit_button, Gravity.CENTER, 0, 0);
	}
	/**
	 * Creates the DAOs, registers the broadcast receiver that onDestroy unregisters, and builds
	 * the main-thread handler that every step of loading reports to.
	 */
	private void installBusiness() {
		workDao= new WorkDao(GoodsDIYPreviewActivityH.this);
		cartDao= new CartDao(GoodsDIYPreviewActivityH.this);
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sjky.download");
		registerReceiver(msgReceiver, intentFilter);
		preview_title_button = (TextView)findViewById(R.id.preview_title_button);
		preview_title_button_lift= (TextView)findViewById(R.id.preview_title_button_lift);
		mHandler = new Handler(Looper.getMainLooper()){
		
			public void handleMessage(Message msg) {
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
				// Values 3 and 2 have no work of their own beyond the dismissal above, and what=3
				// arrives once per rendered page.
				switch (msg.what) {
				
				case 0://加载模板
					
					// msg.obj is either the server string or a JSONObject, and toString gives JSON
					// text for both.
					String res = msg.obj.toString();
				    	Log.i("detail", res);
				    	// The "preview" flag is set after the first display, so the guide appears
				    	// once per installation.
				    	boolean preview=  (Boolean) SPUtils.get(GoodsDIYPreviewActivityH.this, "preview", false);
				    	if(!preview){
					    	  showPopWindow();
					    	  SPUtils.put(GoodsDIYPreviewActivityH.this, "preview", true);
				    	}
				    try {
						
						JSONObject data = new JSONObject(res);
						if("error".equals(data.get("result"))){
							Toast.makeText(GoodsDIYPreviewActivityH.this, "加载出错，请联系客服", Toast.LENGTH_SHORT).show();
							break;
						}
						// Kept in a field, so autofill, the renderers, the editor and the save
						// path all work on this one object.
						detail = data.getJSONObject("detail");
						detail.put("mobileapp", true);
						
						 // A "cloth" design stops loading here, after the toast.
						 if("cloth".equals(detail.getString("diyType"))){
							Toast.makeText(GoodsDIYPreviewActivityH.this, "不支持此类型的DIY", Toast.LENGTH_SHORT).show();
							break;
							
						 }
							try {
					    	// The dialog is shown again and is dismissed by the next message,
					    	// which is the first what=3 from rendering page 0.
					    	mDialog.setMessage("加载中，请稍候");
							mDialog.show();
							
						Intent intent = new Intent(GoodsDIYPreviewActivityH.this, LoadDIYImageService.class);
						Bundle  bundle= new Bundle();
						bundle.putInt("twflag", twflag);
						if(twflag == 0){
							// Only a new design is trimmed to the specification's page count
							// before the service receives the page list.
							PageListReplace(detail.getJSONArray("pageList"));
						}
							Log.i("twflagsxiaz", twflag+"");
							bundle.putString("pageList", detail.getJSONArray("pageList").toString());
							intent.putExtras(bundle);
							startService(intent);
					    }catch (Exception e) {
							Log.i("sjky_info_log", "1:"+e.getMessage());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				
		
				    	Log.i("currentPage","..."+currentPage+"..."+edit);
					// When returning from the editor, the title is updated here only if the curl
					// view already exists; otherwise loadPreviewMiddle sets it.
					if(edit==3) {
						
					
						if(mCurlView!=null){
	
							changTitle(currentPage);
				    	}
					
					}
					break;
				case 1:
					Toast.makeText(GoodsDIYPreviewActivityH.this, "网络连接错误", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Log.i("加载所有界面", "complate");
					
					break;
				// Sent by the rendering thread after the last page, or on failure; the view is
				// added only now so it opens with pages ready.
				case 7://加载所有截图结束，刷新页面
					mmDialog.dismiss();
					
					Log.i("currentPage",index+"");
					
					temp_main_layout_root.addView(mCurlView);
					 // With index 2, the curl index is 5, which PageBitmapProvider maps to the
					 // right half of page 2.
					 mCurlView.setCurrentIndex(index*2+1); 
					break;
				}
			}
			
		};
		
		
		
	}
	//显示
	public void  showDialog(){
		
		mmDialog = new ProgressDialog(GoodsDIYPreviewActivityH.this);
		mmDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mmDialog.setIndeterminate(false);
		mmDialog.setCancelable(false);
		if(edit==3){
			mmDialog.setMessage("保存中，请稍候...");
		}else{
			mmDialog.setMessage("制作中，请稍候...");
		}
		
		mmDialog.show();
	}
	/**
	 * Needs showDialog to have run first, since mmDialog is created only there.
	 */
	public  void  dissmesDialog(){
		mmDialog.dismiss();
	}
	/**
	 * Keeps the pages before the specification's page number and drops the rest; with getPage() 4
	 * and ten pages, pages 0 to 3 remain, and a number outside the list keeps every page.
	 */
	private void PageListReplace(JSONArray jsonArray) {
		JSONArray json =new JSONArray();
		for (int i = 0; i < jsonArray.length(); i++) {
			if (specifcation.getPage() == i) {
				Log.i("specifcation", specifcation.getPage() + "....");
				break;
			} else {
				try {
					JSONObject jo = jsonArray.getJSONObject(i);
					// A page that fails to read is left out rather than copied, so later pages
					// shift down.
					json.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			detail.put("pageList", json);
			Log.i("res", "eeeee"+detail.getJSONArray("pageList").toString());
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化按钮监听
	 */
	private void addButtonListener() {
	     // The three buttons come from the content view, so this must run after setContentView.
	     preview_edit_button = (LinearLayout)findViewById(R.id.preview_edit_button);
	    preview_submit_button = (LinearLayout)findViewById(R.id.preview_submit_button);
	    preview_return_button= (LinearLayout)findViewById(R.id.preview_return_button);
	    //控件监听
	    preview_edit_button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if(popupWindow!=null&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				
				// Sends the current JSON, page and cache folder to the editor, which can reopen
				// this screen with edit 3; the specification goes only on the new-design path.
				Intent mIntent = new Intent(GoodsDIYPreviewActivityH.this,GoodsDIYEditActivityH.class);
				Bundle  bundle = new  Bundle();
				bundle.putString("detail", detail.toString());
				bundle.putInt("num", currentPage);
				bundle.putString("storesrc", storeDir);
				bundle.putString("workid", workid);
				bundle.putInt("twflag", twflag);
				//没有加时不需要
				if(twflag==0){
					bundle.putSerializable("specifcation", specifcation);   
				}
				bundle.putSerializable("template", template);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
				finish();
				// Cached page bitmaps are dropped because the editor changes the pages they show.
				if(	mMemoryCache.size()>0){
					mMemoryCache.evictAll();
				}
				Log.i("detail.toString()", detail.toString());
			}
		});
	    //保存
	    preview_submit_button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// The goods name and the specification name are stored under fixed keys; for a
				// saved work, the name comes from the template.
				SPUtils.put(GoodsDIYPreviewActivityH.this, "goodsName", template.getGoodsname()+"");
				if(twflag==0){
					SPUtils.put(GoodsDIYPreviewActivityH.this, "guigeName", specifcation.getName()+"");
					Log.i("goodsnames",template.getGoodsname()+"................."+specifcation.getName());
					
				}else  if(twflag!=0){
					SPUtils.put(GoodsDIYPreviewActivityH.this, "guigeName", template.getGgname()+"");
					Log.i("goodsnames",template.getGoodsname()+"................."+template.getGgname());
				}
			
				mDialog.setMessage("保存中");
				mDialog.show();
				// max counts all filled photo slots and count those already recorded as uploaded;
				// with three filled and one uploaded, max is 3 and count is 1.
				final int max = getUploadMax(false);
				int count = getUploadMax(true);
				Log.i("max",max+"..."+count);
				Log.i("twflag保存",twflag+"");
				   // Starts the upload service for every filled photo not yet recorded in prefs.
				   setUploadImage();
				// An existing work whose photos all have an upload name is saved at once; with
				// photos still uploading it waits, as a new design does.
				if(twflag!=0 && count>=max){
					SPUtils.put(GoodsDIYPreviewActivityH.this, "updatecount",  0);
					subCart();
				
				}else{
						
				
					// Submit at once when every filled slot's photo is recorded in prefs as
					// uploaded; otherwise wait for the upload callback.
					if (count>=max)
					{
						SPUtils.put(GoodsDIYPreviewActivityH.this, "updatecount",  0);
						subCart();
					}else{
						
						///////////////////////////////////////显示上传提示框
						contView = LayoutInflater.from(GoodsDIYPreviewActivityH.this).inflate(R.layout.ordersetactivity_popo, null);
						if(contView!=null){
							popupWindow = new PopupWindow(contView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
						}
						popupWindow.setTouchable(true); 
						print_print_count=(TextView)contView.findViewById(R.id.print_print_count);
						popupWindow.setOutsideTouchable(false);
						popupWindow.setFocusable(false);
						popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_pupopwindow));
						if(mDialog!=null&&mDialog.isShowing()){
							mDialog.dismiss();
						}
						print_print_count.setText("共有"+max+"张照片\n"+"正在上传照片..."); 
						if(contView!=null){
							//设置好参数之后再show 
							popupWindow.showAtLocation(contView, Gravity.CENTER, 0, 0);
						}
						///////////////////设置上传回调
						if(updateCount==null){
							updateCount = new UpdateCount() {
								
						
								@Override
								public void getCount(int i) {
									
									// getCount may arrive off the main thread, so the count, the
									// text and subCart run through mHandler.
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											// Counted again on each callback, so progress reflects
											// the stored upload names rather than the number of
											// calls.
											int count = getUploadMax(true);
											if (count>= max) {
												print_print_count.setText("共有"+max+"张照片\n"+"正在上传第"+max+"张照片..."); 
											}else{
												print_print_count.setText("共有"+max+"张照片\n"+"正在上传第"+count+"张照片..."); 
												}
											
										if(count>=max){
											SPUtils.put(GoodsDIYPreviewActivityH.this, "updatecount",  0);
											if(popupWindow!=null&&popupWindow.isShowing()){
												popupWindow.dismiss();
											}
											subCart();
										}
											
										}
									});
								}
							};
						}
						
						// Checked once more after the callback is set, so uploads that finished
						// before registration still lead to subCart.
						UploadMemberPictureService.setUpdateCount(updateCount);
						int recount = getUploadMax(true);
						Log.i("count1",recount+">>>"+max);
						if(recount>=max){
							SPUtils.put(GoodsDIYPreviewActivityH.this, "updatecount",  0);
						
							popupWindow.dismiss();
							subCart();
						}
					
					
					}
				
					
				}
			}
		});
	    //返回首页
	    preview_return_button.setOnClickListener(new OnClickListener() {
			// Same exit as the Back key: the first tab of MainActivity, then close.
			public void onClick(View view) {
				Log.i("onDestroy", "preview_return_button");
				Intent i = new Intent(GoodsDIYPreviewActivityH.this,MainActivity.class);
				Bundle b = new Bundle();
				b.putInt("defaultViewIndex",0);
				i.putExtras(b);
				startActivity(i);
				finish();
			}	
		});
	}
	/**
	 * Saves the design and opens OrderCommitSave. A new design becomes a new cart row; a saved
	 * work updates its work row and then saves or updates the cart row that shares its time.
	 */
	private   void  subCart(){
		cartDao.clearCart();
	Bundle  bundle=new Bundle();	
		Log.i("twflagsubCart", twflag+"");
	 String time = System.currentTimeMillis()+"";
	 // Sets the template image to the first filled photo path before the bundle reads it.
	 getImagePath();
	bundle.putString("type", "0");
	// The bundle gets a string copy taken now, so its maskSource values are the local paths from
	// before getCartString writes the upload names.
	bundle.putString("detail", detail.toString());
	bundle.putSerializable("templates", template);
	bundle.putString("time", time);
	bundle.putString("image", template.getImage());
	if(twflag ==0){
	
			try {
				Log.i("savework", detail.toString());
				// Writes each slot's upload name and print location into detail, so saveCart below
				// stores the rewritten JSON.
				Boolean  start=getCartString();
				
				if(!start){
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
			        }
					return;
				}
	   			Log.i("savecart", detail.toString());
				cartDao.saveCart(detail, template, time);
			} catch (Exception e) {
				Log.i("savecart_e", e.getMessage());
				Toast .makeText(GoodsDIYPreviewActivityH.this,   "保存出错"+e.getMessage(), Toast.LENGTH_LONG).show();
			}
	}else{
			
			// The work row is updated before the rewrite, with the local-path JSON and the first
			// photo path as its image.
			workDao.updateWork(detail.toString(), getImagePath(), workid);
			// The cart row is found by the work's time value, which links the two tables.
			time=workDao.getTime(workid);
			String detailOld = cartDao.getDetail(time);
			Boolean  start=getCartString();
			
			if(!start){
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
		        }
				return;
			}
			// An empty or null old detail means the work has no cart row yet, so one is created
			// under the same time.
			if ("".equals(detailOld)||detailOld==null) {
				
				Log.i("detailOld", time+"timeold"+detailOld+"..."+detail.toString()+"template:"+template);
				cartDao.saveCart(detail, template,time);
			}else{
				
				cartDao.updateCart(detail.toString(), template.getImage(), time);
				Log.i("detailOld1", time+"timeold"+detail.toString());
				
			}
		
		}
	
	if (mDialog != null && mDialog.isShowing()) {
		mDialog.dismiss();
     }
	if(popupWindow!=null&&popupWindow.isShowing()){
		
		popupWindow.dismiss();
	}
	// After the order screen starts, the callback is unset, this screen closes and the process is
	// ended.
	Intent intent = new Intent();
	intent.setClass(GoodsDIYPreviewActivityH.this, OrderCommitSave.class);
	intent.putExtras(bundle);
	startActivity(intent);
	Log.i("onDestroy", "cart");
	UploadMemberPictureService.setUpdateCount(null);
	finish();
	  android.os.Process.killProcess(android.os.Process.myPid());   
	}
	
	/**
	 * Sets the left label to "page/total" and the right one to the page count; with num 0 of 12
	 * pages they read "1/12" and "共 12 P".
	 */
	private  void  changTitle(int num){
		try {
			// Reading the page first makes an out-of-range num throw before either label changes.
			detail.getJSONArray("pageList").getJSONObject(num);
			String pagetitle = "共 "+detail.getJSONArray("pageList").length()+" P";
			preview_title_button.setText(pagetitle);
			
			preview_title_button_lift.setText((num+1)+"/"+detail.getJSONArray("pageList").length());
			preview_title_button.invalidate();
		
		} catch (Exception e) {
			
			Log.i("====load======", num+"==========="+e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * 从服务器获取商品模板信息
	 */

	public void loadGoodsDetailDB() {
		//显示加载商品信息对话框
		mDialog = new ProgressDialog(GoodsDIYPreviewActivityH.this);
		// The dialog is dismissed by the handler when the background thread's what=0 or what=1
		// arrives.
		mDialog.setCancelable(false);
		mDialog.setMessage("加载商品信息中，请稍候...");
		mDialog.show();
	
		// The request runs off the main thread; the response string reaches case 0, and any
		// exception becomes what=1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					String res = OkHttpUtil.getStringFromServer("http://www.printshop.example/mobile/get_diy_detail.do?designergoodsId="+goodsid);
					Message msg = new Message();
					msg.what=0;
					Log.i("res_moban", res);
					msg.obj = res;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what=1;
					msg.obj = "网络错误";
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	////////////////////////加载控件
	private  RelativeLayout  load_dispalyArea(int num){
		RelativeLayout  layout;
		
		try {
			
			Log.i("====load======", num+"===========");
			
			// The what=3 message has no case in the handler; its only effect is dismissing
			// mDialog.
			Message  msg = new Message();
			msg.what=3;
			msg.obj=num;
			mHandler.sendMessage(msg);
		int clientheight =getWindowManager().getDefaultDisplay().getHeight();
		//1.获取预览区域展示的页面信息
		JSONObject page = detail.getJSONArray("pageList").getJSONObject(num);   
		   zoomrate = page.getDouble("displayHeight")/clientheight*2.0; 
			//工作区域实际尺寸  in  单位是mm
			double	pageWidth = page.getDouble("workAreaWidth");
			double pageHeight = page.getDouble("workAreaHeight");
		//图片列表
		layout = changeUIofImage(num, page.getJSONObject("content").getJSONArray("itemList"),(int) (page.getDouble("diyDisplayWidth")/zoomrate),(int)(page.getDouble("diyDisplayHeight")/zoomrate),pageWidth,pageHeight);
		}catch (Exception e) {
			e.printStackTrace();
			layout=null;
		}
		return layout;
		
	}

/**
 * Builds a fresh tree for one page. The non-background shape fixes the design area's size and
 * origin; images and photo slots go inside it, offset from that origin, and mask-enabled images go
 * straight into diyroot at their own position.
 */
private RelativeLayout   changeUIofImage(int num,JSONArray itemList,int displayWidth,int displayHeight,double pageWidth,double pageHeight){
			
			Log.i("Relativelayout_detile", "num"+num+"displayWidth"+displayWidth+"displayHeight"+displayHeight+"pageWidth"+pageWidth+"pageHeight"+pageHeight);
			
			 diyroot=new RelativeLayout(GoodsDIYPreviewActivityH.this);  
			diyroot.removeAllViews();
			diyroot.setBackgroundColor(Color.parseColor("#00555555"));   
			
					//加载每个元素
				
			 	    disignArea=new RelativeLayout(GoodsDIYPreviewActivityH.this);//可视区域
				    disignArea.setBackgroundColor(Color.TRANSPARENT);
					
					 dispalyArea =new RelativeLayout(GoodsDIYPreviewActivityH.this);
					 dispalyArea.setBackgroundColor(Color.TRANSPARENT);
					 
				
					
				 	// Offsets use the shape seen so far, so an item listed before the shape is
				 	// placed relative to 0,0.
				 	double designAreax=0;
					double designAreay=0;
					for (int j = 0; j < itemList.length(); j++) {
						
						
						try {
								JSONObject element = itemList.getJSONObject(j);
								JSONObject location = element.getJSONObject("location");
								JSONObject media = element.getJSONObject("media");
								int width , height ,x ,y ,rotation ;
								// Integer division after the cast truncates; 403 units at zoomrate
								// 4.0 give 100 px.
								width = (int) (location.getInt("width")/zoomrate);
								height = (int) (location.getInt("height")/zoomrate);
								x = (int) (location.getInt("x")/zoomrate);
								y = (int) (location.getInt("y")/zoomrate);
								rotation = location.getInt("rotation");
	  							if (element.getBoolean("visible")) {
	  								
		  						
		  							
		  							if (media.getString("mediaType").equals("shape")) {
		  								if(!media.getBoolean("isBG")){
		  									
		  									RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,height);									
		  									disignArea.setLayoutParams(param);
		  									designAreax = x;
		  									designAreay = y;
		  									disignArea.setX(x);
											disignArea.setY(y);
											 diyroot.addView(disignArea);
		  								}
		  								
									} else if (media.getString("mediaType").equals("image")) {
										
										String imgPath = media.getString("imgPath");
										String desc = getApplicationContext().getCacheDir().getPath()+"/" +"IMAGE"+File.separator
												+imgPath;
										//图片压缩
										 BitmapFactory.Options options = new BitmapFactory.Options(); 
									
			                                //获得图片的宽高
			                                Log.i("ImagePath_Media", imgPath+"\n"+desc);
			                                options.inJustDecodeBounds = true; 
			                          
			                             
			                              // With inJustDecodeBounds set, decoding returns no
			                              // bitmap and only fills outWidth and outHeight.
			                              sourceBitmap =  BitmapFactory.decodeFile(desc,options);
			                                // The sample size is pixels per page millimetre,
			                                // rounded down: 3000x2000 px on a 150x100 mm page
			                                // gives 20 and 20, so s is 20; a page under 1 mm
			                                // throws on division by zero and the item is skipped.
			                                int w = options.outWidth/(int)(pageWidth);
			                                int h = options.outHeight/(int)(pageHeight); 
			                                Log.i("bitmapsize_bt", 123+""+options.outWidth+".."+options.outHeight);
			                                int s;
			                                if (w>h) {
			                                	s =w;
											}else{
												s=h;
											}
			                                options.inJustDecodeBounds =false;
			                                options.inPurgeable = true;
			                                options.inInputShareable = true;
			        						// An image with fewer pixels than the page has
			        						// millimetres gives 0, which is raised to 1, so it is
			        						// decoded at full size.
			        						if(s<1){
			        							s=1;
			        							
			        						}
			        						options.inSampleSize = s;
			        						
			        					
			        						
		                           //判断是否是个背景图片
									if(!element.getBoolean("maskEnable")){
			        							
										if(media.getBoolean("isBG")){
			        							
			        							if(!"".equals(media.get("imgPath"))){
			        								Log.i("isBG_stail", desc);
			        								// A background image becomes the design area's
			        								// backdrop, and an empty imgPath gives plain white.
			        								disignArea.setBackgroundDrawable(Drawable.createFromPath(desc));
			        						
			        								}else{
			        									Log.i("isBG_stail", "???"+desc);
			        									disignArea.setBackgroundColor(Color.WHITE);
			        								}
			        							
			        						}else{
			        							jpgView =new ImageView(GoodsDIYPreviewActivityH.this);
			        							
			        							sourceBitmap =   BitmapFactory.decodeFile(desc,options);
			        							jpgView.setImageBitmap(sourceBitmap);
			        							RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,height);	
			        							//旋转后的坐标
			        							double  AreaOffsetx=x -designAreax;//组件区域Offset
												double AreaOffsety=y-designAreay;//组件区域Offset
												// getCenterLocation takes the y offset before the x
												// offset; its result gives the view position for the
												// rotated item.
												JSONObject result = DIYPageUtil.getCenterLocation(width, height, location.getDouble("rotation"), AreaOffsety, AreaOffsetx);
												jpgView.setLayoutParams(param);
												jpgView.setX(result.getInt("x"));
												jpgView.setY(result.getInt("y"));
												jpgView.setRotation(rotation);
												disignArea.addView(jpgView);
												sourceBitmap=null;
												jpgView=null;
			        						
			        						}
									}else{
			        						
											RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,height);
			        						dispalyArea .setLayoutParams(param);
											dispalyArea .setBackgroundDrawable(Drawable.createFromPath(desc));
											dispalyArea.setX(x); 
											dispalyArea.setY(y);
			        						
											diyroot.addView(dispalyArea);
											// A new container is made for each mask-enabled image,
											// so every one of them keeps its own bounds.
											dispalyArea=new RelativeLayout(GoodsDIYPreviewActivityH.this);
										
			        					}
			        				
									}  else if (media.getString("mediaType").equals("advancedImageMask")) {
										// Print pixels at 300 dpi per screen pixel, whichever side
										// needs more: a 254 by 127 mm page in a 300 by 300 px slot
										// gives 3000/300 and 1500/300, so factor is 10.
										double factor = Math.max(300*pageWidth/25.4 /width, 300*pageHeight/25.4 /height);  
											
			        						//提供shape 提供居中的坐标
											double  AreaOffsetx=x -designAreax;//组件区域Offset
											double AreaOffsety=y-designAreay;//组件区域Offset
											JSONObject result = DIYPageUtil.getCenterLocation(width, height, rotation, AreaOffsety, AreaOffsetx);
			        					
			        						jpgView = new ImageView(GoodsDIYPreviewActivityH.this);
			        						simplePhoto = new SimplePhoto(media,location,num,j,currentAMedia,factor);
			        						Log.i("media_type=advanced", media.toString());
			        						  simplePhoto.setZoomrate(zoomrate);
			                                  simplePhoto.setResult(result);
			                                  simplePhoto.setLocationcopy(location.toString());
			        						currentAMedia++;
			        						 maskBitmap = simplePhoto.getComplateImage();
			        						jpgView.setImageBitmap(maskBitmap);
			        						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,height);	
			        						jpgView.setLayoutParams(param);
				        					jpgView.setX(result.getInt("x"));
			            					jpgView.setY(result.getInt("y"));
			        						jpgView.setRotation(rotation);
			        						// The SimplePhoto is kept as the view's tag, so the
			        						// slot's data stays with its view.
			        						jpgView.setTag(simplePhoto);
			        					
			        					
			        						
			        						disignArea.addView(jpgView);
											
											
											//清空变量信息
											jpgView=null;
											 maskBitmap=null;
			    				    	} else {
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
 * Sizes the view to its content with unspecified specs, lays it out at 0,0 and returns its drawing
 * cache, which the view owns.
 */
private Bitmap loadBitmap(View view) {
 	view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
 	 view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	 view.buildDrawingCache();
	 return view.getDrawingCache();
}
//将view转化为bitmap
public Bitmap getBitmapFromView(View view) {
	LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  
			LayoutParams.WRAP_CONTENT);
	view.setLayoutParams(params);
	view.destroyDrawingCache();
	view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	 view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	 view.setDrawingCacheEnabled(true);
	 drawnBitmap = view.getDrawingCache(true);
	Log.i("bitmapsize_bitmap", drawnBitmap.getRowBytes()*drawnBitmap.getHeight()+"bitmap.getHeight()"+drawnBitmap.getHeight()+
          "bitmap.getWidth()"+drawnBitmap.getWidth());
	
	return drawnBitmap;
	        }
//存储bitmap
private boolean savePic(Bitmap pBitmap, String strName) {
	 FileOutputStream fos= null;
	 try {
	  fos = new FileOutputStream(strName);
	  if (null != fos) {
	   pBitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
	   fos.flush();
	    try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}  
	   return true;
	  }
	 } catch (FileNotFoundException e) {
	  e.printStackTrace();
	 } catch (IOException e) {
	  e.printStackTrace();
	 } finally {
		 if (fos != null) {
		 try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		 }
		 
	 }
	 return false;
	}

 
private void loadRaltiveLayoutofPage() {
		try {
			// This runs on a background thread. Keys are the page index as a decimal string, the
			// same keys PageBitmapProvider reads. what=7 is sent after the last page, so the curl
			// view is attached once every page has been rendered; a page that fails sends it too,
			// and the pages not drawn are drawn when turned to.
			for (int i = 0; i < pageNum; i++) {
				 // A page already in the cache is not rendered again.
				 sourceBitmap =mMemoryCache.get(i+"");
				if(sourceBitmap ==null){
					 sourceBitmap =getBitmapFromView(load_dispalyArea(i));
					 mMemoryCache.put(i+"", sourceBitmap);
				}
			
				if(i==pageNum-1){
					Message msg = new Message();
					msg.what=7;
					msg.obj = pageNum;
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(7);
		}		
}
	
/**
 * The popup is dismissed so its window does not outlive the activity, and the receiver registered
 * in installBusiness is unregistered.
 */
@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		if(popupWindow!=null&&popupWindow.isShowing()){
		
			popupWindow.dismiss();
		}
		unregisterReceiver(msgReceiver);
	}
	/**
	 * Drops pending what=0 messages and the handler itself, after which any send or post through
	 * mHandler fails.
	 */
	public void releaseRes(){
		if (mHandler != null && mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		mHandler = null;
	}
	
	/**
	 * Creates the two-page curl view at the size from initParams and wires the provider and
	 * page-turn callback, but does not add it; what=7 does that once pages are ready.
	 */
	private void loadPreviewMiddle() {
		mCurlView = new CurlView(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(previewPageWidth,previewPageHeight);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCurlView.setLayoutParams(param);
		mCurlView.setBitmapProvider(new PageBitmapProvider());
		mCurlView.setBackgroundDrawable(null);
		mCurlView.setBackgroundColor(Color.TRANSPARENT);
        mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
        mCurlView.setEnableTouchPressure(true);
        mCurlView.setMove_pu(new CurlView.Move_UP() {
			
			@Override
			public void changePage() {
				// currentPage was last set by the provider, so the title follows the most recently
				// supplied page.
				changTitle(currentPage);
				sondPage=currentPage;
				Log.i("getCurrentIndex",mCurlView.getCurrentIndex()+"");
			}
		});
		temp_main_layout_root = (RelativeLayout)findViewById(R.id.temp_main_layout_root);
		  changTitle(currentPage);
	}
	
    
	///////////////////////////////////////////////////////////////////////仿翻页效果
    /**
     * Bitmap provider.
     */
    private class BitmapProvider implements com.jameschen.trunPage.view.CurlView.BitmapProvider {

     

        /**
         * Reads the page as a JPEG from storeDir, named by page index, and cuts out the left half
         * for even indexes and the right half for odd ones; on any failure it returns an empty
         * bitmap of the requested size.
         */
        @Override
        public Bitmap getBitmap(int width, int height, int index) {
        	
        	Bitmap b;
			try {
				
				Log.i("==========", index+"");
				int  pageIndex=0;
				boolean pageside=true;
				if(index%2==0){
					pageIndex=index/2;
					pageside=true;
				}else{
					pageIndex=index/2;
					pageside=false;
				}
				currentPage=pageIndex;
				   String location =  storeDir+"/"+pageIndex+".jpg";
				   if(pageside){
					   
					    sourceBitmap =   BitmapFactory.decodeFile(location);
					    b= Bitmap.createBitmap(sourceBitmap,0,0,sourceBitmap.getWidth()/2, sourceBitmap.getHeight()); 
					    
				   }else{
					   
					   b= Bitmap.createBitmap(sourceBitmap,sourceBitmap.getWidth()/2,0,sourceBitmap.getWidth()/2, sourceBitmap.getHeight()); 
						   
					   
				   }
				   sourceBitmap=null;
				   
	        } catch (Exception e) {
	        	e.printStackTrace();
	            drawnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	         
	            canvas = new Canvas(drawnBitmap);
	            
		        Paint paint = new Paint();
		        paint.setColor(Color.BLACK);
		        paint.setStyle(Paint.Style.FILL);
		        canvas.drawColor(Color.TRANSPARENT);
		        paint.setTextSize(50);
		        paint.setTextAlign(Paint.Align.LEFT);
		        paint.setAntiAlias(true);
	            b = drawnBitmap;
	        }
			
			
		   return b;
        }

        /**
         * Returns a two-element array of zeros.
         */
        @Override
        public int[] setBitmapSize() {
        	int[] picSize = new int[2];
            return picSize;
        }

		@Override
		public int getBitmapCount() {
			return pageNum*2;
		}
    }

    
    ///////////////////////////////////////////////////////////////////////仿翻页效果
    /**
     * Bitmap provider.
     */
    private class PageBitmapProvider implements com.jameschen.trunPage.view.CurlView.BitmapProvider {

    	/**
    	 * Half the width and the full height of the last page bitmap cut.
    	 */
    	private int picSizeW = -1;
    	private int picSizeH = -1;
        @Override
        public Bitmap getBitmap(int width, int height, int index) {
        	
        	Bitmap b;
			try {
				
				Log.i("==========", index+"");
				int  pageIndex=0;
				boolean pageside=true;
				// Even indexes are the left half of page index/2 and odd ones the right half, so
				// index 7 is the right half of page 3.
				if(index%2==0){
					pageIndex=index/2;
					pageside=true;
				}else{
					pageIndex=index/2;
					pageside=false;
				}
			
				currentPage=pageIndex;
				  
				sourceBitmap  = mMemoryCache.get(currentPage+"");
				
				if(sourceBitmap !=null){
					Log.i("bm_size", "..."+sourceBitmap.getRowBytes()* sourceBitmap.getWidth());    
				}
				// A page not yet rendered or already evicted is rendered now and cached for the
				// next turn.
				if(sourceBitmap ==null){
						sourceBitmap=getBitmapFromView(load_dispalyArea(currentPage));
				
					Log.i("bm_size", "..."+sourceBitmap.getRowBytes()* sourceBitmap.getWidth());
						 mMemoryCache.put(currentPage+"", sourceBitmap);
				}
				 
			     
			    Matrix		m = new Matrix(); 
  		     
	          //把背景切分为两部分
			   if(pageside){
				  
				   // A scale of 1 makes createBitmap a plain crop of one half.
				   m.setScale(1, 1);  
					 pageBitmap  = Bitmap.createBitmap(sourceBitmap,0,0,sourceBitmap.getWidth()/2, sourceBitmap.getHeight(), m,true);
				
					picSizeW = sourceBitmap.getWidth()/2;
					 picSizeH = sourceBitmap.getHeight();
					
					Log.i("Canvase", sourceBitmap.getWidth()/2+"....."+sourceBitmap.getHeight());
				    
			   }else{
				
					 m.setScale(1, 1);  
					 pageBitmap  = Bitmap.createBitmap(sourceBitmap,sourceBitmap.getWidth()/2,0,sourceBitmap.getWidth()/2, sourceBitmap.getHeight(), m,true);
					 picSizeW = sourceBitmap.getWidth()/2;
					 picSizeH = sourceBitmap.getHeight();
				
					 Log.i("Canvase", sourceBitmap.getWidth()/2+"....."+sourceBitmap.getHeight());
			   }
			   
			  Log.i("bitmapsize_bitmap_b", pageBitmap.getRowBytes()*pageBitmap.getHeight()+"bitmap.getHeight()"+pageBitmap.getHeight()+
				          "bitmap.getWidth()"+pageBitmap.getWidth());
				mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
				}
			      });
				b = pageBitmap;
			   
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	   drawnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		           
				Log.i("Canvase", width+"....."+height);
		            canvas = new Canvas(drawnBitmap);
		            
			        Paint paint = new Paint();
			        paint.setColor(Color.BLACK);
			        paint.setStyle(Paint.Style.FILL);
			        canvas.drawColor(Color.TRANSPARENT);
			        paint.setTextSize(50);
			        paint.setTextAlign(Paint.Align.LEFT);
			        paint.setAntiAlias(true);
				    Log.i("bitmapsize_bitmap_bitmap", drawnBitmap.getRowBytes()*drawnBitmap.getHeight()+"bitmap.getHeight()"+drawnBitmap.getHeight()+
	 				          "bitmap.getWidth()"+drawnBitmap.getWidth());
			            b = drawnBitmap;
	        }
			
			
		   return b;
        }

        @Override
        public int[] setBitmapSize() {
        	// Suggests a collection before CurlView sizes its bitmaps, and reports a fixed
        	// 200x200.
        	System.gc();
        	int[] picSize = {200,200};
            return picSize;
        }

		@Override
		public int getBitmapCount() {
			// Two bitmaps per page, one for each half; ten pages give 20.
			return pageNum*2;
		}
    }
    private class SizeChangedObserver implements com.jameschen.trunPage.view.CurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h) {
        }
    }
    
	/**
	 * broadcastReceive
	 */
	private class MsgReceiver extends BroadcastReceiver {

        /**
         * Runs the whole build on each matching broadcast, on the main thread, and hands page
         * rendering to a new thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	try {
        		
        		// The order matters. autofill writes maskSource before any page is drawn, and only
        		// for a new design: a detail back from the edit screen stays as it is.
        		// initParams sets previewPageWidth/Height and pageNum, which loadPreviewMiddle and
        		// the providers read. showDialog creates mmDialog before the thread can post
        		// what=7, which dismisses it.
        		if(edit!=3){
        			autofill();
        		}
        		initParams();
        		 loadPreviewMiddle();
        	    showDialog();
				   new  Thread(new Runnable() {
	        		    
			                  @Override
			                  public void run() {
			                	  
			                	  loadRaltiveLayoutofPage();

			                  }
			  		    	}).start();
	
			} catch (Exception e) {
				e.printStackTrace();
				finish();
	       	    android.os.Process.killProcess(android.os.Process.myPid());  
			}
        	
      
                    
        }
    }
	@Override
	protected void onStart() {
		Log.i("starts", "Aonstart");
	
		super.onStart();
	}
	@Override
	protected void onRestart() {
	
       // start only changes here, where a true value is reset to false.
       Log.i("starts", "AonRestart"+start);
		
		if(start){
	        Log.i("start", "cc"+start);
			start=false;
			
		}
	
		super.onRestart();
	}
	/**
	 * Returns the maskSource of the first visible filled photo slot in page and item order and
	 * makes it the template image; with no such slot, or on a JSON error, it returns null and the
	 * image stays unchanged.
	 */
	private  String getImagePath(){
	
		   try {
			JSONArray pageList = detail.getJSONArray("pageList");  
			
		  	for (int i = 0; i < pageList.length(); i++) {
		  		
		  		
		  			JSONArray itemList = pageList.getJSONObject(i).getJSONObject("content").getJSONArray("itemList");	
		  			for (int j = 0; j < itemList.length(); j++) {
		  		
		  				JSONObject element = itemList.getJSONObject(j);
		  				JSONObject media = element.getJSONObject("media");
		  				if (element.getBoolean("visible")) {
		  					if (
		  							element.getJSONObject("media").getString("mediaType").equals("advancedImageMask")) {
		  					  
		  					   if(!media.getBoolean("defaultState")){
		  						  String url =media.getString("maskSource");
		  						   //设置默认照片
		  						  template.setImage(url);
		  						   return url;
		  					   }
		  				}
		  			}
		  		}
		  	}
		  	}catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
	}
	
	
	/**
	 * The number of filled photo slots, which is what the upload progress is measured against;
	 * with uploaded, only those whose photo is recorded in prefs as uploaded.
	 */
	private  int getUploadMax(boolean uploaded){
		int max =0 ;
		   try {
			JSONArray pageList = detail.getJSONArray("pageList");  
		  	for (int i = 0; i < pageList.length(); i++) {
		  			JSONArray itemList = pageList.getJSONObject(i).getJSONObject("content").getJSONArray("itemList");	
		  			for (int j = 0; j < itemList.length(); j++) {
		  				JSONObject element = itemList.getJSONObject(j);
		  				JSONObject media = element.getJSONObject("media");
		  				if (element.getBoolean("visible")) {
		  					if (
		  							element.getJSONObject("media").getString("mediaType").equals("advancedImageMask")) {
		  				
		  					   // When uploaded is false, the prefs lookup is skipped and every
		  					   // filled slot counts.
		  					   if(!media.getBoolean("defaultState")&&(!uploaded||SPUtils.contains(this, media.getString("maskSource")))){
		  						   Log.i("xiabiao", i+"...."+j);
		  						  
		  						   max++;
		  					   }
		  				}
		  			}
		  		}
		  	}
		  	}catch (JSONException e) {
				e.printStackTrace();
			}
			return max;
	}
	
	
	
	/**
	 * Clears the template image, collects each filled slot as "page_item@path" (for example "2_5@"
	 * plus the path), then lets changeDetail write that slot's upload name and print location.
	 */
	private  Boolean  getCartString(){
		
		template.setImage("");
		List<String> urls=new ArrayList<String>();
		 try {
				JSONArray pageList = detail.getJSONArray("pageList");  
			  	for (int i = 0; i < pageList.length(); i++) {
			  			JSONArray itemList = pageList.getJSONObject(i).getJSONObject("content").getJSONArray("itemList");	
			  			for (int j = 0; j < itemList.length(); j++) {
			  				JSONObject element = itemList.getJSONObject(j);
			  				JSONObject media = element.getJSONObject("media");
			  				if (element.getBoolean("visible")) {
			  					if (
			  							element.getJSONObject("media").getString("mediaType").equals("advancedImageMask") ) {
			  					   if(!media.getBoolean("defaultState")) {
			  						  String url =media.getString("maskSource");
			  						  Log.i("maskSource", url);
			  						   String name=(String) SPUtils.get(GoodsDIYPreviewActivityH.this, url, "no");
			  						   if(!"no".equals(name)){
			  							   
			  							
			  						   }
			  						   urls.add(i+"_"+j+"@"+url);
			  					
			  					   }
			  				}
			  			}
			  	}
			  	}
			  	}catch (JSONException e) {
					e.printStackTrace();
				}
		  Log.i("urlsssssss", urls.toString());
		  for(int i =0;i<urls.size();i++){
			   String piclocation = urls.get(i).split("@")[0];
			   String source = urls.get(i).split("@")[1];
			   changeDetail(piclocation,source);
			  
		  }
	
			return true;
	 
	  
		 
	}
	 
	 /**
	  * Swaps the local path in one slot for its stored upload name, makes that name the template
	  * image if none is set, and derives printLocation from the slot's location and rotation. If
	  * printLocation is missing, the name has already been written before the error is logged.
	  */
	 private void  changeDetail(String piclocation,String source){
		 Log.i("maskSource_haha", source);
		 String name=(String) SPUtils.get(GoodsDIYPreviewActivityH.this, source, "no");
		   if(!"no".equals(name)){
			  
		   }
		   Log.i("String_names", name);
		   String[] pageelement = piclocation.split("_");
	
		   try {
			   String imagePath =    template.getImage();
			   Log.i("maskSource_hahahaha", imagePath+"??"+piclocation +".."+name);
			   if(imagePath==null||"".equals(imagePath)){
				   template.setImage(name);
			   }
			  detail.getJSONArray("pageList").getJSONObject(Integer.parseInt(pageelement[0])).getJSONObject("content")
				 .getJSONArray("itemList").getJSONObject(Integer.parseInt(pageelement[1])).getJSONObject("media").put("maskSource", name);
				
			  JSONObject printLocation =  detail.getJSONArray("pageList").getJSONObject(Integer.parseInt(pageelement[0])).getJSONObject("content")
						 .getJSONArray("itemList").getJSONObject(Integer.parseInt(pageelement[1])).getJSONObject("printLocation");
		
			
			   JSONObject location =  detail.getJSONArray("pageList").getJSONObject(Integer.parseInt(pageelement[0])).getJSONObject("content")
						 .getJSONArray("itemList").getJSONObject(Integer.parseInt(pageelement[1])).getJSONObject("location");
			  Log.i("rotation", location.toString());
	      	  int printx=0;
	      	  int  printy=0;
			  int x = location.getInt("x");
			  int y = location.getInt("y");
			  int width = location.getInt("width");
			  int height = location.getInt("height");
			  int rotation =location.getInt("rotation");
	      	// Rotation 0 copies x and y; 90 and any value other than 0 or 180 also swap width and
	      	// height in printLocation.
	      	if(rotation==0){
        		printx = x;
        		printy = y;
        	
        	}else  if(rotation ==90){
        		// With x 500, width 200 and height 100, sum gives 50, so printx is 500-200-50-50 =
        		// 200 and printy stays 100.
        		printx = x - width - sum(height, width) - sum(height, width);
        		printy = y;
        		 printLocation.put("width", height+"");
        		printLocation.put("height", width+"");
        	}else  if(rotation==180){
        		printx = x - width;
        		printy = y- height;
        		
        	}else{
        		printx = x;
        		printy = y-width;
        		printLocation.put("width", height+"");
        		printLocation.put("height", width+"");
        	
        	}
	      	// x and y are stored as strings and rotation as a number.
	      	printLocation.put("x", printx+"");
			printLocation.put("y", printy+"");
			printLocation.put("rotation", rotation);
			detail.getJSONArray("pageList").getJSONObject(Integer.parseInt(pageelement[0])).getJSONObject("content")
			 .getJSONArray("itemList").getJSONObject(Integer.parseInt(pageelement[1])).put("printLocation",printLocation);
			Log.i("rotation", "...n"+printLocation+"\n"+printx+"..."+printy);
			   }catch (JSONException e1) {
				Log.i("error..................>>>>>>>", e1.getMessage());
				e1.printStackTrace();
			}  
	 }
	 /**
	  * Half the difference between the two sides, with integer division before abs, so 101 and 200
	  * give 49, and equal sides give 0.
	  */
	 public int sum(int height, int width) {
				
				return (height - width) == 0 ? 0 : Math.abs((height - width) / 2);
			}
		
		/**
		 * Collects filled photos that have no upload name, where the lookup yields the "no"
		 * default, and starts UploadMemberPictureService with them and the size and option fields
		 * below.
		 */
		private void  setUploadImage(){
			try {
				JSONArray pageList = detail.getJSONArray("pageList");  
			  	for (int i = 0; i < pageList.length(); i++) {
			  		
			  			JSONArray itemList = pageList.getJSONObject(i).getJSONObject("content").getJSONArray("itemList");	
			  			for (int j = 0; j < itemList.length(); j++) {
			  				JSONObject element = itemList.getJSONObject(j);
			  				JSONObject media = element.getJSONObject("media");
			  				if (element.getBoolean("visible")) {
			  					if (
			  							element.getJSONObject("media").getString("mediaType").equals("advancedImageMask") ) {
			  					  
			  					   if(!media.getBoolean("defaultState")){
			  						  String url =media.getString("maskSource");
			  					
			  						  String name =(String) SPUtils.get(GoodsDIYPreviewActivityH.this, url, "no");
			  						  if("no".equals(name)){
			  							  if(unUploadlist==null){
			  								  unUploadlist=new ArrayList<String>();
			  							  }
			  							  unUploadlist.add(url);
			  							
			  						  }
			  							Log.i("url_1",i+url+"..."+name);
			  						  
			  					
			  					   }
			  				}
			  			}
			  	}
			  	}
			  	}catch (JSONException e) {
					e.printStackTrace();
				}
			if(unUploadlist!=null){
				 // Copied into a raw ArrayList so putParcelableArrayList accepts it.
				 unUploadlist1 = new ArrayList(unUploadlist);
				 Log.i("hahah", unUploadlist1.size()+"...");
			  	   Intent intentdownload = new Intent(GoodsDIYPreviewActivityH.this, UploadMemberPictureService.class);
					Bundle  bundledownload = new Bundle();
					bundledownload.putParcelableArrayList("imagepath", unUploadlist1);
					bundledownload.putInt("screenW", maxWidth);
					bundledownload.putInt("screenH", maxHeight);  
					bundledownload.putInt("options", options);  
					intentdownload.putExtras(bundledownload);
					startService(intentdownload);
			
			}
		}
		/**
		 * Passed to the upload service as "screenH", "options" and "screenW".
		 */
		private  int maxHeight=1800;
		private  int  options=90;
		private  int  maxWidth  =1200;
		
		private  void  getWH(){
		}	
 
}
