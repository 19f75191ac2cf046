/*
 * Tests auto-login against the shop server. Each test registers its own phone number over HTTP,
 * saves a user row with autologin set and a given password hash, runs the application's onCreate
 * again and watches isLogin. A hash of the registered password must lead to a login within five
 * seconds. A hash of another password must not lead to a login in that time.
 */
package com.talvatec.app.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvatec.app.AppTestRunner;
import com.talvatec.app.Shop;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.db.LoginDao;
import com.talvatec.app.pojo.UserInfo;
import com.talvatec.app.util.OkHttpUtil;
import com.talvatec.app.util.PassWordMD5;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Auto-login at start: a stored user is logged in only when the server accepts its password hash. */
@RunWith(AppTestRunner.class)
public class AutoLoginTest {

	@BeforeClass
	public static void server() {
		Shop.start();
	}

	/** Registers a member on the shop server, as the registration screen does, and returns its phone. */
	static String register(String phone, String password) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("moblile", phone);
		String info = new JSONObject(OkHttpUtil.post("http://www.app-server.example/app/reg_phone_code.do", p)).getString("info");
		// The phone number is removed before matching because its 11 digits hold runs of six. For
		// example, a reply naming 13800000011 and a code 482910 leaves only 482910 to match.
		Matcher code = Pattern.compile("\\d{6}").matcher(info.replace(phone, ""));
		assertTrue(info, code.find());
		p.put("code", code.group());
		p.put("password", password);
		JSONObject reply = new JSONObject(OkHttpUtil.post("http://www.app-server.example/app/register.do", p));
		assertTrue(reply.toString(), "ok".equals(reply.getString("result")));
		return phone;
	}

	private static boolean startWithStoredUser(String phone, String pwdHash) throws Exception {
		UserInfo user = new UserInfo();
		user.setUserId(1);
		user.setUserName(phone);
		user.setPwd(pwdHash);
		user.setAutologin(1);
		// The row is saved before onCreate runs again, so that start-up finds a stored auto-login
		// user.
		new LoginDao(AppContext.getInstance()).save(user);
		final AppContext app = AppContext.getInstance();
		app.onCreate();
		try {
			Shop.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return app.isLogin();
				}
			}, 5000);
		} catch (AssertionError timedOut) {
			return false;
		}
		return true;
	}

	@Test
	public void storedUserWithTheRightHashIsLoggedIn() throws Exception {
		String phone = register("13800000011", "secret12");
		assertTrue(startWithStoredUser(phone, PassWordMD5.createMD5PassWord("secret12")));
	}

	@Test
	public void storedUserWithAWrongHashStaysLoggedOut() throws Exception {
		String phone = register("13800000012", "secret12");
		assertFalse(startWithStoredUser(phone, PassWordMD5.createMD5PassWord("wrong123")));
	}
}
