/*
 * Follows photo prints from the home tab's print categories to a submitted order. The path runs
 * through picking gallery photos, the print list with its delete, add and thumbnail handling, the
 * copy editor, pricing into the cart, and the order screen's upload and submit. The helpers chain
 * as the app does. homePrintCategory opens main and taps a category row. pickAll selects every
 * photo and waits for the upload counter stored under the SPUtils key count. printed confirms the
 * popup and returns the OrderCommitSave intent. The release latch and the SubmitPhopoUtils
 * listener hold state within a test: submitWhileUploading installs a listener that blocks on the
 * latch, and noListener clears it and opens the latch after each test.
 */
package com.talvatec.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvatec.app.AppTestRunner;
import com.talvatec.app.Shop;
import com.talvatec.app.activity.LauncherActivity;
import com.talvatec.app.activity.MainActivity;
import com.talvatec.app.activity.OrderCommitDetails;
import com.talvatec.app.activity.OrderCommitSave;
import com.talvatec.app.activity.R;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.db.CartDao;
import com.talvatec.app.pojo.Cart;
import com.talvatec.app.print.select.ImageSelectActivity;
import com.talvatec.app.util.HttpUtil;
import com.talvatec.app.util.SPUtils;
import com.talvatec.app.util.SubmitPhopoUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Photo prints: pick photos, list and edit them, price them, upload them and order. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrintTest {

	@BeforeClass
	public static void server() {
		Shop.start();
	}

	/** Holds the upload thread in the order test; released after every test. */
	final CountDownLatch release = new CountDownLatch(1);

	@After
	public void noListener() {
		// Clearing the listener and counting down after every test frees an upload thread still
		// waiting in submitCount, even when a test stopped before releasing it; counting down a
		// latch already at zero has no effect.
		SubmitPhopoUtils.setSubmit(null);
		release.countDown();
	}

	/** Requests the server refuses leave the shared client free for the next photo upload. */
	@Test
	public void refusedRequestsLeaveTheClientFreeForTheNextUpload() throws Exception {
		final String url = "http://www.photobook.example/app/";
		// Both refused requests give null; what matters is what they leave behind, which the
		// upload that follows checks.
		assertNull(HttpUtil.postRequest(url + "no_such.do", new HashMap<String, String>()));
		assertNull(HttpUtil.getRequest(url + "no_such.do"));
		final File photo = new File(Shop.gallery("tpl_1001.png").get(0));
		// Run on its own thread with a 20-second limit, so a client left busy by the refused
		// requests ends in a timeout rather than a hung test; the reply must be JSON with an id.
		Future<String> upload = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
			public String call() throws Exception {
				return HttpUtil.uploadFile(photo, url + "uploadTaobaoPhoto.do", new HashMap<String, String>());
			}
		});
		assertTrue(new JSONObject(upload.get(20, TimeUnit.SECONDS)).has("id"));
	}

	/** The intent the home tab sends when its print category in the given row is tapped. */
	static Intent homePrintCategory(int row) throws Exception {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.main_index_cata);
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A count above zero as well as all rows laid out, so an empty adapter set before
				// the reply does not pass.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0
						&& list.getChildCount() == list.getAdapter().getCount();
			}
		});
		// Tapping the row's image, not the row itself, is what starts the picker.
		list.getChildAt(row).findViewById(R.id.index_cata_image).performClick();
		return started(ImageSelectActivity.class);
	}

	/** The latest started activity, which must be of the given class. */
	static Intent started(Class<?> c) {
		// Read from the application's shadow, so it catches starts made from any activity; each
		// call consumes one recorded start.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(c.getName(), next.getComponent().getClassName());
		return next;
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static void laidOut(final android.widget.AbsListView list, final int n) throws Exception {
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both the adapter count and the laid-out child count must equal n, so rows can
				// then be read with getChildAt.
				return list.getAdapter().getCount() == n && list.getChildCount() == n;
			}
		});
	}

	static void waitForUploads(final int count) throws Exception {
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Compares the counter under key count, which defaults to 0 when nothing is
				// stored, with the expected number of uploads.
				return (Integer) SPUtils.get(AppContext.getInstance(), "count", 0) == count;
			}
		});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<ImageInfo> files(Intent intent) {
		// The picker and the list pass their photos as a serializable list extra named files; the
		// cast is unchecked.
		return (List<ImageInfo>) intent.getSerializableExtra("files");
	}

	/** Picks every gallery photo from the 6寸 print category, confirms, waits for the uploads. */
	static Intent pickAll(int n) throws Exception {
		// Row 2 of the home list is the 6寸 print category, whose goods id is stored as 3001.
		ImageSelectActivity select = open(ImageSelectActivity.class, homePrintCategory(2));
		GridView grid = (GridView) select.findViewById(R.id.image_select_gridview);
		laidOut(grid, n);
		for (int i = 0; i < n; i++) {
			// One tap per cell selects it; the position is also passed as the id.
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		select.findViewById(R.id.image_select_ok).performClick();
		// Waits for n counted uploads before returning the list intent, so later steps start with
		// every photo uploaded.
		waitForUploads(n);
		return started(PrintTheList.class);
	}

	// (a)
	@Test
	public void homePrintCategoryPicksGalleryPhotosAndUploadsThem() throws Exception {
		// The grid's order may differ from this list, so membership is checked with contains
		// rather than by position.
		List<String> photos = Shop.gallery("home_print.png", "home_print7.png");
		ImageSelectActivity select = open(ImageSelectActivity.class, homePrintCategory(2));
		GridView grid = (GridView) select.findViewById(R.id.image_select_gridview);
		laidOut(grid, 2);
		assertTrue(photos.contains(grid.getAdapter().getItem(0)));
		// The taps go 1, 0, 1, 1: the second cell is selected, deselected and selected again, so
		// both cells end selected and the count reads 2.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("已选2张", text(select, R.id.image_select_count));
		// Drains posted work before the check box is read, so any rebind of the cell has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.image_select_check)).isChecked());
		select.findViewById(R.id.image_select_ok).performClick();

		Intent list = started(PrintTheList.class);
		assertTrue(select.isFinishing());
		// The list gets category id 3 and its name, while goods id 3001 and the goods name go into
		// SPUtils for the pricing step.
		assertEquals("3", list.getStringExtra("cataid"));
		assertEquals("6寸照片冲印", list.getStringExtra("cataname"));
		List<ImageInfo> files = files(list);
		assertEquals(2, files.size());
		assertEquals(grid.getAdapter().getItem(0), files.get(0).getImagePath());
		assertEquals(grid.getAdapter().getItem(1), files.get(1).getImagePath());
		// Each picked photo starts at one copy.
		assertEquals(1, files.get(1).getNum());
		assertEquals("3001", SPUtils.get(select, "cataid", "String"));
		assertEquals("照片冲印", SPUtils.get(select, "goodsname", ""));
		waitForUploads(2);
		for (String p : photos) {
			// Every photo's pho-prefixed key holds a non-zero value once its upload is done.
			assertNotEquals(0L, SPUtils.get(select, "pho" + p, 0L));
		}
	}

	@Test
	public void nothingChosenStaysOnThePicker() throws Exception {
		Shop.gallery("home_print.png");
		// Row 3 is another print category; its goods id 3002 is stored even though nothing was
		// chosen.
		ImageSelectActivity select = open(ImageSelectActivity.class, homePrintCategory(3));
		select.findViewById(R.id.image_select_ok).performClick();
		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
		assertEquals("3002", SPUtils.get(select, "cataid", "String"));
	}

	// (b) the list: delete, and add more keeping the list
	@Test
	public void listDeletesOnLongPressAndAddKeepsTheList() throws Exception {
		Shop.gallery("home_print.png", "home_print7.png");
		final PrintTheList print = open(PrintTheList.class, pickAll(2));
		final GridView grid = (GridView) print.findViewById(R.id.print_the_list_gridview);
		laidOut(grid, 2);
		// Also waits for the second thumbnail, so the delete below does not run while a load is
		// pending.
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) grid.getChildAt(1).findViewById(R.id.imageView1)).getDrawable() != null;
			}
		});
		assertEquals("共2张", text(print, R.id.print_count));
		assertEquals("1", ((TextView) grid.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		String kept = ((ImageInfo) grid.getAdapter().getItem(1)).getImagePath();

		View first = grid.getChildAt(0);
		// Calls the long-click listener directly with the first cell, which shows that cell's
		// delete button.
		grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
		View delete = first.findViewById(R.id.print_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		laidOut(grid, 1);
		assertEquals("共1张", text(print, R.id.print_count));

		print.findViewById(R.id.print_add).performClick();
		Intent add = started(ImageSelectActivity.class);
		// Add opens the picker with state back, and the photo still on the list shows there
		// already checked.
		assertEquals("back", add.getStringExtra("state"));
		ImageSelectActivity select = open(ImageSelectActivity.class, add);
		GridView photos = (GridView) select.findViewById(R.id.image_select_gridview);
		laidOut(photos, 2);
		// The picker's order is not fixed, so the kept photo's position is found first and the
		// other cell is tapped.
		int keptAt = photos.getAdapter().getItem(0).equals(kept) ? 0 : 1;
		assertTrue(((CheckBox) photos.getChildAt(keptAt).findViewById(R.id.image_select_check)).isChecked());
		photos.performItemClick(photos.getChildAt(1 - keptAt), 1 - keptAt, 1 - keptAt);
		select.findViewById(R.id.image_select_ok).performClick();
		List<ImageInfo> files = files(started(PrintTheList.class));
		assertEquals(2, files.size());
		// The kept photo stays first, and the goods id stays 3001.
		assertEquals(kept, files.get(0).getImagePath());
		assertEquals("3001", SPUtils.get(select, "cataid", "String"));
		// The counter reaches 3: two uploads from pickAll plus one for the photo added here.
		waitForUploads(3);
	}

	/** Opens the list of the given picked photos with its thumbnail loads held; they are added to loads. */
	static GridView listHoldingThumbnails(Intent picked, final List<Runnable> loads) throws Exception {
		// Replaces Robolectric's paused AsyncTask executor with one that only collects each task,
		// so no thumbnail load runs until the test calls run, in the order the test picks.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable load) {
				loads.add(load);
			}
		});
		GridView grid = (GridView) open(PrintTheList.class, picked).findViewById(R.id.print_the_list_gridview);
		laidOut(grid, 2);
		return grid;
	}

	static boolean thumbnailShown(GridView grid, int i) {
		return ((ImageView) grid.getChildAt(i).findViewById(R.id.imageView1)).getDrawable() != null;
	}

	@Test
	public void thumbnailsFinishingOutOfOrderAreAllShown() throws Exception {
		Shop.gallery("home_print.png", "home_print7.png");
		List<Runnable> loads = new ArrayList<Runnable>();
		GridView grid = listHoldingThumbnails(pickAll(2), loads);
		// Runs the held loads last to first, draining the main looper after each so its result is
		// posted before the next runs; both cells must still end up with their thumbnails.
		for (int i = loads.size() - 1; i >= 0; i--) {
			loads.get(i).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(thumbnailShown(grid, 0));
		assertTrue(thumbnailShown(grid, 1));
	}

	@Test
	public void aPhotoDeletesBeforeItsThumbnailHasLoaded() throws Exception {
		Shop.gallery("home_print.png", "home_print7.png");
		List<Runnable> loads = new ArrayList<Runnable>();
		GridView grid = listHoldingThumbnails(pickAll(2), loads);
		String kept = ((ImageInfo) grid.getAdapter().getItem(0)).getImagePath();
		View second = grid.getChildAt(1);
		// The second cell is deleted while both loads are still held.
		grid.getOnItemLongClickListener().onItemLongClick(grid, second, 1, 1);
		second.findViewById(R.id.print_delete).performClick();
		laidOut(grid, 1);
		assertEquals(kept, ((ImageInfo) grid.getAdapter().getItem(0)).getImagePath());
		// Loads now run in their original order after the list has shrunk to one photo; the
		// remaining cell must still get its thumbnail.
		for (int i = 0; i < loads.size(); i++) {
			loads.get(i).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(thumbnailShown(grid, 0));
	}

	// (b) 编辑
	@Test
	public void editSetsCopiesRemovesAndReturnsTheList() throws Exception {
		Shop.gallery("home_print.png", "home_print7.png");
		PrintTheList print = open(PrintTheList.class, pickAll(2));
		// Edit finishes the list and opens BianJiActivity with the photos.
		print.findViewById(R.id.print_bianji).performClick();
		Intent edit = started(BianJiActivity.class);
		assertTrue(print.isFinishing());

		BianJiActivity bianji = open(BianJiActivity.class, edit);
		ListView rows = (ListView) bianji.findViewById(R.id.bianji_listview);
		laidOut(rows, 2);
		String second = ((ImageInfo) rows.getAdapter().getItem(1)).getImagePath();
		// Row 1 goes from one copy to three and back to two; row 0 gets a minus at one copy and is
		// then deleted, leaving a single row that shows 2.
		rows.getChildAt(1).findViewById(R.id.bianji_plus).performClick();
		rows.getChildAt(1).findViewById(R.id.bianji_plus).performClick();
		rows.getChildAt(1).findViewById(R.id.bianji_minus).performClick();
		rows.getChildAt(0).findViewById(R.id.bianji_minus).performClick();
		rows.getChildAt(0).findViewById(R.id.bianji_delete).performClick();
		laidOut(rows, 1);
		assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.bianji_num)).getText().toString());
		bianji.findViewById(R.id.bianji_ok).performClick();

		// Confirm starts a new list intent holding only the second photo at two copies; the
		// reopened list counts copies, so one photo reads 共2张.
		Intent back = started(PrintTheList.class);
		List<ImageInfo> files = files(back);
		assertEquals(1, files.size());
		assertEquals(second, files.get(0).getImagePath());
		assertEquals(2, files.get(0).getNum());
		PrintTheList again = open(PrintTheList.class, back);
		assertEquals("共2张", text(again, R.id.print_count));
	}

	/** Taps 冲印 and the popup's confirm. */
	static void print(PrintTheList print) {
		print.findViewById(R.id.print_print).performClick();
		// The latest popup shown, read from the application's shadow; its count line names the
		// goods and the number of photos.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("6寸冲印共2张照片",
				((TextView) pop.getContentView().findViewById(R.id.print_print_count)).getText().toString());
		pop.getContentView().findViewById(R.id.print_print_conmit_button).performClick();
	}

	/** Taps 冲印 and the popup's confirm, and returns the order screen the list then opens. */
	static Intent printed(final PrintTheList list) throws Exception {
		print(list);
		// The list finishes once pricing is done, so waiting on isFinishing comes before the
		// started order screen is read.
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.isFinishing();
			}
		});
		return started(OrderCommitSave.class);
	}

	// (c)
	@Test
	public void printPricesTheGoodsSavesTheCartAndOpensTheOrder() throws Exception {
		Shop.gallery("home_print.png", "home_print7.png");
		PrintTheList list = open(PrintTheList.class, pickAll(2));
		Intent order = printed(list);
		// Type 1 is the print order type, the same value the cart row gets below.
		assertEquals("1", order.getStringExtra("type"));
		Cart cart = (Cart) order.getSerializableExtra("cart");
		assertEquals("6寸照片冲印", cart.getName());

		List<Cart> rows = new CartDao(list).getAllCart();
		assertEquals(1, rows.size());
		Cart row = rows.get(0);
		assertEquals(1, row.getType());
		assertEquals(3001, row.getDgid());
		// compareTo ignores scale, so 0.50 matches however the stored price is scaled.
		assertEquals(0, new BigDecimal("0.50").compareTo(row.getPrice()));
		assertEquals("照片冲印", row.getGoodsname());
		JSONObject detail = new JSONObject(row.getDetail());
		// The cart detail holds the total copies and one sel entry per photo, each with its num.
		assertEquals(2, detail.getInt("total"));
		assertEquals(2, detail.getJSONArray("sel").length());
		assertEquals(1, detail.getJSONArray("sel").getJSONObject(0).getInt("num"));
		assertEquals("共2张照片", SPUtils.get(list, "guigeName", ""));
	}

	@Test
	public void anUnknownGoodsIdShowsTheServersError() throws Exception {
		Shop.gallery("home_print.png", "home_print7.png");
		PrintTheList list = open(PrintTheList.class, pickAll(2));
		// the category id, not a goods id
		SPUtils.put(list, "cataid", "3");
		print(list);
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the server's error toast; after it there must be no cart row, no
				// finish and no started screen.
				return "商品不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(list.isFinishing());
		assertTrue(new CartDao(list).getAllCart().isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void returningToTheOrderScreenBeforeSubmitSubmitsNothing() throws Exception {
		Shop.gallery("home_print.png", "home_print7.png");
		ActivityController<OrderCommitSave> save = Robolectric.buildActivity(OrderCommitSave.class,
				printed(open(PrintTheList.class, pickAll(2)))).setup();
		// to another app and back
		save.pause().stop().restart().start().resume();
		// Returning to the screen must not run the submit's field check, whose toast would show
		// here.
		assertFalse(ShadowToast.showedToast("请正确填写您的信息"));
	}

	/**
	 * Picks both photos with the upload thread held after the first upload, as a slow second upload
	 * would hold it, prints them, fills the order in and taps submit.
	 */
	ActivityController<OrderCommitSave> submitWhileUploading() throws Exception {
		// submitCount waits on release, holding whichever thread reports the upload count;
		// submitPop does nothing.
		SubmitPhopoUtils.setSubmit(new SubmitPhopoUtils.Submit() {
			public void submitCount(int count) {
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}

			public void submitPop(TextView tv, int text) {
			}
		});
		ImageSelectActivity select = open(ImageSelectActivity.class, homePrintCategory(2));
		GridView grid = (GridView) select.findViewById(R.id.image_select_gridview);
		laidOut(grid, 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		select.findViewById(R.id.image_select_ok).performClick();
		// Only one upload is counted before the thread blocks, so the order screen starts with one
		// photo still to upload.
		waitForUploads(1);
		ActivityController<OrderCommitSave> order = Robolectric.buildActivity(OrderCommitSave.class,
				printed(open(PrintTheList.class, started(PrintTheList.class)))).setup();
		OrderCommitSave save = order.get();
		// These ids come from com.talvatec.app.R, the order screen's resources, not from the
		// activity package's R.
		assertEquals("照片冲印", text(save, com.talvatec.app.R.id.text_name));
		((EditText) save.findViewById(com.talvatec.app.R.id.work_name)).setText("我的冲印");
		((EditText) save.findViewById(com.talvatec.app.R.id.wangwang_name)).setText("wang");
		((EditText) save.findViewById(com.talvatec.app.R.id.phone_number)).setText("13812345678");
		save.findViewById(com.talvatec.app.R.id.commit_save).performClick();
		return order;
	}

	@Test
	public void backFromTheOrderScreenWhileItUploadsLeavesTheNextOrderAlone() throws Exception {
		Shop.gallery("home_print.png", "home_print7.png");
		ActivityController<OrderCommitSave> order = submitWhileUploading();
		// Back arrives as a key event, and the dialog's positive button leaves the screen while
		// its upload is still held.
		order.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(order.get().isFinishing());
		// The screen is fully destroyed before the held upload is released.
		order.pause().stop().destroy();
		release.countDown();
		// the held upload and the screen's own upload of the second photo, counted from 0 again
		waitForUploads(2);

		// a new print order of three photos
		Shop.gallery("home_photobook.png");
		pickAll(3);
		// Gives leftover work from the closed screen time to run before checking.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// the closed screen neither took the new order's uploads for its own nor submitted
		assertEquals(3, SPUtils.get(AppContext.getInstance(), "count", 0));
		assertFalse(ShadowToast.showedToast("请正确填写您的信息"));
	}

	// (d)
	@Test
	public void orderUploadsTheRestSubmitsAndTheWorksTabListsIt() throws Exception {
		final List<String> photos = Shop.gallery("home_print.png", "home_print7.png");
		submitWhileUploading();
		// The upload popup stays up while the second upload is held.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		release.countDown();

		// peek leaves the recorded start in place for started below to consume.
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		assertFalse(pop.isShowing());
		Intent done = started(OrderCommitDetails.class);
		// The order id from the server shows on the details screen and becomes the work's number
		// on the works tab.
		String billid = done.getStringExtra("orderid");
		assertEquals("我的冲印", done.getStringExtra("ordertitle"));
		OrderCommitDetails details = open(OrderCommitDetails.class, done);
		assertEquals(billid, text(details, com.talvatec.app.R.id.order_commit_succ));
		// A submitted order leaves the cart empty.
		assertTrue(new CartDao(details).getAllCart().isEmpty());
		for (String p : photos) {
			assertNotEquals(0L, SPUtils.get(details, "pho" + p, 0L));
		}

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		// The works tab lists the submitted order by its title and order id, and hides its edit
		// button.
		main.findViewById(R.id.right_menu_work).performClick();
		ListView works = (ListView) main.findViewById(R.id.work_listview);
		laidOut(works, 1);
		View row = works.getChildAt(0);
		assertEquals("我的冲印", ((TextView) row.findViewById(R.id.template_list_name)).getText().toString());
		assertEquals(billid, ((TextView) row.findViewById(R.id.make_number)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.work_edit).getVisibility());
	}
}
