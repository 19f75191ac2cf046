/*
 * Robolectric tests that reach the About screen from the main menu, with the shop server started
 * once for the class. openFromMenu launches the main activity, waits for the update toast it shows
 * at start-up, clears toasts, and builds the About activity from the Intent that the menu click
 * started. Each test then clicks rows. It checks either the started detail Intent and the HTML its
 * WebView receives, or the toast from the update check. After each test the latest version code
 * given to FIR is set back to null.
 */
package com.talvatec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvatec.app.AppTestRunner;
import com.talvatec.app.Shop;

import im.fir.sdk.FIR;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** About from the menu: its three text rows show the server's pages, its version row checks for an update. */
@RunWith(AppTestRunner.class)
public class AboutTest {

	@BeforeClass
	public static void server() {
		Shop.start();
	}

	@After
	public void noNewerRelease() {
		FIR.setLatestVersionCode(null);
	}

	private static AboutActivity openFromMenu() throws Exception {
		MainActivity main = StartTest.launch();
		// The main screen checks for an update as it starts: its answer is not the About row's.
		waitForToast("当前已是最新版本");
		// Clearing toasts here means the later waits can only be met by a toast shown after the
		// About row is clicked.
		ShadowToast.reset();
		main.findViewById(R.id.right_menu_about).performClick();
		return Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void waitForToast(final String text) throws Exception {
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void rowsShowTheServersPagesAndTheVersionRowSaysItIsTheNewest() throws Exception {
		AboutActivity about = openFromMenu();
		int[] rows = { R.id.abstracts, R.id.license, R.id.explain };
		String[] titles = { "简介", "软件许可", "隐私政策" };
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			Intent details = shadowOf(about).getNextStartedActivity();
			assertEquals(AboutDetailsActivity.class.getName(), details.getComponent().getClassName());
			// Rows map to the type extras "1", "2" and "3" in order; i = 0 expects "1".
			assertEquals(String.valueOf(i + 1), details.getStringExtra("type"));
			AboutDetailsActivity page = Robolectric.buildActivity(AboutDetailsActivity.class, details).setup().get();
			assertEquals(titles[i], ((TextView) page.findViewById(android.R.id.title)).getText().toString());
			final ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.about_details));
			// The page content arrives asynchronously, so the main looper runs until the WebView
			// has been given data.
			Shop.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return web.getLastLoadDataWithBaseURL() != null;
				}
			});
			// The received HTML is the failure message, so a mismatch shows what the page actually
			// got.
			assertTrue(web.getLastLoadDataWithBaseURL().data, web.getLastLoadDataWithBaseURL().data.contains("<h3>" + titles[i] + "</h3>"));
		}

		about.findViewById(R.id.versions).performClick();
		waitForToast("当前已是最新版本");
	}

	@Test
	public void leavingAPageBeforeItArrivesClosesItsWaitDialog() throws Exception {
		AboutActivity about = openFromMenu();
		about.findViewById(R.id.abstracts).performClick();
		// left as soon as it is created, before the page's reply is handled
		ActivityController<AboutDetailsActivity> page = Robolectric.buildActivity(AboutDetailsActivity.class,
				shadowOf(about).getNextStartedActivity()).create();
		// Taken right after create, before the reply is handled, this is the page's wait dialog,
		// which destroy must dismiss.
		Dialog wait = ShadowDialog.getLatestDialog();
		page.destroy();
		assertFalse(wait.isShowing());
	}

	@Test
	public void versionRowTellsOfANewerRelease() throws Exception {
		AboutActivity about = openFromMenu();
		// Set only after openFromMenu, so the main screen's start-up check still found no newer
		// release, and only this row click sees version 2.
		FIR.setLatestVersionCode(2);
		about.findViewById(R.id.versions).performClick();
		waitForToast("发现新版本 2");
	}
}
