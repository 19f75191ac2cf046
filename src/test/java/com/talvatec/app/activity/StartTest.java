/*
 * Exercises the app's start path under Robolectric with native graphics at a fixed 360x640dp xhdpi
 * screen. launch builds the launcher, checks that it finished and handed off to MainActivity, then
 * builds that screen from the recorded intent; SettingsTest reuses it. The tests check the home
 * tab's category list, the offline panel, the side menu's tab switching and its links to About and
 * Settings, and a work saved through WorkDao appearing on the works tab. They also check that
 * leaving the main screen before the categories arrive does not throw. One test draws the whole
 * window into target/start-screen.png.
 */
package com.talvatec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatec.app.AppTestRunner;
import com.talvatec.app.Shop;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.db.WorkDao;
import com.talvatec.app.pojo.GoodsCata;
import com.talvatec.app.pojo.Template;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: launcher, main screen with its two tabs and menu, home categories from the server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@BeforeClass
	public static void server() {
		// Runs once for the class, before any test launches the app.
		Shop.start();
	}

	/** Starts the app from its launcher, as the device does, and returns the main screen. */
	static MainActivity launch() {
		// setup runs the launcher through create, start and resume; its started intent is checked
		// rather than assumed, so a change of first screen fails here for every caller.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void launcherOpensTheHomeTabWithTheServersCategories() throws Exception {
		final MainActivity main = launch();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.id_viewpage)).getCurrentItem());
		assertEquals("首页", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
		final ListView list = (ListView) main.findViewById(R.id.main_index_cata);
		// Waits until the adapter exists and every item has a laid-out row, so getItem and the
		// screenshot below see the full list.
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount();
			}
		});
		assertEquals("照片书", ((GoodsCata) list.getAdapter().getItem(0)).getName());
		assertEquals(1, ((GoodsCata) list.getAdapter().getItem(2)).getBd_id());
		// With a network present, the no-network panel stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.no_network).getVisibility());
		// Gives background picture loads time to finish, then drains the main looper so their
		// results are in the views before drawing.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View screen = main.getWindow().getDecorView();
		// A bitmap the size of the decor view. The class's NATIVE graphics mode makes the draw
		// produce real pixels, and the PNG is left under target to look at after the build.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void leavingBeforeTheCategoriesArriveDropsThem() throws Exception {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		Bundle state = new Bundle();
		// This first main screen only serves to fill the saved-state bundle.
		Robolectric.buildActivity(MainActivity.class, intent).setup().saveInstanceState(state);
		// the screen made again from its state (as after a rotation), and left at once
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).create(state).start();
		main.stop().destroy();
		// Drains the main looper every 20 ms for two seconds, so a late categories reply is
		// handled after destroy; the test passes as long as nothing throws.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aHeadImageAddressThatIsNoImageGivesNoHeadImage() {
		// The reply at this address is not an image, so getNetphoto must give null rather than a
		// bitmap.
		assertNull(launch().getNetphoto("http://www.photo-server.example/app/taobao_homepic.do"));
	}

	@Test
	public void offlineTheHomeTabShowsItsNoNetworkPanel() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app counts as offline; this is set before launch so the
		// home tab sees it as it is built.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_network).getVisibility());
	}

	@Test
	public void menuSwitchesTabsAndTheWorksTabListsAStoredWork() throws Exception {
		Template t = new Template();
		t.setName("我的旅行");
		t.setGoodsname("照片书");
		t.setPrice(new BigDecimal("39.00"));
		t.setMakenumber("T20261217001");
		t.setImage("stubs/server/data/assets/home_photobook.png");
		// Saved before launch so the works tab finds exactly one row when it is built; the JSON
		// detail is empty because only the listing is checked.
		new WorkDao(AppContext.getInstance()).saveWork(new JSONObject(), t, "1765930000000");

		MainActivity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpage);
		main.findViewById(R.id.right_menu_work).performClick();
		// Drains work the menu click posted before the pager and title are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("我的作品", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
		ListView works = (ListView) main.findViewById(R.id.work_listview);
		// One stored work gives one row, and the not_work placeholder is hidden.
		assertEquals(1, works.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.not_work).getVisibility());

		main.findViewById(R.id.right_menu_index).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void menuOpensAboutAndSettings() {
		MainActivity main = launch();
		main.findViewById(R.id.right_menu_about).performClick();
		assertEquals(AboutActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.right_menu_setting).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(SystemSettingActivity.class.getName(), settings.getComponent().getClassName());
		// From the home tab, the settings intent carries index 0, the tab that back returns to.
		assertEquals(0, settings.getIntExtra("index", -1));
	}
}
