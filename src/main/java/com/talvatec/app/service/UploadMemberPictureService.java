/*
 * Scales each given photo toward the screen size, recompresses it as JPEG into the cache IMAGE
 * directory, and uploads it. The returned URL is stored in SPUtils under the local path, and paths
 * already stored are skipped. In both cases a persisted updatecount is incremented and passed to
 * the static UpdateCount listener. Photos from every start request are handled one at a time on a
 * single worker thread, which lets upload keep per-photo state in the fields file, newbm and
 * imageDir.
 */
package com.talvatec.app.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.talvatec.app.pojo.UserInfo;
import com.talvatec.app.util.HttpUtil;
import com.talvatec.app.util.SPUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 按屏幕尺寸缩放照片，压缩后上传到服务器
 */
public class UploadMemberPictureService extends Service {

    /**
     * One thread, so photos from every start request are processed in order, one after another.
     */
    private ExecutorService photoService = Executors.newFixedThreadPool(1);

    // 压缩图片的宽度/高度
    private int screenW = 0;
    private int screenH = 0;

    private UserInfo info;
    /**
     * JPEG quality for compressBmpToFile. Because it is static, the latest start request's value
     * applies to photos still in the queue. A 0 is replaced by 90 at the first compression.
     */
    private static int options = 0;

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("servertag", "onCreate");
        return null;
    }

    @Override
    public void onCreate() {
        Log.v("servertag", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.v("servertag", "onDestroy");
        super.onDestroy();

    }

    private int count = 0;

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("servertag", "onStartCommand");
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Read before the work is queued. Each entry's toString() is used as the local path.
            final List imagepathlist = bundle.getParcelableArrayList("imagepath");
            screenW = bundle.getInt("screenW");
            screenH = bundle.getInt("screenH");
            options = bundle.getInt("options");
            intent = null;
            photoService.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i("imagepathlist", imagepathlist.size()+"");
                    for (int i = 0; i < imagepathlist.size(); i++) {
                        upload(imagepathlist.get(i).toString());
                    }
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    static ByteArrayOutputStream baos = null;

    public void upload(String localPath) {
        // A stored key for this path marks it as uploaded, so only the counter advances.
        if (SPUtils.contains(this, localPath)) {
            Log.i("upload", "已经上传过了,do nothing");
            // The counter is reloaded from preferences each time, so the number reported is the
            // stored running total, not a count for this run.
            count = (Integer) SPUtils.get(getApplicationContext(), "updatecount", 0);
            count++;
            if (updateCount != null) {
                updateCount.getCount(count);
            }
            SPUtils.put(getApplicationContext(), "updatecount", count);
            Log.i("count_count", String.valueOf(count));
        } else {
            Log.i("upload", "没有上传upload" + screenW + "..." + screenH);
            Map<String, String> ps = new HashMap<String, String>();

            try {

                // ---------变为可等比缩放的图！！！
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // The first decode reads only the bounds into opt. The stream opened next is kept
                // for the real decode.
                opt.inJustDecodeBounds = true;
                InputStream is = new FileInputStream(localPath);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inTempStorage = new byte[1024 * 1024];
                BitmapFactory.decodeFile(localPath, opt);
                //原始图片尺寸
                int picWidth = opt.outWidth;
                int picHeight = opt.outHeight;
                Log.i("picWidth+picHeight", opt.outWidth + "..." + opt.outHeight);

                // A zero size means the bounds could not be read. The photo is dropped without
                // being uploaded or counted.
                if (picWidth == 0 || picHeight == 0) {
                    is.close();
                    return;
                }
                // A photo smaller than the screen in either orientation is decoded at full size
                // and not rescaled.
                if ((picWidth < screenW && picHeight < screenH) || (picWidth < screenH && picHeight < screenW)) {
                    opt.inJustDecodeBounds = false;
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    newbm = BitmapFactory.decodeStream(is, null, opt);
                } else {
                    int wbe;
                    int hbe;
                    // Portrait photos are compared with the screen width and height, landscape
                    // photos with the two swapped. The smaller whole ratio becomes the sample
                    // size, so neither side drops below the target. Example: a 4000x3000 photo on
                    // a 1080x1920 screen gives wbe = 4000/1920 = 2 and hbe = 3000/1080 = 2, so be
                    // = 2 and the decode is about 2000x1500.
                    if (picWidth < picHeight) {
                        wbe = picWidth / screenW;
                        hbe = picHeight / screenH;
                    } else {
                        wbe = picWidth / screenH;
                        hbe = picHeight / screenW;
                    }
                    int be = wbe >= hbe ? hbe : wbe;
                    Log.i("be", be+"");
                    // A ratio of 0 or 1 means no subsampling, and inSampleSize 1 decodes at full
                    // size.
                    if (be < 2)
                        be = 1;
                    Log.i("be", "be:" + be);
                    opt.inSampleSize = be;

                    opt.inJustDecodeBounds = false;
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    // 按采样比例解码出新的bitmap
                    newbm = BitmapFactory.decodeStream(is, null, opt);

                    float ncbmpw = newbm.getWidth();
                    float ncbmph = newbm.getHeight();
                    Log.i("ncBitmap", ncbmpw + "..." + ncbmph);
                    // 利用矩阵进行缩放
                    Matrix matrix = new Matrix();
                    // The larger of the two factors scales both axes, which keeps the aspect ratio
                    // and brings both sides to at least the target. Continuing the example:
                    // 1920/2000 = 0.96 and 1080/1500 = 0.72, so 0.96 gives about 1920x1440.
                    float scaleHeight = 0;
                    if (picWidth < picHeight) {
                        float sh = screenW / ncbmpw;
                        scaleHeight = screenH / ncbmph;
                        scaleHeight = sh >= scaleHeight ? sh : scaleHeight;
                    } else {
                        float sh = screenH / ncbmpw;// 横图：Width对应屏幕的Height
                        scaleHeight = screenW / ncbmph;
                        scaleHeight = sh >= scaleHeight ? sh : scaleHeight;
                    }
                    matrix.postScale(scaleHeight, scaleHeight);
                    Log.i("scaleHeight", scaleHeight+"");
                    newbm = Bitmap.createBitmap(newbm, 0, 0, newbm.getWidth(), newbm.getHeight(), matrix, true);
                }
                is.close();

                imageDir = new File(getStringPath() + "/IMAGE");
                if (!imageDir.exists()) {// 若不存在，创建目录
                    try {
                        imageDir.mkdirs();
                    } catch (Exception e) {
                    }
                }
                // The cache copy keeps the source's file name. Example: /sdcard/DCIM/a.jpg becomes
                // cache/IMAGE/a.jpg.
                file = new File(imageDir, subStr(localPath));
                imageDir = null;
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Writes the JPEG over the empty file created above, using the quality in options.
                file = compressBmpToFile(newbm, file);
                newbm.recycle();// 释放bitmap
                newbm = null;// help gc
                System.gc();


                // The upload blocks the worker thread. The response must be JSON with a url field;
                // otherwise the exception is printed, and the photo is neither stored nor counted.
                String responseStr = HttpUtil.uploadFile(file, "https://www.photobook.example/app/uploadTaobaoPhoto.do", ps);
                file = null;
                JSONObject jsonObject = new JSONObject(responseStr);
                String url = jsonObject.getString("url");

                // Storing the URL under the local path is what makes a later request skip this
                // photo.
                SPUtils.put(this, localPath, url);
                count = (Integer) SPUtils.get(getApplicationContext(), "updatecount", 0);
                count++;
                Log.i("count_count", String.valueOf(count));
                if (updateCount != null) {
                    updateCount.getCount(count);
                }
                SPUtils.put(getApplicationContext(), "updatecount", count);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }


    File file = null;
    private Bitmap newbm = null;
    File imageDir = null;

    /**
     * 返回appcache的stringpath
     *
     * @return
     */
    public String getStringPath() {
        return getApplicationContext().getApplicationContext().getCacheDir().getPath();
    }

    /**
     * 将bitmap压缩为JPEG并写入文件
     *
     * @param bmp
     * @param file
     * @return
     */
    public static File compressBmpToFile(Bitmap bmp, File file) {
        // The whole JPEG is built in memory before it is written to the file.
        baos = new ByteArrayOutputStream();
        options = options == 0 ? 90 : options;// 图片品质，未指定时为90
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            baos.flush();
            baos.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bitmap is recycled here, so callers must not use it afterwards.
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }
        return file;
    }

    /**
     * 取路径中最后一个"/"之后的文件名
     *
     * @param str
     * @return
     */
    public String subStr(String str) {
        // Example: /a/b/c.jpg gives c.jpg. With no slash, lastIndexOf returns -1 and the whole
        // string is kept.
        return str.substring(str.lastIndexOf("/") + 1, str.length());
    }

    /**
     * 监听图片上传
     */
    public static UpdateCount updateCount = null;

    public UpdateCount getUpdateCount() {
        return updateCount;
    }

    public interface UpdateCount {
        void getCount(int i);
    }

    /**
     * Static listener shared by all instances. getCount is called on the worker thread, not the
     * main thread, with the stored running total.
     */
    public static void setUpdateCount(UpdateCount updateCount) {
        UploadMemberPictureService.updateCount = updateCount;
    }
}
