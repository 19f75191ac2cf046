/*
 * Checks the app's SQLite layer through its DAOs, against the database AppContext opens at start.
 * It confirms that the six diy_ tables exist, that works list newest first and read back their
 * JSON detail, and that the cart prices and clears its rows. It also checks that the settings,
 * template, user and picture DAOs read back what they just wrote. template builds the shared test
 * Template with goods id 1001 and type 2. Most tests write their rows and read them on the same
 * DAO instance.
 */
package com.talvatec.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.talvatec.app.AppTestRunner;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.pojo.Cart;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.pojo.UserInfo;
import com.talvatec.app.pojo.Work;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DaoTest {

	/**
	 * A fixed goods id of 1001 and type 2, so rows differ only by name and price; the template
	 * test looks the row up by 1001.
	 */
	private static Template template(String name, String price) {
		Template t = new Template();
		t.setDgid(1001);
		t.setName(name);
		t.setGoodsname("旅行相册");
		t.setImage("/sdcard/a.jpg");
		t.setPrice(new BigDecimal(price));
		t.setType(2);
		return t;
	}

	@Test
	public void appStartCreatesTheSixTables() {
		Cursor c = AppContext.getInstance().getDataBaseHelper().getReadableDatabase()
				.rawQuery("select name from sqlite_master where type='table' and name like 'diy_%' order by name", null);
		StringBuilder names = new StringBuilder();
		while (c.moveToNext()) {
			names.append(c.getString(0)).append(' ');
		}
		c.close();
		assertEquals("diy_cart diy_pic diy_setting diy_template diy_user diy_work ", names.toString());
	}

	@Test
	public void savedWorkIsListedNewestFirstAndItsDetailReadBack() throws Exception {
		WorkDao dao = new WorkDao(AppContext.getInstance());
		// The make times 1000 and 2000 are passed as strings; the later one must be listed first.
		dao.saveWork(new JSONObject("{\"pageList\":[]}"), template("第一本", "39.00"), "1000");
		dao.saveWork(new JSONObject("{\"pageList\":[1]}"), template("第二本", "45.50"), "2000");

		List<Work> works = dao.getAllWork();
		assertEquals(2, works.size());
		assertEquals("第二本", works.get(0).getName());
		assertEquals(2000L, works.get(0).getMaketime());
		// The newest row's id equals getLastID, the id of the last insert.
		assertEquals(dao.getLastID(), (int) works.get(0).getId());
		// The older work is looked up by its id as a string; the result wraps the stored JSON
		// under detail with result ok, and its empty pageList reads back as length 0.
		JSONObject detail = dao.getWorkByID(String.valueOf(works.get(1).getId()));
		assertEquals("ok", detail.getString("result"));
		assertEquals(0, detail.getJSONObject("detail").getJSONArray("pageList").length());
	}

	@Test
	public void cartPricesPrintRowsByCopiesAndOthersByNumber() throws Exception {
		CartDao dao = new CartDao(AppContext.getInstance());
		dao.saveCart(new JSONObject("{}"), template("相册", "39.00"), "1");
		Cart print = new Cart();
		print.setDgid(3001);
		print.setGoodsname("6寸冲印");
		print.setPrice(new BigDecimal("0.50"));
		print.setType(1);
		// The print row takes a fastjson object rather than org.json; its detail holds a total of
		// 20 copies.
		dao.savePrintCart(com.alibaba.fastjson.JSONObject.parseObject("{\"total\":20,\"sel\":[]}"), print, "2");

		List<Cart> rows = dao.getAllCart();
		assertEquals(2, rows.size());
		assertEquals(1, rows.get(1).getType());
		JSONObject info = dao.getCartInfo();
		assertEquals(2, info.getInt("count"));
		// The count is the two rows; the money is 39.00 for the template row plus 20 copies at
		// 0.50 for the print row, so 39 + 10 = 49.
		assertEquals(49.0, info.getDouble("money"), 0.001);
		dao.clearCart();
		assertEquals(0, dao.getAllCart().size());
	}

	@Test
	public void aListedWorkKeepsItsGoodsName() throws Exception {
		WorkDao dao = new WorkDao(AppContext.getInstance());
		Template t = template("第一本", "39.00");
		t.setGgname("20页");
		dao.saveWork(new JSONObject("{\"pageList\":[]}"), t, "1000");
		// Setting a ggname must not replace the goodsname shown on the listed work.
		assertEquals("旅行相册", dao.getAllWork().get(0).getGoodsname());
	}

	/** Before the default settings row is written, setting either switch changes nothing and does not throw. */
	@Test
	public void settingASwitchWithNoSettingsRowDoesNothing() {
		// Removes the default row written at app start, so the switch updates below find no row to
		// change.
		AppContext.getInstance().getDataBaseHelper().getWritableDatabase().execSQL("delete from diy_setting");
		SystemSettingDao dao = new SystemSettingDao(AppContext.getInstance());
		dao.information_status(0);
		dao.pic_wifi_status(0);
		// With no row present, getSystemSet gives null.
		assertNull(dao.getSystemSet());
	}

	@Test
	public void aTemplateSavedThenReadOnTheSameDaoIsFound() {
		TemplateDao dao = new TemplateDao(AppContext.getInstance());
		dao.insertDg(template("相册", "39.00"), "{}");
		// getDetail takes the goods id as a string, here 1001 from template, and returns the
		// detail stored with it.
		assertEquals("{}", dao.getDetail("1001"));
	}

	@Test
	public void aUserSavedThenReadOnTheSameDaoIsFound() {
		LoginDao dao = new LoginDao(AppContext.getInstance());
		UserInfo user = new UserInfo();
		user.setUserId(7);
		user.setUserName("13800138000");
		user.setAutologin(1);
		dao.save(user);
		assertEquals("13800138000", dao.getUserinfo(1).getUserName());
	}

	@Test
	public void aPictureStoredThenGivenItsUploadOnTheSameDaoReadsItBack() {
		PicDao dao = new PicDao(AppContext.getInstance());
		dao.insertPic("/sdcard/a.jpg");
		dao.storeRemortPath("/sdcard/a.jpg", "up_1.jpg");
		// The remote name is stored against the local path and read back by that same path.
		assertEquals("up_1.jpg", dao.getRemourtUrl("/sdcard/a.jpg"));
	}
}
