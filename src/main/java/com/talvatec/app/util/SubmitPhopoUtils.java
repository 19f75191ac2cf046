package com.talvatec.app.util;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.print.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Uploads the photos of a print order one after another on a worker thread. After each upload
 * the server's image id is stored as the Long preference "pho"+path, the Integer preference
 * "count" goes up by one, and the registered Submit is told the new count.
 */
public class SubmitPhopoUtils {

	private static final String URL_UPLOAD = "https://www.photobook.example/app/uploadTaobaoPhoto.do";

	private static ExecutorService uploadService = Executors.newSingleThreadExecutor();
	private static ArrayList<ImageInfo> upload = new ArrayList<ImageInfo>();
	private static Submit submit;

	public interface Submit {
		void submitCount(int count);

		void submitPop(TextView tv, int text);
	}

	/**
	 * Registers the listener for upload progress; null removes it. It is called on the upload
	 * thread.
	 */
	public static void setSubmit(Submit submit) {
		SubmitPhopoUtils.submit = submit;
	}

	/**
	 * Photos handed to submitPhoto so far; imgId is set once a photo is uploaded.
	 */
	public static ArrayList<ImageInfo> getUpload() {
		return upload;
	}

	public static void submitPhoto(final String localPath) {
		final ImageInfo info = new ImageInfo();
		info.setImagePath(localPath);
		upload.add(info);
		uploadService.execute(new Runnable() {
			@Override
			public void run() {
				Context context = AppContext.getInstance();
				try {
					String res = HttpUtil.uploadFile(new File(localPath), URL_UPLOAD,
							new HashMap<String, String>());
					long id = new JSONObject(res).getLong("id");
					info.setImgId(String.valueOf(id));
					SPUtils.put(context, "pho" + localPath, id);
					int count = (Integer) SPUtils.get(context, "count", 0) + 1;
					SPUtils.put(context, "count", count);
					Log.i("submitPhoto", localPath + "..." + id + "..." + count);
					if (submit != null) {
						submit.submitCount(count);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
