package com.talvatec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvatec.app.AppTestRunner;
import com.talvatec.app.Shop;
import com.talvatec.app.db.WorkDao;
import com.talvatec.app.javaBean.ImageInfo;
import com.talvatec.app.javaBean.Media;
import com.talvatec.app.pojo.SimplePhoto;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.service.UploadImageService;
import com.talvatec.app.util.Constant;
import com.talvatec.app.util.GenericUtil;
import com.talvatec.app.util.OkHttpUtil;
import com.talvatec.app.util.SPUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Desk and wall calendars: a new design from the photo picker, editing, preview, submit, reopen. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarTest {

	@BeforeClass
	public static void server() {
		Shop.start();
	}

	/** A fresh device: no pages drawn or images fetched by an earlier test. */
	@Before
	public void cleanStorage() {
		delete(new File(Constant.GOODS_PREBITMAP_ROUTE).getParentFile());
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** The template as the server's template list (the one the picker is opened from) gives it. */
	static Template template(long dgid) throws Exception {
		for (String cata : new String[] { "1", "2" }) {
			Map<String, String> ps = new HashMap<String, String>();
			ps.put("cataid", cata);
			JSONArray list = new JSONObject(OkHttpUtil.post(GenericUtil.URL_APP_PRODUCT_TEMPLATE_LIST, ps))
					.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				Template t = new Gson().fromJson(list.getJSONObject(i).toString(), Template.class);
				if (t.getDgid() == dgid) {
					return t;
				}
			}
		}
		throw new AssertionError("no template " + dgid);
	}

	/** The Intent the photo picker sends to a calendar screen for a new design. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Intent newDesign(Class<? extends Activity> screen, long dgid, List<String> photos) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("twflag", 0);
		intent.putExtra("template", template(dgid));
		intent.putParcelableArrayListExtra("imagepath", (ArrayList) new ArrayList<String>(photos));
		return intent;
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		Shop.waitUntil(condition);
	}

	/** Runs the upload service for every start the app has made, as the system would. */
	static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		int id = 1;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(UploadImageService.class.getName(), next.getComponent().getClassName());
			Robolectric.buildService(UploadImageService.class, next).create().startCommand(0, id++);
		}
	}

	static File pre(int pageId) {
		return new File(Constant.GOODS_PREBITMAP_ROUTE, pageId + "pre.png");
	}

	/** True once the file ends with a PNG's IEND chunk, so a preview still being written is not read. */
	static boolean wholePng(File png) throws java.io.IOException {
		byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
		return bytes.length > 12 && new String(bytes, bytes.length - 8, 4, "US-ASCII").equals("IEND");
	}

	static boolean allPagesDrawn(int firstId, int count) {
		for (int i = 0; i < count; i++) {
			if (!pre(firstId + i).isFile()) {
				return false;
			}
		}
		return true;
	}

	static void swipe(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, toY, 0));
	}

	/**
	 * A tap on a view, then the main looper runs: ButterKnife's click debouncing re-enables clicks
	 * through a post, which must run before the test ends.
	 */
	static void click(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(AppCompatActivity a) {
		return ((TextView) a.getSupportActionBar().getCustomView().findViewById(android.R.id.title)).getText()
				.toString();
	}

	static View rightButton(AppCompatActivity a) {
		return a.getSupportActionBar().getCustomView().findViewById(R.id.right_btn);
	}

	/** Opens a new desk calendar of the template and waits until its first spread is shown. */
	static GoodsCalendarDIYActivity openDesk(long dgid, List<String> photos) throws Exception {
		final GoodsCalendarDIYActivity desk = Robolectric
				.buildActivity(GoodsCalendarDIYActivity.class, newDesign(GoodsCalendarDIYActivity.class, dgid, photos))
				.setup().get();
		return desk;
	}

	static void waitShown(final Activity a) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// the loading dialog closes and the background upload starts once the first pages are drawn
				return !ShadowDialog.getLatestDialog().isShowing()
						&& shadowOf(a.getApplication()).peekNextStartedService() != null;
			}
		});
	}

	@Test
	public void deskCalendarDrawsItsPagesTurnsThemAndChangesTheFrameColour() throws Exception {
		List<String> photos = Shop.gallery("tpl_1001.png", "tpl_1002.png", "pb_land_cover.png");
		final GoodsCalendarDIYActivity desk = openDesk(2001, photos);
		waitShown(desk);
		assertEquals("台历", title(desk));
		TextView position = (TextView) desk.findViewById(R.id.bt_position_calendara);
		assertEquals("封面", position.getText().toString());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return allPagesDrawn(2001000, 25);
			}
		});
		assertTrue(new File(Constant.GOODS_BITMAP_ROUTE, "cal_desk_grid.png").isFile());
		assertTrue(new File(Constant.GOODS_BITMAP_ROUTE, "mask_4x3.png").isFile());

		View calendar = desk.findViewById(R.id.rl_calendar_bg);
		swipe(calendar, 400, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(2, desk.mPosition);
		assertEquals("第1页", position.getText().toString());
		swipe(calendar, 200, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0, desk.mPosition);

		click(desk.findViewById(R.id.tv_color_red));
		assertEquals(R.drawable.calendar_red, shadowOf(calendar.getBackground()).getCreatedFromResId());
	}

	/** Picks a month in the open year-month picker and confirms it. */
	static void pickMonth(int year, int month) {
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void wallCalendarAfterItsMonthPickerDrawsThirteenPagesAndTurnsOneAtATime() throws Exception {
		List<String> photos = Shop.gallery("tpl_1001.png", "tpl_1002.png");
		final GoodsCalendaryDIYActivity wall = Robolectric.buildActivity(GoodsCalendaryDIYActivity.class,
				newDesign(GoodsCalendaryDIYActivity.class, 2003, photos)).setup().get();
		assertEquals("挂历", title(wall));
		pickMonth(Calendar.getInstance().get(Calendar.YEAR) + 1, 0);
		waitShown(wall);
		TextView position = (TextView) wall.findViewById(R.id.bt_position_calendar);
		assertEquals("封面", position.getText().toString());
		// the cover and the twelve months the picker keeps (page orders 14 to 25)
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pre(2003000).isFile() && allPagesDrawn(2003013, 12);
			}
		});
		assertFalse(pre(2003001).exists());
		assertTrue(new File(Constant.GOODS_BITMAP_ROUTE, "cal_wall_grid.png").isFile());

		View calendar = wall.findViewById(R.id.rl_calendar_bg);
		swipe(calendar, 600, 300);
		assertEquals(1, wall.mPosition);
		assertEquals("第1页", position.getText().toString());
		swipe(calendar, 300, 600);
		swipe(calendar, 300, 600);
		assertEquals(0, wall.mPosition);
	}

	@Test
	public void crossYearDeskCalendarKeepsTheMonthsSubPageListSelects() throws Exception {
		List<String> photos = Shop.gallery("tpl_1001.png");
		GoodsCalendarDIYActivity desk = openDesk(2002, photos);
		assertEquals("跨年台历", title(desk));
		pickMonth(Calendar.getInstance().get(Calendar.YEAR) + 1, 2);
		waitShown(desk);
		// subPageList keeps the cover and the 24 pages of orders 26 to 49 (list places 25 to 48)
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pre(2002000).isFile() && allPagesDrawn(2002025, 24);
			}
		});
		for (int i = 1; i < 25; i++) {
			assertFalse(pre(2002000 + i).exists());
		}
	}

	static void touch(View v, int action, float... xy) {
		long t = SystemClock.uptimeMillis();
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void longPressOnAPhotoOpensThePopupToMoveZoomRotateReplaceAndSaveIt() throws Exception {
		final List<String> photos = Shop.gallery("tpl_1001.png", "tpl_1002.png", "pb_land_cover.png");
		final GoodsCalendarDIYActivity desk = openDesk(2001, photos);
		waitShown(desk);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return allPagesDrawn(2001000, 25);
			}
		});
		final long drawn = pre(2001000).lastModified();
		final byte[] before = java.nio.file.Files.readAllBytes(pre(2001000).toPath());

		// the cover's photo slot lies at 160,100 480x360 in template units, 800/700 view pixels each
		View calendar = desk.findViewById(R.id.rl_calendar_bg);
		touch(calendar, MotionEvent.ACTION_DOWN, 400, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		touch(calendar, MotionEvent.ACTION_UP, 400, 300);
		final PopupWindow popup = shadowOf(desk.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		final ImageView photo = (ImageView) popup.getContentView().findViewById(R.id.popup_image_view);
		final SimplePhoto simple = (SimplePhoto) photo.getTag();
		Media media = simple.item.getMedia();
		assertEquals(photos.get(0), media.getMaskSource());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return photo.getDrawable() != null && simple.photoBitmap != null;
			}
		});

		touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		touch(photo, MotionEvent.ACTION_MOVE, 130, 120);
		touch(photo, MotionEvent.ACTION_UP, 130, 120);
		assertEquals(30, media.getImgX(), 0.01);
		assertEquals(20, media.getImgY(), 0.01);

		touch(photo, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
		touch(photo, MotionEvent.ACTION_MOVE, 100, 100, 260, 100);
		assertEquals(2, media.getZoom(), 0);

		popup.getContentView().findViewById(R.id.ll_goods_diy_rotation).performClick();
		assertEquals(90, simple.item.getLocation().getRotation());

		popup.getContentView().findViewById(R.id.ll_googs_diy_replace).performClick();
		Intent pick = shadowOf(desk).getNextStartedActivityForResult().intent;
		assertEquals(AlbumSelectActivityNew.class.getName(), pick.getComponent().getClassName());
		assertEquals("ok", pick.getStringExtra("select_one"));
		assertEquals(2001, ((Template) pick.getSerializableExtra("template")).getDgid());
		shadowOf(desk).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", photos.get(2)));
		assertEquals(photos.get(2), media.getMaskSource());

		popup.getContentView().findViewById(R.id.ll_googs_diy_save).performClick();
		assertFalse(popup.isShowing());
		// the page is drawn again with the new photo
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return pre(2001000).lastModified() != drawn
						|| !java.util.Arrays.equals(before, java.nio.file.Files.readAllBytes(pre(2001000).toPath()));
			}
		});
	}

	/** Long-presses the cover's photo slot and returns the popup once its photo is decoded. */
	static PopupWindow openCoverPopup(Activity desk) throws Exception {
		View calendar = desk.findViewById(R.id.rl_calendar_bg);
		touch(calendar, MotionEvent.ACTION_DOWN, 400, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		touch(calendar, MotionEvent.ACTION_UP, 400, 300);
		PopupWindow popup = shadowOf(desk.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		final ImageView photo = (ImageView) popup.getContentView().findViewById(R.id.popup_image_view);
		final SimplePhoto simple = (SimplePhoto) photo.getTag();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return photo.getDrawable() != null && simple.photoBitmap != null;
			}
		});
		return popup;
	}

	/** The popup opened again after a save pinches on from the stored zoom, never shows the recycled photo, and belongs to the screen that opens it. */
	@Test
	public void thePopupOpenedAgainZoomsOnFromTheStoredZoomAndBelongsToItsScreen() throws Exception {
		List<String> photos = Shop.gallery("tpl_1001.png", "tpl_1002.png");
		GoodsCalendarDIYActivity desk = openDesk(2001, photos);
		waitShown(desk);
		for (int opened = 1; opened <= 2; opened++) {
			PopupWindow popup = openCoverPopup(desk);
			ImageView photo = (ImageView) popup.getContentView().findViewById(R.id.popup_image_view);
			touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
			touch(photo, MotionEvent.ACTION_MOVE, 100, 100, 230, 100);
			assertEquals(opened, ((SimplePhoto) photo.getTag()).item.getMedia().getZoom(), 0);
			popup.getContentView().findViewById(R.id.ll_googs_diy_save).performClick();
			assertTrue(photo.getDrawable() == null || !((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
		}
		desk.finish();
		GoodsCalendarDIYActivity next = openDesk(2001, photos);
		waitShown(next);
		assertTrue(openCoverPopup(next).getContentView().getContext() == next);
	}

	/** The model of the last Glide request on the view (Glide keeps the request in the view's tag). */
	static Object glideModel(View v) throws Exception {
		Object request = v.getTag();
		if (request == null) {
			return null;
		}
		java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
		model.setAccessible(true);
		return model.get(request);
	}

	@Test
	public void previewShowsEveryPageRendersMissingOnesAndZoomsATappedOne() throws Exception {
		List<String> photos = Shop.gallery("tpl_1001.png", "tpl_1002.png");
		GoodsCalendarDIYActivity desk = openDesk(2001, photos);
		waitShown(desk);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return allPagesDrawn(2001000, 25);
			}
		});
		// the cover's drawing is not there yet, as when the grid is opened before all pages are drawn
		assertTrue(pre(2001000).delete());

		click(desk.findViewById(R.id.tv_calendar_allpre));
		Intent open = shadowOf(desk).getNextStartedActivity();
		assertEquals(GoodsCalendarDIYPreActivity.class.getName(), open.getComponent().getClassName());
		GoodsCalendarDIYPreActivity grid = Robolectric.buildActivity(GoodsCalendarDIYPreActivity.class, open)
				.setup().get();
		assertEquals("预览全局", title(grid));
		RecyclerView list = (RecyclerView) grid.findViewById(R.id.recycler_calendard_pre);
		assertEquals(25, list.getAdapter().getItemCount());
		final ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.iv_calendar_page);
		final ImageView second = (ImageView) list.getChildAt(1).findViewById(R.id.iv_calendar_page);
		// the missing cover is drawn on demand and shown from its bytes; the drawn page from its file
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return glideModel(cover) instanceof byte[] && glideModel(second) instanceof File
						&& cover.getDrawable() != null && pre(2001000).isFile();
			}
		});
		assertEquals(pre(2001001), glideModel(second));

		cover.performClick();
		PopupWindow zoom = shadowOf(grid.getApplication()).getLatestPopupWindow();
		assertTrue(zoom.isShowing());
		final ImageView touch = (ImageView) zoom.getContentView().findViewById(R.id.ivt_imageviewtouch);
		assertEquals(pre(2001000), glideModel(touch));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return touch.getDrawable() != null;
			}
		});
	}

	/** The preview of a reopened work (its id in "workid") stores a page it draws in the work's folder, where it looks. */
	@Test
	public void aReopenedWorksPreviewStoresThePagesItDrawsInTheWorksFolder() throws Exception {
		GoodsCalendarDIYActivity desk = openDesk(2001, Shop.gallery("tpl_1001.png"));
		waitShown(desk);
		click(desk.findViewById(R.id.tv_calendar_allpre));
		Intent open = shadowOf(desk).getNextStartedActivity().putExtra("workid", 7);
		Robolectric.buildActivity(GoodsCalendarDIYPreActivity.class, open).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new File(Constant.GOODS_PREBITMAP_ROUTE + 7, "2001000pre.png").isFile();
			}
		});
	}

	/** Lets the background upload started after the first drawing run to its end. */
	static void finishBackgroundUpload() throws Exception {
		runStartedServices();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !UploadImageService.isRunning;
			}
		});
	}

	/** Fills in and sends the order screen that a submit opened; returns the Intent of the screen that follows. */
	static Intent placeOrder(Intent order) throws Exception {
		final OrderCommitSave save = Robolectric.buildActivity(OrderCommitSave.class, order).setup().get();
		((EditText) save.findViewById(R.id.work_name)).setText("我的台历");
		((EditText) save.findViewById(R.id.wangwang_name)).setText("wang");
		((EditText) save.findViewById(R.id.phone_number)).setText("13800138000");
		save.findViewById(R.id.commit_save).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return save.isFinishing();
			}
		});
		Intent done = shadowOf(save).getNextStartedActivity();
		assertEquals(OrderCommitDetails.class.getName(), done.getComponent().getClassName());
		return done;
	}

	/** The server name of each photo that the upload service has handled (null where it was not uploaded). */
	static Map<String, String> uploads() {
		Map<String, String> uploads = new HashMap<String, String>();
		for (ImageInfo info : new Gson().<List<ImageInfo>>fromJson(
				(String) SPUtils.get(RuntimeEnvironment.getApplication(), "w_uploadimgList", "[]"),
				new TypeToken<List<ImageInfo>>() {
				}.getType())) {
			uploads.put(info.getLocalPath(), info.getServerPath());
		}
		return uploads;
	}

	/** Asks the upload service to upload the photos, as a calendar screen does. */
	static void startUpload(List<String> photos) {
		Application app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, UploadImageService.class).putStringArrayListExtra("imagepath",
				new ArrayList<String>(photos)));
	}

	/** Restarted by the system with no Intent, the upload service still takes the next upload; stopped with none under way, it stops. */
	@Test
	public void theUploadServiceRestartedWithNoIntentTakesTheNextUploadAndStops() throws Exception {
		// the second stop finds no upload task, whatever an earlier test left
		Robolectric.buildService(UploadImageService.class).create().destroy();
		Robolectric.buildService(UploadImageService.class).create().destroy();
		List<String> photos = Shop.gallery("tpl_1001.png");
		Robolectric.buildService(UploadImageService.class).create().get().onStartCommand(null, 0, 1);
		startUpload(photos);
		finishBackgroundUpload();
		assertNotNull(uploads().get(photos.get(0)));
	}

	/** A slot whose photo has gone from the gallery is still built, on its frame, instead of throwing. */
	@Test
	public void aSlotWhosePhotoIsGoneIsBuiltOnItsFrame() throws Exception {
		List<String> photos = Shop.gallery("tpl_1001.png");
		assertTrue(new File(photos.get(0)).delete());
		File images = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMAGE");
		images.mkdirs();
		java.nio.file.Files.copy(new File("stubs/server/data/assets/mask_circle.png").toPath(),
				new File(images, "mask_circle.png").toPath());
		JSONObject media = new JSONObject().put("bgSource", "mask_circle.png").put("factMaskSource", "mask_circle.png")
				.put("defaultState", false).put("maskSource", photos.get(0)).put("imgWidth", 100)
				.put("imgHeight", 100).put("imgX", 0).put("imgY", 0).put("zoom", 0);
		JSONObject location = new JSONObject().put("rotation", 0).put("width", 100).put("height", 100);
		assertNotNull(new SimplePhoto(media, location, 0, 0, 0, 1).getComplateImage());
	}

	/** Submits an open new design once its background upload has ended; returns the order screen's Intent. */
	static Intent submit(final Activity design) throws Exception {
		finishBackgroundUpload();
		rightButton((AppCompatActivity) design).performClick();
		runStartedServices();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return design.isFinishing();
			}
		});
		return shadowOf(design).getNextStartedActivity();
	}

	/** A second design with other photos is ordered with its own photos' uploads, page by page. */
	@Test
	public void aSecondDesignWithOtherPhotosIsOrderedWithTheirUploads() throws Exception {
		List<String> photos = Shop.gallery("tpl_1001.png", "tpl_1002.png", "pb_land_cover.png", "pb_port_cover.png");
		GoodsCalendarDIYActivity first = openDesk(2001, photos.subList(0, 2));
		waitShown(first);
		submit(first);
		GoodsCalendarDIYActivity second = openDesk(2001, photos.subList(2, 4));
		waitShown(second);
		Intent done = placeOrder(submit(second));

		Map<String, String> uploads = uploads();
		JSONArray designed = new WorkDao(second).getWorkByID(String.valueOf(new WorkDao(second).getLastID()))
				.getJSONObject("detail").getJSONObject("detail").getJSONArray("pageList");
		JSONObject order = new JSONObject(new String(java.nio.file.Files.readAllBytes(
				new File("target/stubs/orders", done.getStringExtra("orderid") + ".json").toPath()), "UTF-8"));
		JSONArray ordered = new JSONObject(order.getJSONArray("cart").getJSONObject(0).getString("detail"))
				.getJSONArray("pageList");
		int filled = 0;
		for (int i = 0; i < designed.length(); i++) {
			JSONArray items = designed.getJSONObject(i).getJSONObject("content").getJSONArray("itemList");
			for (int j = 0; j < items.length(); j++) {
				JSONObject media = items.getJSONObject(j).getJSONObject("media");
				if ("advancedImageMask".equals(media.getString("mediaType")) && !media.getBoolean("defaultState")) {
					assertTrue(photos.subList(2, 4).contains(media.getString("maskSource")));
					assertEquals(uploads.get(media.getString("maskSource")), ordered.getJSONObject(i).getJSONObject("content")
							.getJSONArray("itemList").getJSONObject(j).getJSONObject("media").getString("maskSource"));
					filled++;
				}
			}
		}
		assertTrue(filled > 0);
	}

	/** Leaving a design and starting a new one of the same template draws the new one's pages and closes the loading dialog. */
	@Test
	public void aNewDesignAfterLeavingOneOfTheSameTemplateDrawsItsOwnPages() throws Exception {
		List<String> photos = Shop.gallery("tpl_1001.png", "pb_land_cover.png");
		for (final int dgid : new int[] { 2001, 2003 }) {
			Class<? extends Activity> screen = dgid == 2001 ? GoodsCalendarDIYActivity.class : GoodsCalendaryDIYActivity.class;
			byte[] left = null;
			for (String photo : photos) {
				ActivityController<? extends Activity> design = Robolectric
						.buildActivity(screen, newDesign(screen, dgid, Collections.singletonList(photo))).setup();
				if (dgid == 2003) {
					pickMonth(Calendar.getInstance().get(Calendar.YEAR) + 1, 0);
				}
				waitShown(design.get());
				// the desk screen also draws the cover's back page; both are left only once whole
				final int drawn = dgid == 2001 ? 2 : 1;
				waitUntil(new Callable<Boolean>() {
					public Boolean call() throws Exception {
						if (!allPagesDrawn(dgid * 1000, drawn)) {
							return false;
						}
						for (int i = 0; i < drawn; i++) {
							if (!wholePng(pre(dgid * 1000 + i))) {
								return false;
							}
						}
						return true;
					}
				});
				// the page tasks, which run one after another, have all run, and what they drew is
				// handed to the views while the screen is still open
				final java.util.concurrent.CountDownLatch tasksRun = new java.util.concurrent.CountDownLatch(1);
				android.os.AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					public void run() {
						tasksRun.countDown();
					}
				});
				assertTrue(tasksRun.await(20, java.util.concurrent.TimeUnit.SECONDS));
				shadowOf(Looper.getMainLooper()).idle();
				byte[] cover = java.nio.file.Files.readAllBytes(pre(dgid * 1000).toPath());
				assertFalse(java.util.Arrays.equals(left, cover));
				left = cover;
				design.get().onBackPressed();
				design.pause().stop().destroy();
			}
		}
	}

	@Test
	public void submitUploadsThePhotosOrdersTheCalendarAndTheWorksTabReopensIt() throws Exception {
		List<String> photos = Shop.gallery("tpl_1001.png", "tpl_1002.png");
		final GoodsCalendarDIYActivity desk = openDesk(2001, photos);
		waitShown(desk);
		click(desk.findViewById(R.id.tv_color_white));
		Intent order = submit(desk);
		assertEquals(OrderCommitSave.class.getName(), order.getComponent().getClassName());
		assertTrue(order.getBooleanExtra("isCalendar", false));
		assertEquals("0", order.getStringExtra("type"));

		// the cart holds the uploaded photos' server names, the work the local photos
		String cart = new com.talvatec.app.db.CartDao(desk).getAllCart().get(0).getDetail();
		assertFalse(cart.contains(photos.get(0)));
		JSONObject work = new WorkDao(desk).getWorkByID(String.valueOf(new WorkDao(desk).getLastID()));
		String detail = work.getJSONObject("detail").toString();
		assertTrue(detail.contains(photos.get(0).replace("/", "\\/")) || detail.contains(photos.get(0)));
		assertTrue(detail.contains("d48f37ef-564e-4a71-96b7-2e46e156e416.png"));
		assertFalse(detail.contains("588ae7ae-ff24-4442-b07f-662cb565ff8b.png"));

		Intent done = placeOrder(order);
		String billid = done.getStringExtra("orderid");
		assertTrue(new File("target/stubs/orders", billid + ".json").isFile());
		OrderCommitDetails details = Robolectric.buildActivity(OrderCommitDetails.class, done).setup().get();
		assertTrue(((TextView) details.findViewById(R.id.order_commit_succ)).getText().toString().contains(billid)
				|| ((TextView) details.findViewById(R.id.order_name)).getText().toString().contains(billid));

		Intent worksTab = new Intent(desk, MainActivity.class).putExtra("defaultViewIndex", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, worksTab).setup().get();
		final ListView works = (ListView) main.findViewById(R.id.work_listview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return works.getChildCount() == 1;
			}
		});
		assertEquals(billid, ((TextView) works.getChildAt(0).findViewById(R.id.make_number)).getText().toString()
				.replaceAll(".*?(\\d+).*", "$1"));
		works.getChildAt(0).findViewById(R.id.work_edit).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsCalendarDIYActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("twflag", 0));

		// the reopened work shows its saved pages, in the colour it was ordered in
		final GoodsCalendarDIYActivity again = Robolectric.buildActivity(GoodsCalendarDIYActivity.class, edit)
				.setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals("封面", ((TextView) again.findViewById(R.id.bt_position_calendara)).getText().toString());
		assertEquals(R.drawable.calendar_white,
				shadowOf(again.findViewById(R.id.rl_calendar_bg).getBackground()).getCreatedFromResId());

		// submitting the re-edit keeps a work that opens again
		rightButton(again).performClick();
		runStartedServices();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		String id = edit.getStringExtra("goodsid");
		assertEquals(25, new WorkDao(again).getWorkByID(id).getJSONObject("detail").getJSONObject("detail")
				.getJSONArray("pageList").length());
	}

	/** The Intent of a new design of a template the server has no detail for (it answers with a refusal). */
	static Intent unknownTemplate(Class<? extends Activity> screen) throws Exception {
		Intent intent = newDesign(screen, screen == GoodsCalendarDIYActivity.class ? 2001 : 2003,
				Shop.gallery("tpl_1001.png"));
		Template t = (Template) intent.getSerializableExtra("template");
		t.setDgid(9999);
		return intent.putExtra("template", t);
	}

	/** Either calendar screen shows the failed load of its template and closes, having nothing to edit. */
	@Test
	public void aTemplateTheServerRefusesShowsTheErrorAndClosesTheScreen() throws Exception {
		for (Class<? extends Activity> screen : java.util.Arrays.asList(GoodsCalendarDIYActivity.class,
				GoodsCalendaryDIYActivity.class)) {
			final Activity design = Robolectric.buildActivity(screen, unknownTemplate(screen)).setup().get();
			if (screen == GoodsCalendaryDIYActivity.class) {
				pickMonth(Calendar.getInstance().get(Calendar.YEAR) + 1, 0);
			}
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return design.isFinishing();
				}
			});
			assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** A calendar screen left (e.g. turned) while its template loads drops the late answer. */
	@Test
	public void anAnswerThatComesAfterTheScreenIsGoneIsDropped() throws Exception {
		ActivityController<GoodsCalendaryDIYActivity> wall = Robolectric
				.buildActivity(GoodsCalendaryDIYActivity.class, unknownTemplate(GoodsCalendaryDIYActivity.class)).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the picker's choice runs (the template starts loading), the picker closes, and the screen goes
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		wall.pause().stop().destroy();
		// then the answer comes
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
