package com.talvatec.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.talvatec.app.Shop;
import com.talvatec.app.pojo.Specification;
import com.talvatec.app.pojo.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The photobook: template, photos, preview, edit, order and the works tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotobookTest {

	@BeforeClass
	public static void server() {
		Shop.start();
	}

	/** Taps home category cata (0 照片书, 1 台历挂历) and returns the Intent it sends. */
	static Intent openCategory(int cata) throws Exception {
		MainActivity main = StartTest.launch();
		final ListView list = (ListView) main.findViewById(R.id.main_index_cata);
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount();
			}
		});
		list.getChildAt(cata).findViewById(R.id.index_cata_image).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens the category's template list, picks a template and a specification: the picker's Intent. */
	static Intent pickTemplate(int cata, int template, int spec) throws Exception {
		final TemplateListShowActivity templates = Robolectric
				.buildActivity(TemplateListShowActivity.class, openCategory(cata)).setup().get();
		final ListView list = (ListView) templates.findViewById(R.id.template_list_show_listview);
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount();
			}
		});
		list.performItemClick(list.getChildAt(template), template, list.getAdapter().getItemId(template));
		AlertDialog specs = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		specs.getListView().performItemClick(null, spec, spec);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(templates).getNextStartedActivity();
	}

	/** Starts the picker, ticks the first count photos shown and confirms: the started activity's Intent or result. */
	static Activity pickPhotos(Intent picker, int count) throws Exception {
		AlbumSelectActivityNew album = Robolectric.buildActivity(AlbumSelectActivityNew.class, picker).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.album_select_grid);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < count; i++) {
			grid.getChildAt(i).findViewById(R.id.id_item_image).performClick();
		}
		album.findViewById(R.id.right_btn).performClick();
		return album;
	}

	@Test
	public void aHomeCategoryListsItsTemplatesAndAChosenSpecificationOpensThePicker() throws Exception {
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
		List<String> photos = Shop.gallery("pb_land_page.png", "pb_port_page.png");
		Activity album = pickPhotos(pickTemplate(0, 0, 0), 2);
		Intent preview = shadowOf(album).getNextStartedActivity();
		assertEquals(GoodsDIYPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(0, preview.getIntExtra("twflag", -1));
		assertEquals(1001, ((Template) preview.getSerializableExtra("template")).getDgid());
		assertEquals("20页", ((Specification) preview.getSerializableExtra("specifcation")).getName());
		ArrayList chosen = preview.getExtras().getParcelableArrayList("imagepath");
		assertEquals(photos.size(), chosen.size());
		assertTrue(chosen.containsAll(photos));
		assertTrue(album.isFinishing());

		Intent portrait = shadowOf(pickPhotos(pickTemplate(0, 1, 0), 1)).getNextStartedActivity();
		assertEquals(GoodsDIYPreviewActivityH.class.getName(), portrait.getComponent().getClassName());
		Intent wall = shadowOf(pickPhotos(pickTemplate(1, 2, 0), 1)).getNextStartedActivity();
		assertEquals(GoodsCalendaryDIYActivity.class.getName(), wall.getComponent().getClassName());
		Intent desk = shadowOf(pickPhotos(pickTemplate(1, 0, 0), 1)).getNextStartedActivity();
		assertEquals(GoodsCalendarDIYActivity.class.getName(), desk.getComponent().getClassName());
	}

	@Test
	public void bWithSelectOneThePickerReturnsOnePhoto() throws Exception {
		List<String> photos = Shop.gallery("pb_land_page.png", "pb_port_page.png");
		Template t = new Template();
		t.setNeedspic(5);
		Intent picker = new Intent();
		picker.putExtra("select_one", "ok");
		picker.putExtra("template", t);
		Activity album = pickPhotos(picker, 2);
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertTrue(photos.contains(shadowOf(album).getResultIntent().getStringExtra("imagePath")));
	}
}
