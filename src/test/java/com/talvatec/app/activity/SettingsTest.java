/*
 * Drives the settings screen end to end under Robolectric. Each test launches the app through
 * StartTest.launch, waits for the home list's pictures and opens settings from the side menu. It
 * then checks the two checkbox switches against the row SystemSettingDao reads back, the
 * cache-size label, the clear-cache dialog and the back button. The image loader is rebuilt before
 * every test so the cache it fills belongs to the current test's application. cacheFile plants a
 * file of known size in the same folder the screen measures, so the size label can be predicted.
 */
package com.talvatec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvatec.app.AppTestRunner;
import com.talvatec.app.Shop;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.db.SystemSettingDao;
import com.talvatec.app.pojo.SystemSet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings from the menu: the two stored switches, the cache, and the way back to the main screen. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void server() {
		// Runs once for the whole class, before any test opens a screen.
		Shop.start();
	}

	/** A file of the given size in the cache folder that Settings measures. */
	private static File cacheFile(int bytes) throws Exception {
		// The file goes under cacheDir/temp, the same folder the first test lists to sum cached
		// sizes; mkdirs creates it when no picture has been cached yet.
		File temp = new File(AppContext.getInstance().getCacheDir(), "temp");
		temp.mkdirs();
		File f = new File(temp, "page.jpg");
		FileOutputStream out = new FileOutputStream(f);
		// A zero-filled array of the requested length, so f.length() equals bytes; 2 * 1024 *
		// 1024, for example, gives the file the screen reports as 2MB.
		out.write(new byte[bytes]);
		out.close();
		return f;
	}

	/** A new process: the image loader (a singleton that outlives a test) is set up by this test's application. */
	@Before
	public void newImageLoader() {
		// ImageLoader.getInstance returns the same singleton across tests, so it is destroyed
		// first; initialising it again without that would leave it configured for the earlier
		// test's application.
		ImageLoader.getInstance().destroy();
		AppContext.initImageLoader(AppContext.getInstance());
	}

	/** Opens Settings from the menu of the main screen while it shows the given tab, once the home tab's pictures are cached. */
	private static SystemSettingActivity openFromMenu(int tab) throws Exception {
		MainActivity main = StartTest.launch();
		final ListView home = (ListView) main.findViewById(R.id.main_index_cata);
		// True only when the list has at least one row and every row's image view holds a
		// drawable. An empty list stays false, so the wait cannot pass before the categories and
		// their cached pictures exist.
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				boolean shown = home.getChildCount() > 0;
				for (int i = 0; i < home.getChildCount(); i++) {
					shown &= ((ImageView) home.getChildAt(i).findViewById(R.id.index_cata_image)).getDrawable() != null;
				}
				return shown;
			}
		});
		// A tab of 1 taps the works entry and any other value taps the home entry, so the main
		// screen is on the wanted tab when settings is chosen.
		main.findViewById(tab == 1 ? R.id.right_menu_work : R.id.right_menu_index).performClick();
		main.findViewById(R.id.right_menu_setting).performClick();
		// Choosing settings finishes the main screen, so the settings activity is built here from
		// the intent the shadow recorded.
		assertTrue(main.isFinishing());
		Intent settings = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SystemSettingActivity.class, settings).setup().get();
	}

	/**
	 * A new DAO and a fresh read on each call, so every assertion sees what the last click wrote
	 * to the database.
	 */
	private static SystemSet stored() {
		return new SystemSettingDao(AppContext.getInstance()).getSystemSet();
	}

	@Test
	public void switchesAreStoredTheCacheIsClearedAndBackReturnsToTheWorksTab() throws Exception {
		SystemSettingActivity settings = openFromMenu(1);
		// The folder filled by the home tab's image loads; its summed byte length is what the size
		// label must show.
		File[] cached = new File(settings.getCacheDir(), "temp").listFiles();
		long size = 0;
		for (File f : cached) {
			size += f.length();
		}
		CheckBox remind = (CheckBox) settings.findViewById(R.id.information_status);
		CheckBox wifi = (CheckBox) settings.findViewById(R.id.pic_wifi_status);
		assertTrue(remind.isChecked());
		assertTrue(wifi.isChecked());
		TextView cache = (TextView) settings.findViewById(R.id.cache_info);
		assertTrue(size >= 1024);
		// The label is whole kilobytes by integer division, so 5000 bytes reads 4KB; the check
		// above keeps the expected text from being 0KB before clearing.
		assertEquals(size / 1024 + "KB", cache.getText().toString());

		// Each click flips one switch and writes it at once, 0 for off and 1 for on, leaving the
		// other switch's stored value unchanged.
		remind.performClick();
		assertEquals(0, stored().getInformation_status());
		assertEquals(1, stored().getPic_wifi_status());
		wifi.performClick();
		assertEquals(0, stored().getPic_wifi_status());
		wifi.performClick();
		assertEquals(1, stored().getPic_wifi_status());

		settings.findViewById(R.id.clear_cache).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work queued by the positive button, so the file is gone and the
		// label redrawn before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cached[0].exists());
		assertEquals("0KB", cache.getText().toString());

		// Back must start MainActivity again on the tab settings came from; tab 1 is the works
		// tab, with its own title.
		settings.findViewById(R.id.left_btn).performClick();
		assertTrue(settings.isFinishing());
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.id_viewpage)).getCurrentItem());
		assertEquals("我的作品", ((TextView) main.findViewById(R.id.main_title)).getText().toString());

		// A second visit shows the stored state: reminders stay off after one click, and Wi-Fi
		// pictures are back on after two clicks.
		SystemSettingActivity again = openFromMenu(1);
		assertFalse(((CheckBox) again.findViewById(R.id.information_status)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.pic_wifi_status)).isChecked());
	}

	@Test
	public void cancellingTheClearKeepsTheCache() throws Exception {
		// Created before settings opens so that its size is counted; at exactly 2 MiB the label
		// reads in MB rather than KB.
		File cached = cacheFile(2 * 1024 * 1024);
		SystemSettingActivity settings = openFromMenu(0);
		TextView cache = (TextView) settings.findViewById(R.id.cache_info);
		assertEquals("2MB", cache.getText().toString());

		settings.findViewById(R.id.clear_cache).performClick();
		// The neutral button is the cancel choice here: it shows a toast and leaves both the file
		// and the label as they were.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前已取消清理缓存", ShadowToast.getTextOfLatestToast());
		assertTrue(cached.exists());
		assertEquals("2MB", cache.getText().toString());
	}
}
