/*
 * Drives the registration screen under Robolectric through three tests: a full sign-up that must
 * store the user and log in again on the next start, local field checks that must reject input
 * before anything is sent, and refusals of a wrong code or an already registered phone. open()
 * builds the activity into the shared screen field, which type, sendCode and submit then act on,
 * so open() must run first in each test. waitForToast and Shop.waitUntil poll for asynchronous
 * results.
 */
package com.talvatec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talvatec.app.AppTestRunner;
import com.talvatec.app.Shop;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.db.LoginDao;
import com.talvatec.app.pojo.UserInfo;
import com.talvatec.app.util.PassWordMD5;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration (RegionActivity, started by its explicit Intent): SMS code, register, stored user. */
@RunWith(AppTestRunner.class)
public class RegionTest {

	/**
	 * Runs once before any test in the class.
	 */
	@BeforeClass
	public static void server() {
		Shop.start();
	}

	private RegionActivity screen;

	/**
	 * setup() takes the activity through create, start and resume, so its views exist before type
	 * or findViewById use them.
	 */
	private RegionActivity open() {
		screen = Robolectric.buildActivity(RegionActivity.class,
				new Intent(AppContext.getInstance(), RegionActivity.class)).setup().get();
		return screen;
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void waitForToast(final String start) throws Exception {
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				// The null check covers polling before any toast has appeared.
				return t != null && t.startsWith(start);
			}
		});
	}

	/** Asks for the SMS code for the phone and returns the code that the server's answer tells. */
	private String sendCode(String phone) throws Exception {
		type(R.id.reg_phone, phone);
		screen.findViewById(R.id.reg_send_code).performClick();
		waitForToast("验证码已发送");
		// The phone is removed first because an 11-digit number such as 13900004101 contains
		// six-digit runs like 139000, which find() would otherwise match before the code.
		Matcher code = Pattern.compile("\\d{6}").matcher(ShadowToast.getTextOfLatestToast().replace(phone, ""));
		assertTrue(code.find());
		return code.group();
	}

	private void submit(String code, String password, String again) {
		type(R.id.reg_code, code);
		type(R.id.reg_set_new_pass, password);
		type(R.id.reg_set_next_pass, again);
		((CheckBox) screen.findViewById(R.id.reg_clause)).setChecked(true);
		screen.findViewById(R.id.reg_submit).performClick();
	}

	@Test
	public void registersStoresTheUserAndTheNextStartLogsIn() throws Exception {
		open();
		String code = sendCode("13900004101");
		final Button send = (Button) screen.findViewById(R.id.reg_send_code);
		// Waits until the send button's label starts with 剩余, which happens only after the code
		// request has been accepted.
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return send.getText().toString().startsWith("剩余");
			}
		});

		submit(code, "secret12", "secret12");
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity must be started on view index 0; -1 would mean the extra is missing.
		assertEquals(0, next.getIntExtra("defaultViewIndex", -1));
		final AppContext app = AppContext.getInstance();
		assertEquals("13900004101", app.getUserInfo().getUserName());
		UserInfo stored = new LoginDao(app).getUserinfo(1);
		assertEquals("13900004101", stored.getUserName());
		assertEquals(PassWordMD5.createMD5PassWord("secret12"), stored.getPwd());

		// Clears the in-memory user and runs onCreate again, so any login that follows can only
		// come from the stored record.
		app.setUserInfo(null);
		app.onCreate();
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return app.isLogin();
			}
		});
		// The user restored at startup must be the same stored row, matched by id.
		assertEquals(stored.getUserId(), app.getUserInfo().getUserId());
	}

	@Test
	public void theScreensOwnChecksShowTheirMessageAndPostNothing() {
		open();
		type(R.id.reg_phone, "1390000410");
		screen.findViewById(R.id.reg_send_code).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// The same phone message appears again on submit, so the phone check runs before the code
		// check.
		submit("123456", "secret12", "secret12");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		type(R.id.reg_phone, "13900004102");
		// From here each submit breaks one field, which shows the order of the checks: code, empty
		// password, length (five characters is too short), then mismatch.
		submit("", "secret12", "secret12");
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		submit("123456", "", "");
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		submit("123456", "abc12", "abc12");
		assertEquals("请输入6~20位的密码", ShadowToast.getTextOfLatestToast());
		submit("123456", "secret12", "secret13");
		assertEquals("您两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		// No dialog and an unfinished screen show that no request was posted.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theServerRefusesAWrongCodeAndARegisteredPhone() throws Exception {
		open();
		String code = sendCode("13900004103");
		// Changes only the last digit and wraps 9 to 0, so 123456 becomes 123457 and 482719
		// becomes 482710, which never matches the real code.
		String wrong = code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : (char) (code.charAt(5) + 1));
		submit(wrong, "secret12", "secret12");
		waitForToast("验证码错误");
		assertFalse(screen.isFinishing());
		assertNull(new LoginDao(AppContext.getInstance()).getUserinfo(1));

		// Registers this phone beforehand, so asking for a code on the new screen must give the
		// already-registered message.
		AutoLoginTest.register("13900004104", "secret12");
		open();
		type(R.id.reg_phone, "13900004104");
		screen.findViewById(R.id.reg_send_code).performClick();
		waitForToast("该手机号已注册");
	}
}
