/*
 * Application subclass that prepares shared app state once, when the process starts. onCreate
 * first stores the static instance that getInstance() returns, then builds the SQLite helper,
 * configures ImageLoader, creates two image folders and starts an automatic login. It then seeds
 * and reads the system settings. The login posts stored credentials on a background thread and
 * passes the reply to a main-thread Handler. That Handler sets userInfo from stored user record 1
 * only when the reply's "res" field is "ok", and isLogin() reports whether that happened. The
 * settings object read at startup backs isWifiUpload and isInformationRemind.
 */
package com.talvatec.app.activity.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.talvatec.app.db.DataBaseHelper;
import com.talvatec.app.db.LoginDao;
import com.talvatec.app.db.SystemSettingDao;
import com.talvatec.app.pojo.SystemSet;
import com.talvatec.app.pojo.UserInfo;
import com.talvatec.app.util.GenericUtil;
import com.talvatec.app.util.HttpUtil;
import com.talvatec.app.util.NetUtils;
import com.talvatec.app.util.OkHttpUtil;

import im.fir.sdk.FIR;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContext extends Application{
	private LoginDao loginDao;
	private DataBaseHelper dbHelper;
	private static AppContext instance;
	/**
	 * Null until the auto-login reply is "ok" or setUserInfo is called; isLogin() depends only on
	 * this field.
	 */
	private UserInfo userInfo;
	private final String key="A1B2C3D4E5F60708";
	private SystemSettingDao systemSettingDao;
	private SystemSet systemSet;
	@Override
	public void onCreate() {
		super.onCreate();

		FIR.init(this);
		// Set before the init steps below, so anything they call can already reach the app through
		// getInstance().
		instance=this;

		// The same file name and schema version 2 are used again by getDataBaseHelper when it
		// rebuilds the helper.
		dbHelper=new DataBaseHelper(this, "sjkydiy.db", 2);
		initImageLoader(this);
		initDir();
		autoLogin();
		initSystem();
	}
	private void initDir() {
		// mkdirs also creates any missing parent folders of the two cache folders, IMAGE and
		// PREVIEW.
		String cache_img=GenericUtil.GOODS_IMAGE_SDCARD_DIR+"IMAGE";
		File cache_dir=new File(cache_img);
		if(!cache_dir.exists()){
			cache_dir.mkdirs();
		}
		String preview=GenericUtil.GOODS_IMAGE_SDCARD_DIR+"PREVIEW";
		File preview_dir=new File(preview);
		if(!preview_dir.exists()){
			preview_dir.mkdirs();
		}
	}
	public static AppContext getInstance(){
		return instance;
	}
	/**
	 * Created while the field initialiser runs, so it binds to the Looper of the thread
	 * constructing the Application (the main thread). handleMessage, and the userInfo write inside
	 * it, therefore run on that thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 1 is the raw response string that the autoLogin worker thread posts.
			case 1:
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(msg.obj.toString());
					String res=jsonobject.getString("res");
					if("ok".equals(res)){
						// On any "res" other than "ok", userInfo stays null and the app stays
						// logged out.
						UserInfo uinfo=loginDao.getUserinfo(1);
						instance.setUserInfo(uinfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Does nothing without a network connection or without stored user 1. It sets loginDao before
	 * either check, because the Handler reads loginDao when the reply arrives.
	 */
	private void autoLogin() {
		loginDao=new LoginDao(this);
		if(NetUtils.isConnected(this)){
			if(loginDao.getUserinfo(1)!=null){
				UserInfo info=loginDao.getUserinfo(1);
				final Map<String, String> ps=HttpUtil.getBaseParamMap(info.getUserName(), info.getPwd());
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Blocking post runs off the main thread; the result goes back through
							// the handler rather than touching userInfo here.
							String res = OkHttpUtil.post("https://www.shop.example/app/app_auto_login.do", ps);
							Message msg=new Message();
							msg.what=1;
							msg.obj=res;
							handler.sendMessage(msg);
						} catch (Exception e) {}
					}
				}).start();
			}
		}
	}
	//ImageLoader 初始化
	public static void initImageLoader(Context context) {
		// Lower thread priority keeps image loading behind the UI. LIFO loads the most recently
		// requested images first. Disc cache files are named by the MD5 of their URI and kept in
		// the cache folder temp, which Settings measures and clears.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(new File(context.getCacheDir(), "temp"), null, new Md5FileNameGenerator()))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// ImageLoader is a singleton, so this configuration applies to every displayImage call in
		// the app.
		ImageLoader.getInstance().init(config);
	}
	public DataBaseHelper getDataBaseHelper() {
		// Rebuilds the helper lazily if the field is null, with the same name and version as in
		// onCreate.
		if(dbHelper==null){
			dbHelper=new DataBaseHelper(this, "sjkydiy.db", 2);
		}
		return dbHelper;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public boolean isLogin(){
		return userInfo==null?false:true;
	}
	public String getKey() {
		return key;
	}
	/**
	 * DefaultData runs before getSystemSet on every start. After Destroy, this method or
	 * setSystemSet must run again before the two settings checks below.
	 */
	public void initSystem(){
		systemSettingDao=new SystemSettingDao(this);
		systemSettingDao.DefaultData();
		systemSet=systemSettingDao.getSystemSet();
	}

	public SystemSet getSystemSet() {
		return systemSet;
	}

	public void setSystemSet(SystemSet systemSet) {
		this.systemSet = systemSet;
	}

	/**
	 * 是否允许2g3g 上传
	 * @return
	 */
	public boolean isWifiUpload(){
		// Only a status of exactly 1 returns true; 0 or any other value returns false. Reads
		// systemSet, so it must be non-null.
		if(systemSet.getPic_wifi_status()==1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否打开订单信息提醒
	 * @return
	 */
	public boolean isInformationRemind(){
		if(systemSet.getInformation_status()==1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Drops the settings and their DAO but not the user or the database helper.
	 */
	public void Destroy(){
		systemSettingDao=null;
		systemSet=null;
	}
}
