/*
 * Registers a new member by phone number in two steps: the user asks for an SMS code, then submits
 * the phone number, the code and the password typed twice. Both requests run on worker threads and
 * post their reply to one main-thread Handler, keyed by `what`: 0 is the code reply, 1 is the
 * register reply and 2 is an IOException. A successful code request starts a 60-second countdown
 * on the send button. A successful registration stores the account through LoginDao, SPUtils and
 * AppContext, then opens MainActivity. The submit button is clickable only while the terms
 * checkbox is ticked.
 */
package com.talvatec.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.talvatec.app.R;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.activity.base.BaseActionBarActivity;
import com.talvatec.app.db.LoginDao;
import com.talvatec.app.pojo.UserInfo;
import com.talvatec.app.util.OkHttpUtil;
import com.talvatec.app.util.PassWordMD5;
import com.talvatec.app.util.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  会员注册的类
 *
 */
public class RegionActivity extends BaseActionBarActivity implements
		android.view.View.OnClickListener {

	private EditText reg_code, reg_phone, reg_set_new_pass, reg_set_next_pass;
	private Button reg_send_code, reg_submit;
	private AppContext appContext;
	private ProgressDialog progDialog;
	private LoginDao loginDao = null;
	public long PhoneCheckId = 0;
	private boolean regSubmit = false;
	private CheckBox reg_clause;
	/**
	 * Created in initevent and started only after the server accepts a code request, so a failed
	 * send can be retried at once.
	 */
	private TimeCount time = null;
	/**
	 * Created in initevent; both worker threads post to it, so it must exist before either button
	 * can start a request.
	 */
	private Handler handler = null;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region);
        setTitle("帐号注册");
        showRightButton(false);     //右侧按钮是否显示
		// Views and the DAO are bound first; the handler and timer built next are only used once a
		// click starts a request.
		initView();
		initevent();
	}

	/**
	 * 设置按钮事件
	 * 1、实例化获取验证码的倒计时，处理发送验证码和注册结果的handler
	 * 
	 */
	private void initevent() {
		// The countdown runs for 60000 ms with a tick every 1000 ms, so the button label counts
		// down once per second before the button is enabled again.
		time = new TimeCount(60000, 1000);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// String.valueOf turns the null obj of an empty what-2 message into the text
				// "null" instead of failing.
				String res = String.valueOf(msg.obj);
				// progDialog holds whichever progress dialog the last request opened, so every
				// outcome closes it, failures included.
				progDialog.dismiss();
				switch (msg.what) {
				case 0:
					try {
						JSONObject jo = new JSONObject(res);
						if ("ok".equals(jo.getString("result"))) {
							Toast.makeText(RegionActivity.this, jo.getString("info"), Toast.LENGTH_LONG).show();
							time.start();
						} else if ("error".equals(jo.getString("result"))) {
							// On an error result the server's info text is shown, and the button
							// stays usable because the countdown is not started.
							Toast.makeText(RegionActivity.this, jo.getString("info"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					progDialog.dismiss();
					try {
						JSONObject jo = new JSONObject(res);
						if ("ok".equals(jo.getString("result"))) {
							long id = jo.getLong("memberId");
							// The password is read from the field again when the reply arrives,
							// and only its PassWordMD5 form is stored.
							String userPassword = reg_set_new_pass.getText().toString().trim();
							String md5pwd = PassWordMD5.createMD5PassWord(userPassword);
							UserInfo info = new UserInfo();
							info.setPwd(md5pwd);
							info.setUserId(id);
							info.setUserName(jo.getString("username"));
							info.setAutologin(1);
							info.setHeadImg(jo.getString("image"));
							// The account is written to the local database, the user name to
							// shared preferences and the user to AppContext before this screen
							// closes.
							loginDao.save(info);
                            SPUtils.put(RegionActivity.this,"userName",info.getUserName());

							/**
							 * 应用内存写入登陆用户信息
							 */

							appContext.setUserInfo(info);
							// The registration screen closes first, so Back from MainActivity does
							// not return to it; index 0 is passed under defaultViewIndex.
							finish();
							/**
							 * 跳转主页面
							 */
							Intent intent = new Intent();
							intent.setClass(RegionActivity.this, MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("defaultViewIndex", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if ("error".equals(jo.getString("result"))) {
							Toast.makeText(RegionActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						// A reply that is not valid JSON, or that lacks one of the read keys, ends
						// here with the generic network toast.
						Toast.makeText(RegionActivity.this, "当前网络出现异常，请稍候尝试", Toast.LENGTH_LONG).show();
					}
					break;
				// Reached by what 2, which either worker thread sends when OkHttpUtil.post throws
				// IOException.
				default:
					Toast.makeText(RegionActivity.this, "当前网络出现异常，请稍候尝试", Toast.LENGTH_LONG).show();
				}
			}
		};

	}

	private void initView() {
		loginDao = new LoginDao(this);
		reg_phone = (EditText) findViewById(R.id.reg_phone);
		reg_code = (EditText) findViewById(R.id.reg_code);
		reg_send_code = (Button) findViewById(R.id.reg_send_code);

		reg_set_new_pass = (EditText) findViewById(R.id.reg_set_new_pass);
		reg_set_next_pass = (EditText) findViewById(R.id.reg_set_next_pass);
		reg_clause = (CheckBox) findViewById(R.id.reg_clause);
		reg_submit = (Button) findViewById(R.id.reg_submit);
		reg_send_code.setOnClickListener(this);
		reg_submit.setOnClickListener(this);

		/**
		 *  勾选同意用户准则
		 */
		reg_clause
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The clickable state and the background both follow the checkbox, so the
						// submit button looks disabled while the terms are unticked.
						if (isChecked) {
							reg_submit.setClickable(true);
							regSubmit = isChecked;
							reg_submit.setBackgroundResource(R.drawable.btn_bg);
						} else {
							reg_submit.setClickable(false);
							regSubmit = isChecked;
							reg_submit
									.setBackgroundResource(R.drawable.btn_gray_bg);
						}
					}
				});
		appContext = (AppContext) getApplication();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reg_send_code) {
			reg_phone_get_show(); // 获取手机短信验证码
		} else if (v.getId() == R.id.reg_submit) {
			reg_phone_finish(); // 提交资料完成注册
		}
	}

	/**
	 * 获取手机短信验证码
	 */
	private void reg_phone_get_show() {
		String phone = reg_phone.getText().toString().trim();
		// The number is checked locally, and no request is sent or dialog shown for an invalid
		// number.
		if (!this.isphone(phone)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		} else {
			final Map<String, String> ps = new HashMap<String, String>();
			ps.put("moblile", phone);
			progDialog = ProgressDialog.show(this, "提示", "正在发送验证码");
			// The request runs off the main thread, and the reply is handed back through handler
			// so that the UI is only touched on the main thread.
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String res = OkHttpUtil
								.post("https://www.app-server.example/app/reg_phone_code.do",
										ps);
						Message message = new Message();
						message.what = 0;
						message.obj = res;
						handler.sendMessage(message);

					} catch (IOException e) {
						handler.sendEmptyMessage(2);
					}
				}
			});
			th.start();

		}
	}

	/**
	 * 提交资料完成注册
	 */
	@SuppressLint("NewApi") private void reg_phone_finish() {
		String phone = reg_phone.getText().toString().trim();
		String code = reg_code.getText().toString().trim();
		String newpass = reg_set_new_pass.getText().toString().trim();
		String newnextpass = reg_set_next_pass.getText().toString().trim();
		// Checks run in order, and only the first failure shows its toast; nothing is sent unless
		// all pass. For example, the code "1234567" has length 7, which is more than 6, so it gets
		// the code toast.
		if (!this.isphone(phone)) {

			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		} else if ("".equals(code) || code.isEmpty() || code.length() > 6) {

			Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
		} else if ("".equals(newpass) || "".equals(newnextpass)
				|| newnextpass == null || newpass == null) {

			Toast.makeText(this, "请输入您的密码", Toast.LENGTH_LONG).show();
		} else if (code.length() < 0 && code.length() > 6) {

			Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
		} else if (newpass.length() < 6 || newpass.length() > 19) {
			Toast.makeText(this, "请输入6~20位的密码", Toast.LENGTH_LONG).show();
		} else if (!newpass.equals(newnextpass)) {

			Toast.makeText(this, "您两次输入的密码不一致", Toast.LENGTH_LONG).show();
		} else {
			/**
			 * 调用注册接口
			 */
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String phoneName = android.os.Build.MODEL;
			String phoneVersion = android.os.Build.VERSION.RELEASE;
			progDialog = ProgressDialog.show(this, "提示", "正在设置您的密码");
			final Map<String, String> ps = new HashMap<String, String>();
			ps.put("moblile", phone);
			ps.put("code", code);
			ps.put("password", newpass);
			ps.put("szImei", imei);
			ps.put("phoneName", phoneName);
			ps.put("phoneVersion", phoneVersion);
			ps.put("memberType", "androiddiy");

			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String res = OkHttpUtil.post("https://www.app-server.example/app/register.do",
										ps);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = res;
						Log.i("register", res);
						handler.sendMessage(msg);
					} catch (IOException e) {
						handler.sendEmptyMessage(2);
					}
				}
			});
			th.start();
		}

	}

	/**
	 * 验证是否为手机号规则
	 */
	public boolean isphone(String phone) {
		// matches() must consume the whole string, so only 11 digits starting with 1 pass:
		// "13800000000" matches, but a 10-digit or 12-digit number fails.
		String regex = "^[1][0-9]\\d{9}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * 验证邮箱是否正确
	 * @param email
	 * @return 
	 */
	public boolean isEmail(String email) {

		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		if (m.matches() == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 1、字母开头 2、长度4~20 3、只能包含字符、数字和下划线
	 * @param username
	 * @return
	 */
	public boolean isUserName(String username) {
		// A letter followed by 3 to 19 word characters, so the total length is 4 to 20: "a123"
		// matches, but "1abc" and "abc" do not.
		Pattern  p = Pattern.compile("^[a-zA-Z]\\w{3,19}$");
		Matcher m = p.matcher(username);
		return m.matches();
	}

	/**
	 * 获取验证码的时间 60秒倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs once the 60 seconds end, restoring the send button so that a new code can be
			// requested.
			reg_send_code.setClickable(true);
			reg_send_code.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			reg_send_code.setClickable(false);
			// Integer division truncates, so 59999 ms left shows as 59 seconds; each tick also
			// keeps the button unclickable.
			reg_send_code.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}
	}

}
