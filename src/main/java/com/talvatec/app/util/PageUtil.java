/*
 * Holds helpers for the page-editing screens. They show a one-time prompt popup guarded by a
 * stored flag and trim a page list to a window of page orders chosen from a date. They also
 * replace local image paths in filled mask slots with server paths.
 */
package com.talvatec.app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.talvatec.app.javaBean.ImageInfo;
import com.talvatec.app.javaBean.Item;
import com.talvatec.app.javaBean.Media;
import com.talvatec.app.javaBean.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PageUtil {

	/**
	 * 首次进入时弹出提示
	 */
	public static void isShowFirst(final Context context,final View view,boolean isCalendary) {  //是否是台历
		// The card_preview flag in SPUtils records that the prompt has been shown, so it appears
		// at most once per stored flag.
		boolean preview = (Boolean) SPUtils.get(context, "card_preview", false);
		if (!preview) {
			final PopupWindow promptPop = PopupWindowUtil.getPromptPop(context,isCalendary);
			// The popup is shown only on the first global layout, once the view is attached, and
			// the listener then removes itself so the popup is not shown again on later layouts.
			view.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							promptPop
									.showAtLocation(view, Gravity.CENTER, 0, 0);
							SPUtils.put(context, "card_preview", true);
							view.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					});
		}
	}
	
	/**
	 * Static synchronized, so this method and subPageListD share the PageUtil class lock. The
	 * start order is twice the one-based month, and a year after 2016 fixes it at 26.
	 */
	public static synchronized void subPageList(List<Page> pageList,Date selectDate){
		Calendar cal=Calendar.getInstance();
		cal.setTime(selectDate);
		int month=(cal.get(Calendar.MONTH)+1)*2;
		int year=cal.get(Calendar.YEAR);
		if(year-2016>0){
			month=26;
		}
		List<Page> clear = new ArrayList<Page>();
		// Index 0 is never removed. For a March date in 2016 or earlier, the start is 6 and orders
		// 6 to 29 are kept. Removals are collected first and applied afterwards, so indexes do not
		// shift during the loop.
		for(int j=1;j<pageList.size();j++){
				int order=pageList.get(j).getPageOrder();
				if(order<month||order>month+23){
					clear.add(pageList.get(j));
				}
		}
		pageList.removeAll(clear);
		return;
	}
	
	public static synchronized void subPageListD(List<Page> pageList,Date selectDate){
		Calendar cal = Calendar.getInstance();
		cal.setTime(selectDate);
		// The start is the one-based month plus one, and the window covers 12 orders: March gives
		// orders 4 to 15. A year after 2016 uses 14 to 25.
		int month = cal.get(Calendar.MONTH) + 2;
		int year=cal.get(Calendar.YEAR);
		if(year-2016>0){
			month=14;
		}
		List<Page> clear = new ArrayList<Page>();
		for(int j=1;j<pageList.size();j++){
				int order=pageList.get(j).getPageOrder();
				if(order<month||order>month+11){
					clear.add(pageList.get(j));
				}
		}
		pageList.removeAll(clear);
		return;
	}
	
	/**
	 * Gives each filled slot the server path of the newest uploaded ImageInfo whose local path is
	 * the slot's maskSource; a slot with none keeps its path.
	 */
	public static void changePageList(List<Page> pageList,List<ImageInfo> urls){
		for (int i = 0; i < pageList.size(); i++) {
			List<Item> items = pageList.get(i).getContent().getItemList();
			for (int j = 0; j < items.size(); j++) {
				Media media = items.get(j).getMedia();
				// Hidden items, masks still in their default state and masks whose local file is
				// gone all keep their paths.
				if (!items.get(j).isVisible()) {
					continue;
				}
				if (media.getMediaType()
						.equals("advancedImageMask")) {
					if (media.isDefaultState()) {
						continue;
					} else {
						if (!new File(media.getMaskSource()).exists())
							continue;
					}
					// The list is scanned from the end so that the newest matching upload wins;
					// entries with no server path are skipped.
					for(int k=urls.size()-1;k>=0;k--){
						if(urls.get(k).getServerPath()!=null&&urls.get(k).getLocalPath().equals(media.getMaskSource())){
							media.setMaskSource(urls.get(k).getServerPath());
							break;
						}
					}
				}
			}
		}
	}
	
}
