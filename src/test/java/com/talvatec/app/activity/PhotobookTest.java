/*
 * Walks the photobook flow end to end under Robolectric against the test shop server. Static
 * helpers chain the screens: each takes the Intent an activity started and builds the activity it
 * names, running home category, template list, specification dialog, album picker, preview, edit
 * and order screens in that order. Background work is driven by hand, since the main looper is
 * idled and started services are built and run on the test thread. So waitForPages and submit poll
 * both until the expected view or Intent appears. Design state is read from each screen's private
 * detail JSON by reflection and compared as lists of visible mask slots.
 */
package com.talvatec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jameschen.trunPage.view.CurlView;
import com.talvatec.app.AppTestRunner;
import com.talvatec.app.Shop;
import com.talvatec.app.db.CartDao;
import com.talvatec.app.db.WorkDao;
import com.talvatec.app.pojo.SimplePhoto;
import com.talvatec.app.pojo.Work;
import com.talvatec.app.service.LoadDIYImageService;
import com.talvatec.app.util.AsynImageLoader;
import com.talvatec.app.service.UploadMemberPictureService;
import com.talvatec.app.util.GenericUtil;
import com.talvatec.app.util.SPUtils;
import com.talvatec.app.pojo.Specification;
import com.talvatec.app.pojo.Template;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The photobook: template, photos, preview, edit, order and the works tab. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotobookTest {

	/**
	 * Runs once before the first test of the class; the helpers below need it for categories,
	 * templates, uploads and orders.
	 */
	@BeforeClass
	public static void server() {
		Shop.start();
	}

	/** Taps home category cata (0 照片书, 1 台历挂历) and returns the Intent it sends. */
	static Intent openCategory(int cata) throws Exception {
		MainActivity main = StartTest.launch();
		final ListView list = (ListView) main.findViewById(R.id.main_index_cata);
		// The home index list fills asynchronously, so taps wait until every adapter item has a
		// child view laid out.
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount();
			}
		});
		// The image inside the row is clicked, not the row; the resulting Intent is only read from
		// the shadow, not launched.
		list.getChildAt(cata).findViewById(R.id.index_cata_image).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens the category's template list, picks a template and a specification: the picker's Intent. */
	static Intent pickTemplate(int cata, int template, int spec) throws Exception {
		// The category Intent decides which templates are listed, so cata picks both the category
		// and the template set.
		final TemplateListShowActivity templates = Robolectric
				.buildActivity(TemplateListShowActivity.class, openCategory(cata)).setup().get();
		final ListView list = (ListView) templates.findViewById(R.id.template_list_show_listview);
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount();
			}
		});
		// The row view, position and id are passed to performItemClick; this opens the
		// specification dialog, read back as the latest AlertDialog.
		list.performItemClick(list.getChildAt(template), template, list.getAdapter().getItemId(template));
		AlertDialog specs = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		specs.getListView().performItemClick(null, spec, spec);
		// Idling runs any work the choice posted to the main looper before the next started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(templates).getNextStartedActivity();
	}

	/** Starts the picker, ticks the first count photos shown and confirms; returns the picker. */
	static Activity pickPhotos(Intent picker, int count) throws Exception {
		AlbumSelectActivityNew album = Robolectric.buildActivity(AlbumSelectActivityNew.class, picker).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.album_select_grid);
		// The grid's cells are read only after the looper is idled; count must not exceed the
		// number of cells laid out.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < count; i++) {
			grid.getChildAt(i).findViewById(R.id.id_item_image).performClick();
		}
		// The confirm button's started Intent stays on the picker's shadow for the caller to read.
		album.findViewById(R.id.right_btn).performClick();
		return album;
	}

	/** Runs each service the app has asked for, as the system would. */
	static void runStartedServices() {
		Intent service;
		// Loops until no queued service Intent is left, so a service started while another runs is
		// also handled here. Each one is built by class name and given onStartCommand with flags 0
		// and start id 1 on the test thread, because Robolectric's startService only records the
		// Intent.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Service s = Robolectric.buildService(
						Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
						.create().get();
				s.onStartCommand(service, 0, 1);
			} catch (ClassNotFoundException e) {
				// A service Intent naming an unknown class fails the test instead of being
				// skipped.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the preview has attached its page view, running the services it starts meanwhile. */
	static CurlView waitForPages(final Activity preview) throws Exception {
		// Only direct children of this root are searched for the CurlView.
		final ViewGroup root = (ViewGroup) preview.findViewById(R.id.temp_main_layout_root);
		// Every page is rendered before the view is attached: allow a minute.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Each pass lets posted UI work and newly started services run before searching; at 20
			// ms of sleep per failed pass, the minute allows roughly 3000 passes.
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			for (int i = 0; i < root.getChildCount(); i++) {
				if (root.getChildAt(i) instanceof CurlView) {
					return (CurlView) root.getChildAt(i);
				}
			}
			// Fails with this message once the minute is over without a CurlView.
			assertTrue("pages not shown in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Media of the visible photo slots of a design detail. */
	static List<JSONObject> slots(JSONObject detail) throws Exception {
		// Slots are collected page by page, then item by item, so index i is the i-th visible mask
		// slot of the book; hidden items and other media types such as plain images are skipped.
		List<JSONObject> slots = new ArrayList<JSONObject>();
		JSONArray pages = detail.getJSONArray("pageList");
		for (int i = 0; i < pages.length(); i++) {
			JSONArray items = pages.getJSONObject(i).getJSONObject("content").getJSONArray("itemList");
			for (int j = 0; j < items.length(); j++) {
				JSONObject media = items.getJSONObject(j).getJSONObject("media");
				// Every item needs both keys: getBoolean and getString throw JSONException on a
				// missing one.
				if (items.getJSONObject(j).getBoolean("visible") && "advancedImageMask".equals(media.getString("mediaType"))) {
					slots.add(media);
				}
			}
		}
		return slots;
	}

	static JSONObject detailOf(Activity screen) throws Exception {
		// getDeclaredField only sees fields declared on the concrete class itself; an inherited
		// detail field would throw NoSuchFieldException.
		Field f = screen.getClass().getDeclaredField("detail");
		f.setAccessible(true);
		// This is the live object the screen holds; callers needing a snapshot re-parse its
		// toString().
		return (JSONObject) f.get(screen);
	}

	/** A new design of template (0 landscape, 1 portrait) with the given photos, in its preview. */
	static Activity newDesign(int template, int spec, List<String> photos) throws Exception {
		// Always category 0, and only photos.size() is used: that many leading grid cells are
		// ticked, so the list must match what the gallery shows first.
		return start(shadowOf(pickPhotos(pickTemplate(0, template, spec), photos.size())).getNextStartedActivity());
	}

	@Test
	public void aHomeCategoryListsItsTemplatesAndAChosenSpecificationOpensThePicker() throws Exception {
		// openCategory and pickTemplate each launch the home screen afresh, so the two calls do
		// not share state.
		Intent list = openCategory(0);
		assertEquals(TemplateListShowActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("cataid"));
		Intent picker = pickTemplate(0, 0, 1);
		assertEquals(AlbumSelectActivityNew.class.getName(), picker.getComponent().getClassName());
		Template t = (Template) picker.getSerializableExtra("template");
		assertEquals(1001, t.getDgid());
		assertEquals("照片书", t.getGoodsname());
		assertEquals(2, t.getSpec().size());
		assertTrue(t.getNeedspic() > 0);
		Specification s = (Specification) picker.getSerializableExtra("specifcation");
		assertEquals("10页", s.getName());
		assertEquals(11, s.getPage());
	}

	@Test
	public void bThePickerStartsTheNewDesignOnTheScreenOfItsTemplate() throws Exception {
		// The paths returned by Shop.gallery are the ones expected in the imagepath extra;
		// containsAll ignores their order.
		List<String> photos = Shop.gallery("pb_land_page.png", "pb_port_page.png");
		Activity album = pickPhotos(pickTemplate(0, 0, 0), 2);
		Intent preview = shadowOf(album).getNextStartedActivity();
		assertEquals(GoodsDIYPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// A new design carries twflag 0; a work reopened from the works tab is asserted below to
		// carry 1.
		assertEquals(0, preview.getIntExtra("twflag", -1));
		assertEquals(1001, ((Template) preview.getSerializableExtra("template")).getDgid());
		assertEquals("20页", ((Specification) preview.getSerializableExtra("specifcation")).getName());
		ArrayList chosen = preview.getExtras().getParcelableArrayList("imagepath");
		assertEquals(photos.size(), chosen.size());
		assertTrue(chosen.containsAll(photos));
		// The picker finishes itself once it has started the design screen.
		assertTrue(album.isFinishing());

		// The category and template index choose the design screen. Category 0 template 1 gives
		// the H preview, while category 1 templates 2 and 0 give the two calendar screens.
		Intent portrait = shadowOf(pickPhotos(pickTemplate(0, 1, 0), 1)).getNextStartedActivity();
		assertEquals(GoodsDIYPreviewActivityH.class.getName(), portrait.getComponent().getClassName());
		Intent wall = shadowOf(pickPhotos(pickTemplate(1, 2, 0), 1)).getNextStartedActivity();
		assertEquals(GoodsCalendaryDIYActivity.class.getName(), wall.getComponent().getClassName());
		Intent desk = shadowOf(pickPhotos(pickTemplate(1, 0, 0), 1)).getNextStartedActivity();
		assertEquals(GoodsCalendarDIYActivity.class.getName(), desk.getComponent().getClassName());
	}

	@Test
	public void cThePreviewFillsTheSlotsWithThePhotosAndTurnsItsPages() throws Exception {
		List<String> photos = Shop.gallery("pb_land_page.png", "pb_port_page.png");
		// Landscape template with spec 1, the 11-page book confirmed by the pageList length below.
		Activity preview = newDesign(0, 1, photos);
		CurlView pages = waitForPages(preview);
		File images = new File(preview.getCacheDir(), "IMAGE");
		// The placeholder downloaded into the IMAGE cache must be non-empty before slots are
		// checked.
		assertTrue(new File(images, ShopServer.PLACEHOLDER).length() > 0);
		JSONObject detail = detailOf(preview);
		assertEquals(11, detail.getJSONArray("pageList").length());
		List<JSONObject> slots = slots(detail);
		// Photos fill slots from the start. The first photos.size() slots leave the default state
		// and name a chosen photo, with a downloaded background each.
		for (int i = 0; i < photos.size(); i++) {
			assertFalse(slots.get(i).getBoolean("defaultState"));
			assertTrue(photos.contains(slots.get(i).getString("maskSource")));
			assertTrue(new File(images, slots.get(i).getString("bgSource")).length() > 0);
		}
		// The book must have more slots than photos, or get(photos.size()) throws
		// IndexOutOfBoundsException.
		assertTrue(slots.get(photos.size()).getBoolean("defaultState"));
		TextView title = (TextView) preview.findViewById(R.id.preview_title_button);
		assertEquals("1/11", title.getText().toString());
		// The view gets a 600x400 layout so the touches land on it; a swipe from x=500 to x=100
		// turns once. After it, getCurrentIndex is 3 while the title reads 2/11, so the title is
		// not the page index plus one.
		pages.layout(0, 0, 600, 400);
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 200, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals(3, pages.getCurrentIndex());
		assertEquals("2/11", title.getText().toString());
	}

	/** The photo slots drawn on an edit screen's page. */
	static List<View> slotViews(View v, List<View> found) {
		// A view counts as a slot when its tag is a SimplePhoto; the walk is depth-first, so slots
		// come out in view-tree order, nested ones included.
		if (v.getTag() instanceof SimplePhoto) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				slotViews(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	static Activity start(Intent intent) throws Exception {
		// Builds whichever activity class the Intent names, so callers need not know which preview
		// or edit variant was chosen.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	@Test
	public void dTheEditScreenMovesRotatesAndReplacesAPhotoAndReturnsTheDetailToThePreview() throws Exception {
		List<String> photos = Shop.gallery("pb_land_page.png", "pb_port_page.png", "pb_port_cover.png");
		// Portrait template with two of three gallery photos, leaving the third free to be the
		// replacement.
		Activity preview = newDesign(1, 0, photos.subList(0, 2));
		waitForPages(preview);
		List<String> chosen = new ArrayList<String>();
		// Records the mask sources actually placed, since the design decides which slot shows
		// which photo.
		for (JSONObject slot : slots(detailOf(preview))) {
			if (!slot.getBoolean("defaultState")) {
				chosen.add(slot.getString("maskSource"));
			}
		}
		preview.findViewById(R.id.preview_edit_button).performClick();
		Intent editIntent = shadowOf(preview).getNextStartedActivity();
		assertEquals(GoodsDIYEditActivityH.class.getName(), editIntent.getComponent().getClassName());
		Activity edit = start(editIntent);
		SimplePhoto photo = null;
		// Clicks the first slot showing a chosen photo, which opens the popup read below; if none
		// matches, photo stays null and getPageNum throws.
		for (View v : slotViews(edit.getWindow().getDecorView(), new ArrayList<View>())) {
			if (chosen.contains(((SimplePhoto) v.getTag()).getMedia().getString("maskSource"))) {
				photo = (SimplePhoto) v.getTag();
				v.performClick();
				break;
			}
		}
		int page = photo.getPageNum();
		int element = photo.getElementNum();
		double imgX = photo.getMedia().getDouble("imgX");
		// The latest PopupWindow of the application is taken to be the one that click opened.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

		popup.findViewById(R.id.layout_replace).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		// The replace button asks the picker for one photo through the select_one extra.
		assertEquals("ok", pick.intent.getStringExtra("select_one"));
		String other = null;
		Activity album = Robolectric.buildActivity(AlbumSelectActivityNew.class, pick.intent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.album_select_grid);
		// Adapter items are file names, joined to the gallery directory before comparing with
		// chosen. The loop has no upper bound, so the gallery must hold a photo that is not in the
		// design.
		for (int i = 0; other == null; i++) {
			String path = (String) grid.getAdapter().getItem(i);
			if (!chosen.contains(new File(photos.get(0)).getParent() + "/" + path)) {
				grid.getChildAt(i).findViewById(R.id.id_item_image).performClick();
				other = new File(photos.get(0)).getParent() + "/" + path;
			}
		}
		album.findViewById(R.id.right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		// The picker's result is handed to the edit screen by hand, since the built picker and the
		// edit screen are not linked by Robolectric.
		shadowOf(edit).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		View image = popup.findViewById(R.id.popup_image_view);
		// A drag of (-40, -20) px moves the photo, checked below as a changed imgX; the rotation
		// button then turns it, asserted as 90.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 80, 0));
		popup.findViewById(R.id.layout_rotation).performClick();
		popup.findViewById(R.id.make_popup_finish).performClick();

		edit.findViewById(R.id.right_btn_r).performClick();
		Intent back = shadowOf(edit).getNextStartedActivity();
		assertEquals(GoodsDIYPreviewActivityH.class.getName(), back.getComponent().getClassName());
		assertEquals(3, back.getIntExtra("edit", 0));
		// The page and element indexes of the tapped SimplePhoto address the same item in the
		// returned detail.
		JSONObject item = new JSONObject(back.getStringExtra("detail")).getJSONArray("pageList").getJSONObject(page)
				.getJSONObject("content").getJSONArray("itemList").getJSONObject(element);
		assertEquals(other, item.getJSONObject("media").getString("maskSource"));
		assertEquals(90, item.getJSONObject("location").getInt("rotation"));
		assertTrue(imgX != item.getJSONObject("media").getDouble("imgX"));
		// The replacement must join the imagepath list of the Intent back to the preview.
		ArrayList paths = back.getExtras().getParcelableArrayList("imagepath");
		assertTrue(paths.contains(other));
		// The returned Intent is replayed into a fresh preview to check it rebuilds from the
		// edited detail.
		Activity again = start(back);
		waitForPages(again);
		assertEquals(other, detailOf(again).getJSONArray("pageList").getJSONObject(page)
				.getJSONObject("content").getJSONArray("itemList").getJSONObject(element)
				.getJSONObject("media").getString("maskSource"));
	}

	/** Opens the edit screen of a preview once its pages are shown. */
	static Activity openEdit(Activity preview) throws Exception {
		waitForPages(preview);
		preview.findViewById(R.id.preview_edit_button).performClick();
		return start(shadowOf(preview).getNextStartedActivity());
	}

	/** Edit's left button leaves the edit and shows the design again, for either pair of screens. */
	@Test
	public void dTheEditScreensLeftButtonShowsThePreviewAgain() throws Exception {
		List<String> photos = Shop.gallery("pb_land_page.png");
		for (int template = 0; template < 2; template++) {
			// Template 0 is paired with spec 1 and template 1 with spec 0, so each orientation is
			// tested once.
			Activity preview = newDesign(template, template == 0 ? 1 : 0, photos);
			Activity edit = openEdit(preview);
			edit.findViewById(R.id.left_btn_l).performClick();
			Intent back = shadowOf(edit).getNextStartedActivity();
			// The left button must return to the same preview class that opened the edit.
			assertEquals(preview.getClass().getName(), back.getComponent().getClassName());
			Activity again = start(back);
			waitForPages(again);
			assertEquals(photos.get(0), slots(detailOf(again)).get(0).getString("maskSource"));
		}
	}

	/** A book with fewer photos than slots comes back from the edit screen's 完成 with the same slots filled, in both previews. */
	@Test
	public void dFinishingTheEditScreenKeepsTheSlotsOfABookWithFewerPhotosThanSlots() throws Exception {
		List<String> photos = Shop.gallery("pb_land_page.png", "pb_port_page.png");
		for (int template = 0; template < 2; template++) {
			Activity preview = newDesign(template, template == 0 ? 1 : 0, photos);
			waitForPages(preview);
			// A snapshot is made by re-parsing, since detailOf returns the live object.
			List<JSONObject> before = slots(new JSONObject(detailOf(preview).toString()));
			preview.findViewById(R.id.preview_edit_button).performClick();
			Activity edit = start(shadowOf(preview).getNextStartedActivity());
			edit.findViewById(R.id.right_btn_r).performClick();
			Activity again = start(shadowOf(edit).getNextStartedActivity());
			waitForPages(again);
			List<JSONObject> after = slots(detailOf(again));
			assertEquals(before.size(), after.size());
			for (int i = 0; i < before.size(); i++) {
				// Slot i must be filled exactly when i < photos.size(), and must keep its mask
				// source.
				assertEquals(i < photos.size(), !after.get(i).getBoolean("defaultState"));
				assertEquals(before.get(i).getString("maskSource"), after.get(i).getString("maskSource"));
			}
		}
	}

	/** A pinch on the popup's photo: the second finger goes down at the first distance and moves through the others. */
	static void pinch(View image, float... distances) {
		CalendarTest.touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer-down action carries pointer index 1 in the bits above
		// ACTION_POINTER_INDEX_SHIFT. For example, distances 100, 200, 300 put the second finger
		// at x=200, 300, then 400 while the first stays at (100, 100).
		CalendarTest.touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				100, 100, 100 + distances[0], 100);
		for (int i = 1; i < distances.length; i++) {
			CalendarTest.touch(image, MotionEvent.ACTION_MOVE, 100, 100, 100 + distances[i], 100);
		}
	}

	/** On either edit screen a tapped photo keeps its size on the page, and a new pinch starts from the photo's zoom and the fingers' distance. */
	@Test
	public void dATappedPhotoKeepsItsSizeAndAPinchStartsFromItsOwnZoom() throws Exception {
		List<String> photos = Shop.gallery("pb_land_page.png");
		for (int template = 0; template < 2; template++) {
			Activity edit = openEdit(newDesign(template, template == 0 ? 1 : 0, photos));
			View slot = null;
			for (View v : slotViews(edit.getWindow().getDecorView(), new ArrayList<View>())) {
				if (photos.contains(((SimplePhoto) v.getTag()).getMedia().getString("maskSource"))) {
					slot = v;
				}
			}
			// The width is read from the layout params before the tap, because the click must not
			// resize the slot.
			int width = slot.getLayoutParams().width;
			slot.performClick();
			assertEquals(width, slot.getLayoutParams().width);

			View image = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.popup_image_view);
			pinch(image, 100, 200, 300);
			// the fingers of the next pinch barely move: the zoom stays
			pinch(image, 100, 110);
			// The popup image is tagged with the SimplePhoto, which gives the page and element to
			// look up in detail.
			SimplePhoto photo = (SimplePhoto) image.getTag();
			// The stored zoom must be 2 after both pinches, which holds only if the second pinch
			// starts from the zoom the first one left.
			assertEquals(2, detailOf(edit).getJSONArray("pageList").getJSONObject(photo.getPageNum())
					.getJSONObject("content").getJSONArray("itemList").getJSONObject(photo.getElementNum())
					.getJSONObject("media").getInt("zoom"));
		}
	}

	/** Submits a design in its preview: uploads its photos and returns the order screen it opens. */
	static OrderCommitSave submit(final Activity preview) throws Exception {
		preview.findViewById(R.id.preview_submit_button).performClick();
		// A one-element array lets the anonymous Callable hand back the Intent, since captured
		// locals must be effectively final.
		final Intent[] order = new Intent[1];
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Services are run on each poll, because the submit only queues its upload work
				// under Robolectric.
				runStartedServices();
				order[0] = shadowOf(preview).getNextStartedActivity();
				return order[0] != null;
			}
		});
		assertEquals(OrderCommitSave.class.getName(), order[0].getComponent().getClassName());
		return Robolectric.buildActivity(OrderCommitSave.class, order[0]).setup().get();
	}

	static void fillOrder(OrderCommitSave save, String workname) {
		((EditText) save.findViewById(R.id.work_name)).setText(workname);
		((EditText) save.findViewById(R.id.wangwang_name)).setText("tb_buyer");
		((EditText) save.findViewById(R.id.phone_number)).setText("13800138000");
		// Fills the three fields and commits; what follows is read by the callers.
		save.findViewById(R.id.commit_save).performClick();
	}

	/** Sends the order and returns the Intent of the screen that follows it. */
	static Intent placeOrder(final OrderCommitSave save, String workname) throws Exception {
		fillOrder(save, workname);
		final Intent[] next = new Intent[1];
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(save).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	static JSONObject storedOrder(Intent details) throws Exception {
		// Reads the order the stub server wrote under target/stubs/orders, named by the orderid
		// extra, as UTF-8 JSON.
		return new JSONObject(new String(Files.readAllBytes(
				new File("target/stubs/orders", details.getStringExtra("orderid") + ".json").toPath()), "UTF-8"));
	}

	@Test
	public void eSubmitUploadsThePhotosOrdersTheWorkAndShowsItsNumber() throws Exception {
		List<String> photos = Shop.gallery("pb_land_page.png", "pb_port_page.png");
		Activity preview = newDesign(0, 1, photos);
		waitForPages(preview);
		final OrderCommitSave save = submit(preview);
		for (String photo : photos) {
			// SPUtils maps each local path to its uploaded name, with no as the default, so an
			// unmapped photo would look for a file named no.
			String name = (String) SPUtils.get(save, photo, "no");
			assertTrue(new File("target/stubs/uploads", name).isFile());
		}
		Intent next = placeOrder(save, "我的旅行");
		assertEquals(OrderCommitDetails.class.getName(), next.getComponent().getClassName());
		String billid = next.getStringExtra("orderid");
		assertEquals("我的旅行", next.getStringExtra("ordertitle"));
		JSONObject order = storedOrder(next);
		assertEquals("39.00", order.getString("total"));
		assertEquals("13800138000", order.getString("mobile"));
		// Placing the order stores one work keyed by the order id and leaves the cart empty.
		List<Work> works = new WorkDao(save).getAllWork();
		assertEquals(1, works.size());
		assertEquals(billid, works.get(0).getMakenumber());
		assertEquals(0, new CartDao(save).getAllCart().size());

		OrderCommitDetails details = Robolectric.buildActivity(OrderCommitDetails.class, next).setup().get();
		assertEquals(billid, ((TextView) details.findViewById(R.id.order_commit_succ)).getText().toString());
		details.findViewById(R.id.copy_order_commit_succ).performClick();
		ClipboardManager clip = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(billid, clip.getText().toString());
		details.findViewById(R.id.contact_information).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
		details.findViewById(R.id.right_btn).performClick();
		Intent main = shadowOf(details).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(0, main.getIntExtra("defaultViewIndex", -1));
		assertTrue(details.isFinishing());
		// A fresh details screen checks that the back key also leads home.
		OrderCommitDetails again = Robolectric.buildActivity(OrderCommitDetails.class, next).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** Photos of an earlier order count as uploaded: a book of only those, then one with two of them and two new, are ordered with each slot's upload. */
	@Test
	public void eBooksThatReusePhotosOfAnEarlierOrderAreOrderedWithTheirUploads() throws Exception {
		List<String> photos = Shop.gallery("pb_land_page.png", "pb_port_page.png", "pb_port_cover.png", "pb_land_cover.png");
		// SPUtils keeps each photo's upload name across rounds, so later rounds find earlier
		// photos already mapped.
		for (int count : new int[] { 2, 2, 4 }) {
			Activity preview = newDesign(0, 1, photos.subList(0, count));
			waitForPages(preview);
			List<JSONObject> designed = slots(new JSONObject(detailOf(preview).toString()));
			OrderCommitSave save = submit(preview);
			JSONObject order = storedOrder(placeOrder(save, "我的旅行"));
			List<JSONObject> ordered = slots(new JSONObject(order.getJSONArray("cart").getJSONObject(0).getString("detail")));
			for (int i = 0; i < count; i++) {
				// Each ordered slot names the uploaded file, not the local path the design used,
				// in the same slot order.
				assertEquals(SPUtils.get(save, designed.get(i).getString("maskSource"), "no"),
						ordered.get(i).getString("maskSource"));
			}
		}
	}

	/** A photo gone from the gallery fails alone to upload: the app stays open and the next photo is uploaded. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void eAPhotoThatCannotBeUploadedLeavesTheAppOpenAndTheNextIsUploaded() throws Exception {
		final List<String> photos = Shop.gallery("pb_land_page.png", "pb_port_page.png");
		// Only the first photo's file is deleted, so it alone must fail.
		assertTrue(new File(photos.get(0)).delete());
		final MainActivity main = StartTest.launch();
		Intent upload = new Intent(main, UploadMemberPictureService.class);
		// Raw cast because putParcelableArrayListExtra is typed for Parcelable lists; this is why
		// the unchecked and rawtypes warnings are suppressed.
		upload.putParcelableArrayListExtra("imagepath", (ArrayList) new ArrayList<String>(photos));
		upload.putExtra("screenW", 1200);
		upload.putExtra("screenH", 1800);
		main.startService(upload);
		runStartedServices();
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the second photo has an upload mapping; the idle after it lets
				// anything the failure posted to the main thread run before isFinishing is
				// checked.
				return SPUtils.contains(main, photos.get(1));
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
	}

	/** The cart names a photo the server does not hold (its stored upload is gone): the server refuses, the screen says why. */
	@Test
	public void eTheServerRefusesAnOrderWhosePhotoWasNeverUploaded() throws Exception {
		List<String> photos = Shop.gallery("pb_port_page.png");
		Activity preview = newDesign(0, 1, photos);
		waitForPages(preview);
		final OrderCommitSave save = submit(preview);
		// The stored upload is deleted after submit, so the server cannot find it when the order
		// is sent.
		assertTrue(new File("target/stubs/uploads", (String) SPUtils.get(save, photos.get(0), "no")).delete());
		fillOrder(save, "我的旅行");
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("照片未上传完成");
			}
		});
		// A refused order starts no screen, keeps the order screen open and saves no work.
		assertEquals(null, shadowOf(save).getNextStartedActivity());
		assertFalse(save.isFinishing());
		assertEquals(0, new WorkDao(save).getAllWork().size());
	}

	@Test
	public void fTheWorksTabListsTheOrderedWorkReopensItAndDeletesIt() throws Exception {
		List<String> photos = Shop.gallery("pb_port_page.png");
		Activity preview = newDesign(1, 0, photos);
		waitForPages(preview);
		final OrderCommitSave save = submit(preview);
		Intent next = placeOrder(save, "宝宝相册");
		String billid = next.getStringExtra("orderid");

		MainActivity main = StartTest.launch();
		main.findViewById(R.id.right_menu_work).performClick();
		// The works list is read only after the looper is idled following the tab click.
		shadowOf(Looper.getMainLooper()).idle();
		ListView works = (ListView) main.findViewById(R.id.work_listview);
		assertEquals(1, works.getAdapter().getCount());
		View row = works.getChildAt(0);
		assertEquals("宝宝相册", ((TextView) row.findViewById(R.id.template_list_name)).getText().toString());
		assertEquals(billid, ((TextView) row.findViewById(R.id.make_number)).getText().toString());
		assertFalse(((TextView) row.findViewById(R.id.works_time)).getText().toString().isEmpty());
		// The work's image is one of the design's photos.
		assertTrue(photos.contains(((Work) works.getAdapter().getItem(0)).getImage()));

		row.findViewById(R.id.work_edit).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDIYPreviewActivityH.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("twflag", -1));
		Activity reopened = start(edit);
		waitForPages(reopened);
		assertEquals(detailOf(preview).getJSONArray("pageList").length(),
				detailOf(reopened).getJSONArray("pageList").length());

		row.findViewById(R.id.work_del).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming must clear both the adapter and WorkDao and show the empty view.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, works.getAdapter().getCount());
		assertEquals(0, new WorkDao(main).getAllWork().size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.not_work).getVisibility());
	}

	/** A reopened work whose photo has no upload (its name is gone) waits for that upload and orders it, in either preview. */
	@Test
	public void fAReopenedWorkWaitsForTheUploadOfItsPhoto() throws Exception {
		List<String> photos = Shop.gallery("pb_port_page.png");
		for (int template = 0; template < 2; template++) {
			Activity preview = newDesign(template, template == 0 ? 1 : 0, photos);
			waitForPages(preview);
			placeOrder(submit(preview), "宝宝相册");
			// Removes the photo's entry from the preferences named by GenericUtil, so its upload
			// name is gone before the work is reopened.
			preview.getSharedPreferences(GenericUtil.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
					.remove(photos.get(0)).commit();
			Activity reopened = start(new Intent(preview, preview.getClass()).putExtra("twflag", 1)
					.putExtra("goodsid", String.valueOf(new WorkDao(preview).getLastID())));
			waitForPages(reopened);
			submit(reopened);
			String uploaded = (String) SPUtils.get(reopened, photos.get(0), "no");
			assertTrue(new File("target/stubs/uploads", uploaded).isFile());
			// The cart's first entry must name the new upload in its first slot.
			assertEquals(uploaded, slots(new JSONObject(new CartDao(reopened).getAllCart().get(0).getDetail())).get(0)
					.getString("maskSource"));
		}
	}

	/** LoadDIYImageService broadcasts once, after its last download: with one file and with several. */
	@Test
	public void cTheDownloadServiceBroadcastsOnceWhenAllItsFilesAreThere() throws Exception {
		final File images = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMAGE");
		// The first case is a plain image item naming one file. The second is a mask item naming a
		// background and a mask file, with the placeholder as a third expected file.
		final String[][] cases = { { "pb_land_cover.png" }, { "pb_land_page.png", "mask_3x2.png", ShopServer.PLACEHOLDER } };
		for (final String[] files : cases) {
			final int[] broadcasts = new int[1];
			final boolean[] complete = new boolean[1];
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					broadcasts[0]++;
					// complete is recomputed on each broadcast and is true only if every expected
					// file is non-empty at that moment.
					complete[0] = true;
					for (String f : files) {
						complete[0] &= new File(images, f).length() > 0;
					}
				}
			};
			RuntimeEnvironment.getApplication().registerReceiver(receiver, new IntentFilter("com.sjky.download"));
			// The one-file case uses an image item with resourceType 1; the other uses a
			// default-state mask item with an empty maskSource.
			String item = files.length == 1
					? "{\"visible\":true,\"resourceType\":1,\"media\":{\"mediaType\":\"image\",\"imgPath\":\"" + files[0] + "\"}}"
					: "{\"visible\":true,\"media\":{\"mediaType\":\"advancedImageMask\",\"defaultState\":true,\"bgSource\":\""
							+ files[0] + "\",\"factMaskSource\":\"" + files[1] + "\",\"maskSource\":\"\"}}";
			Intent start = new Intent(RuntimeEnvironment.getApplication(), LoadDIYImageService.class);
			start.putExtra("twflag", 0);
			start.putExtra("pageList", "[{\"content\":{\"itemList\":[" + item + "]}}]");
			LoadDIYImageService service = Robolectric.buildService(LoadDIYImageService.class, start).create().get();
			service.onStartCommand(start, 0, 1);
			Shop.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return broadcasts[0] > 0;
				}
			});
			// The sleep and idle give a second broadcast time to arrive before the count is
			// asserted as exactly 1.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, broadcasts[0]);
			assertTrue(complete[0]);
			RuntimeEnvironment.getApplication().unregisterReceiver(receiver);
		}
	}

	/**
	 * Shared between the test thread and the loader's decoding thread, hence volatile; while
	 * release is null, SlowPhoto decodes without waiting.
	 */
	static volatile CountDownLatch release;
	static volatile boolean decoding;

	/** A slot photo whose decoding waits for release, as a large photo keeps the preview's loader busy. */
	static class SlowPhoto extends SimplePhoto {
		SlowPhoto() throws JSONException {
			// Empty media and zero indexes suffice, since only initialize is used.
			super(new JSONObject(), new JSONObject("{\"rotation\":0}"), 0, 0, 0, 0);
		}

		@Override
		public void initialize() {
			if (release != null) {
				decoding = true;
				try {
					// The wait ends after 20 s at most; an interruption is ignored.
					release.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/** The preview's image loader, while it decodes one photo: every request gets its result, and a view keeps its newest image. */
	@Test
	public void imageLoaderAnswersEveryQueuedRequestAndKeepsAViewsNewestImage() throws Exception {
		List<String> photos = Shop.gallery("tpl_1001.png", "tpl_1002.png");
		final String a = photos.get(0), b = photos.get(1);
		final AsynImageLoader loader = new AsynImageLoader();
		final List<Object> got = new ArrayList<Object>();
		AsynImageLoader.ImageCallback record = new AsynImageLoader.ImageCallback() {
			public void loadImage(String path, Bitmap bitmap) {
				got.add(path);
			}

			public void loadSimpleImage(SimplePhoto photo, Bitmap bitmap) {
				got.add(photo);
			}
		};
		AsynImageLoader.ImageCallback other = new AsynImageLoader.ImageCallback() {
			public void loadImage(String path, Bitmap bitmap) {
				got.add("other " + path);
			}

			public void loadSimpleImage(SimplePhoto photo, Bitmap bitmap) {
			}
		};
		// The first load decodes a; the second call for a must return the bitmap at once, and
		// views are later expected to show it.
		loader.loadImageAsyn(a, record, null, null);
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return got.contains(a);
			}
		});
		Bitmap cached = loader.loadImageAsyn(a, record, null, null);
		assertTrue(cached != null);

		SlowPhoto first = new SlowPhoto(), second = new SlowPhoto(), third = new SlowPhoto(), fourth = new SlowPhoto();
		final SlowPhoto last = new SlowPhoto();
		// decoding is reset before the latch is armed; the first photo's initialize sets it and
		// blocks, keeping the loader busy while the others queue.
		decoding = false;
		release = new CountDownLatch(1);
		try {
			loader.loadImageAsyn(null, record, null, first);
			Shop.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return decoding;
				}
			});
			// two photos without a path, then two callers of one path, queued behind the first
			loader.loadImageAsyn(null, record, null, second);
			loader.loadImageAsyn(null, record, null, third);
			loader.loadImageAsyn(b, record, null, null);
			loader.loadImageAsyn(b, other, null, null);
			// two reused views whose queued request is followed by a cached image
			ImageView byPath = new ImageView(RuntimeEnvironment.getApplication());
			ImageView byPhoto = new ImageView(RuntimeEnvironment.getApplication());
			// Each view first asks for b, which is not cached, then for a, which is; the view must
			// end with the cached bitmap, not the queued result that finishes later.
			loader.showImageAsyn(byPath, b, R.drawable.calendar_no, null, null);
			loader.showImageAsyn(byPath, a, R.drawable.calendar_no, null, null);
			loader.showImageAsyn(byPhoto, null, R.drawable.calendar_no, null, fourth);
			loader.showImageAsyn(byPhoto, a, R.drawable.calendar_no, null, null);
			// The test waits on last alone and then expects every earlier queued result, so it
			// relies on them completing before last.
			loader.loadImageAsyn(null, record, null, last);
			release.countDown();
			Shop.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return got.contains(last);
				}
			});
			assertTrue(got.contains(second) && got.contains(third) && got.contains(b) && got.contains("other " + b));
			assertEquals(cached, ((BitmapDrawable) byPath.getDrawable()).getBitmap());
			assertEquals(cached, ((BitmapDrawable) byPhoto.getDrawable()).getBitmap());
		} finally {
			// Counted down again and cleared even on failure, so a blocked decode is released and
			// later SlowPhotos do not wait.
			release.countDown();
			release = null;
		}
	}
}
