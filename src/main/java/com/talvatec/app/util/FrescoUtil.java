/*
 * Downloads page images through Glide and reports when a batch is done. loadPageImage collects the
 * image or mask path of each item that ImageUtil does not yet hold and passes the list to
 * loadImageDIYList. loadImageDIYList files the batch under a new UUID in three static maps holding
 * the expected count, the finished count and the listener, then loads each image in turn. Each
 * finished attempt raises the finished count and calls check, which fires the listener once the
 * two counts match and then drops the batch.
 */
package com.talvatec.app.util;

import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.javaBean.ImageServer;
import com.talvatec.app.javaBean.Item;
import com.talvatec.app.javaBean.Media;
import com.talvatec.app.javaBean.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FrescoUtil {

    private static HashMap<UUID, Integer> mImgCount;
    private static HashMap<UUID, Integer> mImgLoadCount;
    private static HashMap<UUID, LoadFinishLisener> mImgLisener;

    public interface LoadFinishLisener {
        void onLoadFinish();
    }


    public static void loadPageImage(final Page page, final LoadFinishLisener lisener) {

        List<ImageServer> images = new ArrayList<>();
        for (int i = 0; i < page.getContent().getItemList().size(); i++) {
            Item item = page.getContent().getItemList().get(i);
            Media media = item.getMedia();
            String fileName = null;
            // Plain images use the image path and advanced masks use the mask source; any other
            // media type adds nothing.
            if (media.getMediaType().equals(Constant.MEDAIA_TYPE.TYPE_IMAGE)) {
                fileName = media.getImgPath();
            } else if (media.getMediaType().equals(Constant.MEDAIA_TYPE.ADVANCED_IMAGE_MASK)) {
                fileName = media.getFactMaskSource();
            }

            if (fileName != null && !ImageUtil.hasBitmap(fileName)) {
                images.add(new ImageServer(fileName, item.getResourceType(), item.getLocation().getWidth(), item.getLocation().getHeight()));
            }
        }

        loadImageDIYList(images, lisener);
    }

    public static void loadImageDIYList(List<ImageServer> imgs, final LoadFinishLisener lisener) {

        // An empty list calls the listener at once, and the loop below then runs zero times.
        if (imgs.size() <= 0) {
            lisener.onLoadFinish();
        }

        if (mImgCount == null) {
            mImgCount = new HashMap<UUID, Integer>();
        }

        if (mImgLoadCount == null) {
            mImgLoadCount = new HashMap<UUID, Integer>();
        }

        if (mImgLisener == null) {
            mImgLisener = new HashMap<UUID, LoadFinishLisener>();
        }

        UUID uid = UUID.randomUUID();
        mImgCount.put(uid, imgs.size());
        mImgLoadCount.put(uid, 0);
        mImgLisener.put(uid, lisener);

        for (ImageServer img : imgs) {
            loadImageDIY(img.getImgPath(), img.getResourceType(), img.getWidth(), img.getHeight(), uid);
        }
    }


    public static void loadImageDIY(final String fileName, final int resourceType, final float width, final float height, final UUID uid) {

        Uri uri = UriUtil.getUri(fileName, resourceType);
        File file = null;
        try {
            // get blocks the calling thread until the download ends, so a batch loads one file
            // after another and the listener runs on this same thread.
            file = Glide.with(AppContext.getInstance())
                    .load(uri)
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (file != null) {
                Log.e("123", "下载完毕" + fileName);
                ImageUtil.saveLocal(file, fileName);
            } else {
                Log.e("123", "下载失败" + fileName);
            }
            // This runs in finally, so failed downloads count too; the listener means every image
            // was attempted, not that every image succeeded.
            mImgLoadCount.put(uid, mImgLoadCount.get(uid) + 1);
            check(uid);
        }
    }

    public static void check(UUID uid) {
        // intValue compares the counts as numbers, not as Integer objects. Removing all three
        // entries after firing stops the static maps from growing.
        if (mImgCount.get(uid).intValue() == mImgLoadCount.get(uid).intValue()) {
            mImgLisener.get(uid).onLoadFinish();

            mImgCount.remove(uid);
            mImgLoadCount.remove(uid);
            mImgLisener.remove(uid);
        }
    }
}
