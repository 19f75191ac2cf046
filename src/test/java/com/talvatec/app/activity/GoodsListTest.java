/*
 * Checks the goods-list screen against the test shop server. The server is started once for the
 * class, and Robolectric builds and sets up the activity from an explicit Intent. The test waits
 * until both the category list and the goods list show two rows. It then checks the first
 * category's id, both category labels, every field of the first goods record, the second record's
 * id and the text of the first goods row.
 */
package com.talvatec.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatec.app.AppTestRunner;
import com.talvatec.app.Shop;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.pojo.Goods;
import com.talvatec.app.pojo.GoodsCata;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Goods list (started by its explicit Intent): the server's goods categories, then the first one's goods, shown. */
@RunWith(AppTestRunner.class)
public class GoodsListTest {

	@BeforeClass
	public static void server() {
		Shop.start();
	}

	@Test
	public void showsTheServersCategoriesAndTheGoodsOfTheFirst() throws Exception {
		final GoodsListActivity screen = Robolectric.buildActivity(GoodsListActivity.class,
				new Intent(AppContext.getInstance(), GoodsListActivity.class)).setup().get();
		final ListView cata = (ListView) screen.findViewById(R.id.goods_cata);
		final ListView goods = (ListView) screen.findViewById(R.id.goods_list);
		Shop.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is checked before any child count, and both lists must reach two
				// rows before the assertions below can read children 0 and 1.
				return cata.getAdapter() != null && cata.getChildCount() == 2 && goods.getChildCount() == 2;
			}
		});
		assertEquals(1, ((GoodsCata) cata.getAdapter().getItem(0)).getId());
		assertEquals("照片书", ((TextView) cata.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("台历挂历", ((TextView) cata.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

		// goodsListItem is read straight off the activity, so the field must stay visible to this
		// package.
		Goods first = screen.goodsListItem.get(0);
		assertEquals(1001, first.getDgid());
		assertEquals("旅行相册", first.getGoodsname());
		assertEquals("39.00", first.getPrice());
		assertEquals("12", first.getSales());
		assertEquals("tpl_1001.png", first.getViewimage());
		assertEquals(1002, screen.goodsListItem.get(1).getDgid());
		// The row text is the goods name, two spaces, a yuan sign and the price string.
		assertEquals("旅行相册  ￥39.00", ((TextView) goods.getChildAt(0)).getText().toString());
	}
}
