/*
 * Uploads a list of local image paths through UploadAsyncTask and reports progress to one static
 * listener. Earlier upload records are kept as JSON in SPUtils. A path counts as done when a
 * record has the same local path and file size, and each such match advances mPosition at once.
 * When the task finishes, the list it was given is saved back under the same key. isRunning allows
 * only one run at a time until the task ends or the service is destroyed.
 */
package com.talvatec.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvatec.app.javaBean.ImageInfo;
import com.talvatec.app.task.UploadAsyncTask;
import com.talvatec.app.util.Constant;
import com.talvatec.app.util.FileUtils;
import com.talvatec.app.util.SPUtils;

import java.util.List;

public class UploadImageService extends Service {

    /**
     * Static so callers can check it. It is set when a run starts and cleared in onPostExecute or
     * onDestroy.
     */
    public static boolean isRunning = false;
    private static UploadAsyncTask task;
    private static UploadImageLisener mLisener;
    /**
     * Static count of processed images that listeners can read. It grows once per matched earlier
     * upload and once per task progress update.
     */
    public static int mPosition = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives during a run is ignored, and its image list is dropped.
        if (isRunning) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent != null) {
            isRunning = true;

            if (mLisener != null) mLisener.onStart();

            List<String> imagepathlist = intent.getStringArrayListExtra("imagepath");
            // The empty JSON array default means that on first use no path counts as uploaded.
            String json = (String) SPUtils.get(this, Constant.UPLOAD_IMG_LIST, "[]");
            List<ImageInfo> l_infoList = new Gson().fromJson(json, new TypeToken<List<ImageInfo>>() {
            }.getType());
            // 已上传且文件大小未变的图片直接计入进度，其余加入待上传列表
            for (int i = 0; i < imagepathlist.size(); i++) {
                String localPath = imagepathlist.get(i).toString();
                String serverPath = null;
                long size = FileUtils.getFileSize(localPath);
                for (ImageInfo info : l_infoList) {
                    // The size must also match, so a file changed in place is sent again. Example:
                    // a.jpg recorded at 1000 bytes but now 1200 gets a new entry, and the old
                    // record stays in the list.
                    if (localPath.equals(info.getLocalPath()) && info.getSize() == size) {
                        serverPath = info.getServerPath();
                        mPosition++;
                        break;
                    }
                }
                if (serverPath == null) {
                    // New entries get a null server path. The task receives the whole list,
                    // including the old records.
                    l_infoList.add(new ImageInfo(localPath, serverPath, size));
                }
            }

            task = new UploadAsyncTask(l_infoList) {
                @Override
                protected void onProgressUpdate(Integer... values) {
                    mPosition++;
                    if (mLisener != null) mLisener.onProgressUpdate();
                }

                @Override
                protected void onPostExecute(List<ImageInfo> results) {
                    if (mLisener != null) mLisener.onFinish(results);
                    isRunning = false;
                    // Saving after the listener runs keeps this run's list for the check made at
                    // the next start.
                    SPUtils.put(UploadImageService.this, Constant.UPLOAD_IMG_LIST, new Gson().toJson(l_infoList));
                }
            };
            task.execute("");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static void setUploadLisener(UploadImageLisener lisener) {
        mLisener = lisener;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // A cancelled AsyncTask does not call onPostExecute, so the list is not saved and the
        // listener gets no onFinish.
        if (task != null) task.cancel(true);
        task = null;
        super.onDestroy();
    }

    /**
     * 监听图片上传
     */
    public interface UploadImageLisener {
        void onStart();

        void onProgressUpdate();

        void onFinish(List<ImageInfo> results);
    }

}
