/*
 * Downloads into the app cache IMAGE directory the files needed by the visible items of a page
 * list passed in the start intent, then broadcasts once when all of them are finished.
 * onStartCommand first adds the expected number of downloads to the shared counter, then starts
 * one thread per file. Each thread lowers the counter when it ends, whether it fetched, skipped or
 * failed. The thread that brings the counter to zero sends the broadcast with url set to down.
 */
package com.talvatec.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.talvatec.app.util.OkHttpUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoadDIYImageService extends Service {

    /**
     * Base for image items whose resourceType is not 0, and for all three files of every mask
     * item.
     */
    private String resourceUrl = "http://www.photobook.example:8080/ImageResourceMongo/UploadedFile/dimension/big/";
    /**
     * Base for image items whose resourceType is 0.
     */
    private String resourcetypezero = "http://www.photobook.example/";
    /**
     * Reused broadcast intent, sent when the pending-download counter returns to zero.
     */
    private Intent intent=new Intent("com.sjky.download");
    /**
     * Downloads not yet finished. It is changed only through the synchronized changeCount, because
     * download threads update it at the same time.
     */
    private int count = 0;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            try {
                Bundle extras = intent.getExtras();
                // twflag chooses the mask file for masks not in their default state: 0 fetches the
                // item's own maskSource, and any other value fetches the fixed file name.
                int twflag = extras.getInt("twflag");
                JSONArray pageArray = new JSONArray(extras.getString("pageList"));
                // The counter is raised for all files before any thread starts. Without this, a
                // thread that finished early could see zero and broadcast before the rest were
                // queued.
                getNeedsPicNUM(pageArray);
                for (int i = 0; i < pageArray.length(); i++) {
                    JSONObject pageObj = pageArray.getJSONObject(i);
                    JSONObject contentObj = pageObj.getJSONObject("content");
                    JSONArray itemArray = contentObj.getJSONArray("itemList");
                    for (int j = 0; j < itemArray.length(); j++) {
                        JSONObject itemObj = itemArray.getJSONObject(j);
                        JSONObject mediaObj = itemObj.getJSONObject("media");
                        // 只下载可见元素用到的图片
                        if (itemObj.getBoolean("visible")) {
                            if (itemObj.getJSONObject("media").getString("mediaType").equals("image")) {
                                String imgPath = mediaObj.getString("imgPath");
                                String src;
                                // resourceType为0时使用站点根地址，否则使用图片资源地址
                                if (itemObj.getInt("resourceType") == 0) {
                                    src = resourcetypezero + imgPath;
                                } else {
                                    src = resourceUrl + imgPath;
                                }
                                String desc = getApplicationContext().getCacheDir().getPath() + "/IMAGE" + File.separator + imgPath;

                                // Only the IMAGE directory is created here; the file itself is
                                // created by the download thread.
                                File f = new File(getApplicationContext().getCacheDir().getPath() + "/IMAGE");
                                if (!f.exists()) {
                                    try {
                                        f.mkdirs();
                                    } catch (Exception e) {
                                    }
                                }
                                downLoadImage(src, desc);
                            } else if (itemObj.getJSONObject("media").getString("mediaType").equals("shape")) {
                                // Shapes need no file and are not counted in getNeedsPicNUM, so
                                // skipping them keeps the counter balanced.
                                continue;
                            } else if (itemObj.getJSONObject("media").getString("mediaType").equals("advancedImageMask")) {
                                String imageUrl;
                                // Default-state masks, and every mask when twflag is not 0, use
                                // one fixed file name instead of maskSource.
                                if (mediaObj.getBoolean("defaultState")) {
                                    imageUrl = "8a8edb6f-8ffa-469a-9f9a-928f042f8885.png";
                                } else if (twflag == 0) {
                                    imageUrl = mediaObj.getString("maskSource"); // 蒙版url
                                } else {
                                    imageUrl = "8a8edb6f-8ffa-469a-9f9a-928f042f8885.png";
                                }
                                String bgImageUrl = mediaObj.getString("bgSource"); // 背景图url

                                String factMaskSource = mediaObj.getString("factMaskSource"); // 真实蒙板Url

                                // Three downloads per mask item, matching the 3 added for it in
                                // getNeedsPicNUM. All three use the resource base whatever the
                                // resourceType.
                                downLoadImage(resourceUrl + imageUrl, getApplicationContext().getCacheDir().getPath() + "/IMAGE" + File.separator + imageUrl);
                                downLoadImage(resourceUrl + bgImageUrl, getApplicationContext().getCacheDir().getPath() + "/IMAGE" + File.separator + bgImageUrl);
                                downLoadImage(resourceUrl + factMaskSource, getApplicationContext().getCacheDir().getPath() + "/IMAGE" + File.separator + factMaskSource);
                                Log.i("DOWNLOADIMAGE", getApplicationContext().getCacheDir().getPath() + "/IMAGE" + File.separator + imageUrl);
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                Log.i("sjky_info_log", "1:onStartCommand" + e.getMessage());
                e.printStackTrace();
            }
        }


        return super.onStartCommand(intent, flags, startId);
    }

    // 统计需要下载的图片数量
    private void getNeedsPicNUM(JSONArray pageArray) throws JSONException {
        for (int i = 0; i < pageArray.length(); i++) {
            JSONObject pageObj = pageArray.getJSONObject(i);
            JSONObject contentObj = pageObj.getJSONObject("content");
            JSONArray itemArray = contentObj.getJSONArray("itemList");
            for (int j = 0; j < itemArray.length(); j++) {
                JSONObject itemObj = itemArray.getJSONObject(j);
                JSONObject mediaObj = itemObj.getJSONObject("media");
                if (itemObj.getBoolean("visible")) {
                    if (mediaObj.getString("mediaType").equals("image")) {
                        changeCount(1);
                    } else if (itemObj.getJSONObject("media").getString("mediaType").equals("advancedImageMask")) {
                        changeCount(3);
                    }
                }
            }
        }
    }


    /**
     * Each file gets its own new thread, so downloads run in parallel and finish in no set order.
     * A file already present is not fetched again, and a path that resolves outside the cache
     * IMAGE directory is skipped. Every branch, an IOException included, still lowers the counter,
     * so none of them holds back the final broadcast.
     */
    private void downLoadImage(final String url, final String desc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(desc);
                if (!isInImageDir(file)) {
                    Log.w("done", "skip " + desc);
                } else if (!file.exists()) {
                    Log.i("done", desc);
                    try {
                        // From here on the file exists, so later requests for the same path take
                        // the existing-file branch.
                        file.createNewFile();
                        OkHttpUtil.downImageByHttp(url,desc);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("done", "???" + desc);
                }
                // Only the thread whose decrement reaches exactly zero broadcasts. Because
                // changeCount is synchronized, each decrement and its returned value are atomic.
                if(changeCount(-1)==0){
                    intent.putExtra("url", "down");
                    sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test. The trailing separator keeps a sibling directory such as IMAGE2 from matching. An
     * IOException while resolving counts as outside.
     */
    private boolean isInImageDir(File file) {
        try {
            String base = new File(getApplicationContext().getCacheDir(), "IMAGE").getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds i (negative to lower the counter) and returns the new total while holding the service's
     * lock.
     */
    private synchronized int changeCount(int i) {
        count = count + i;
        return count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("sjky_info_log", "1:onBind");
        return null;
    }

}
