/*
 * Opens the template catalogue for one category the way the home tab would, with cataid and
 * cataname extras. It checks that the title comes from the extra and the rows from the server's
 * reply. calendars builds the controller without running any lifecycle step, so each test chooses
 * how far the screen gets. One test sets it up fully; the other only creates it and destroys it
 * while its request is still outstanding.
 */
package com.talvatec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatec.app.AppTestRunner;
import com.talvatec.app.Shop;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.pojo.ProductCata;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Template catalogue (started by its explicit Intent with cataid and cataname): the category's products. */
@RunWith(AppTestRunner.class)
public class TemplateCataListTest {

	@BeforeClass
	public static void server() {
		Shop.start();
	}

	/**
	 * Reads the text of one TextView inside a list row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ActivityController<TemplateCataListActivity> calendars() {
		Intent intent = new Intent(AppContext.getInstance(), TemplateCataListActivity.class);
		intent.putExtra("cataid", "2");
		intent.putExtra("cataname", "台历挂历");
		return Robolectric.buildActivity(TemplateCataListActivity.class, intent);
	}

	@Test
	public void showsTheServersProductsOfTheCategory() throws Exception {
		TemplateCataListActivity screen = calendars().setup().get();
		// The title is the cataname extra, not a value from the reply.
		assertEquals("台历挂历", ((TextView) screen.findViewById(android.R.id.title)).getText().toString());
		final ListView list = (ListView) screen.findViewById(R.id.template_cata_listview);
		// Waits for three rows and the first row's picture, so the names read below come from
		// bound row views.
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() == 3
						&& ((ImageView) list.getChildAt(0).findViewById(R.id.product_cata_image)).getDrawable() != null;
			}
		});
		// Category 2's first product has id 2001; rows 0 and 2 are also checked by name to pin the
		// order.
		assertEquals(2001, ((ProductCata) list.getAdapter().getItem(0)).getId());
		assertEquals("台历", text(list.getChildAt(0), R.id.product_cata_name));
		assertEquals("12 个月桌面台历", text(list.getChildAt(0), R.id.product_cata_introduction));
		assertEquals("挂历", text(list.getChildAt(2), R.id.product_cata_name));
	}

	@Test
	public void leavingBeforeTheReplyClosesItsWaitDialog() {
		// left as soon as it is created, before the reply is handled
		ActivityController<TemplateCataListActivity> screen = calendars().create();
		// The wait dialog shown during create is the latest dialog; destroy must dismiss it even
		// though the reply never came.
		Dialog wait = ShadowDialog.getLatestDialog();
		screen.destroy();
		assertFalse(wait.isShowing());
	}
}
