/*
 * Settings screen with two checkboxes, for message reminders and for Wi-Fi-only picture upload,
 * plus a cache row. The checkbox states are read from AppContext, and each change is written
 * through SystemSettingDao. The cache row shows the total size of the files directly in the cache
 * "temp" directory and, after confirmation, clears it with DataCleanManager. Finishing the screen
 * reopens MainActivity at the page index this screen was started with.
 */
package com.talvatec.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatec.app.R;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.activity.base.BaseActionBarActivity;
import com.talvatec.app.db.DataCleanManager;
import com.talvatec.app.db.LoginDao;
import com.talvatec.app.db.SystemSettingDao;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 设置中心
 * 
 */
public class SystemSettingActivity extends BaseActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * 消息提醒和图片wifi上传的选择框
	 */
	CheckBox information_status, pic_wifi_status;

	/**
	 * 清除缓存
	 */
	LinearLayout clear_cache;
	TextView cache_info;
	
	private AppContext appContext;
	Handler mHandler;

	private LoginDao loginDao = null;
	SystemSettingDao systemSettingDao = null;
	/**
	 * 缓存文件的总字节数
	 */
	long fileLength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.procedure_settings);
        setTitle("设置");
        showRightButton(false);
		// initView must run before initHandler, which writes to cache_info, and initHandler must
		// run before initData, which uses appContext. The listeners are registered before
		// initData, so a setChecked that changes a box also writes the value through the DAO.
		initView();
		initHandler();
		initEvent();
		initData();
		initCache();

	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	private void initCache() {

		/**
		 * 获取本地缓存文件大小
		 */
		File file = new File(getCacheDir().getPath() + "/temp");
		// The directory is created if it is missing so that listFiles has a directory to read.
		if (file.exists() == false) {
			Log.i("res", "not file");
			file.mkdir();// 创建文件夹
		}
		Log.i("res", file.getPath());
		File[] files = file.listFiles();// 拿到temp目录下的文件
		for (int i = 0; i < files.length; i++) {
			// Only plain files directly in temp are counted, and subdirectories are skipped.
			if (files[i].isFile()) {
				Log.i("res", files[i].getPath());
				fileLength = fileLength + files[i].length();// 获取字节数的大小
			}
		}

		Log.i("res", fileLength + "");
		// Integer division is used throughout: 1572864 bytes is 1536 KB, which is above 1024, so
		// "1MB" is shown; exactly 1024 KB stays "1024KB".
		if ((fileLength / 1024) > 1024) {
			cache_info.setText(((fileLength / 1024) / 1024) + "MB");
		} else {
			cache_info.setText((fileLength / 1024) + "KB");
		}
	}

	/**
	 * 初始化完成后调用
	 */
	protected void onStart() {
		super.onStart();
		// Re-reads the stored settings each time the screen becomes visible, in addition to the
		// call made in onCreate.
		initData();
	}

	/**
	 * 离开设置时重新打开主页面，显示进入设置前的页面（MainActivity 传入的 index）
	 */
	public void finish() {
		// Passes back the "index" extra this screen was started with, or 0 if there is none, as
		// MainActivity's defaultViewIndex.
		startActivity(new Intent(this, MainActivity.class).putExtra("defaultViewIndex", getIntent().getIntExtra("index", 0)));
		super.finish();
	}

	/**
	 * 页面销毁时调用
	 */
	protected void onDestroy() {
		super.onDestroy();
		appContext.Destroy();
	}

	@SuppressWarnings("static-access")
    private void initData() {
        // initSystem is called before the two flags are read, so the checkboxes reflect the
        // current stored settings.
        appContext.initSystem();
        if (appContext.isInformationRemind() == true) {
            information_status.setChecked(true);
        } else {
            information_status.setChecked(false);
        }
        if (appContext.isWifiUpload() == true) {
            pic_wifi_status.setChecked(true);
        } else {
            pic_wifi_status.setChecked(false);
        }
    }

	private void initEvent() {
		information_status.setOnCheckedChangeListener(this);
		pic_wifi_status.setOnCheckedChangeListener(this);
		clear_cache.setOnClickListener(this);
	}

	private void initHandler() {
		appContext = (AppContext) getApplication();
		loginDao = new LoginDao(this);
		systemSettingDao = new SystemSettingDao(this);
		cache_info.setText("0KB");

		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
			}
		};

	}

	private void initView() {
		information_status = (CheckBox) findViewById(R.id.information_status);
		pic_wifi_status = (CheckBox) findViewById(R.id.pic_wifi_status);

		clear_cache = (LinearLayout) findViewById(R.id.clear_cache);
		cache_info = (TextView) findViewById(R.id.cache_info);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.information_status) {
			if (isChecked) {
				information_status(1);
			} else {
				information_status(0);
			}
		} else if (buttonView.getId() == R.id.pic_wifi_status) {
			if (isChecked) {
				pic_wifi_status(1);
			} else {
				pic_wifi_status(0);
			}
		}

	}

	private void pic_wifi_status(int i) {
		if (i == 0) {
			// Both branches forward i unchanged, and values other than 0 and 1 are ignored.
			systemSettingDao.pic_wifi_status(i);
		} else if (i == 1) {
			systemSettingDao.pic_wifi_status(i);
		}
	}

	private void information_status(int i) {
		if (i == 0) {
			systemSettingDao.information_status(0);
		} else if (i == 1) {
			systemSettingDao.information_status(1);
		}
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clear_cache) {
			new AlertDialog.Builder(this).setTitle("清楚缓存").setMessage("您确定要清除缓存吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DataCleanManager
									.cleanFilesCache(SystemSettingActivity.this);
							// The label is reset to "0KB" directly, without recounting the
							// directory.
							cache_info.setText("0KB");
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(SystemSettingActivity.this, "当前已取消清理缓存",
									Toast.LENGTH_SHORT).show();
						}
					}).create().show();
		}

	}

	/**
	 * 用户安全
	 */
	private void user_safe() {

	}

	/**
	 * 默认的地址信息
	 */
	private void address_info() {

	}
}
