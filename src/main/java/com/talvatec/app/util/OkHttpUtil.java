package com.talvatec.app.util;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP calls on HttpUtil.okClient. Every method must run off the main thread. A reply
 * whose status is not 2xx throws IOException (postImage returns null instead).
 */
public class OkHttpUtil {

	/** 照片上传地址 */
	private static final String URL_UPLOAD_PHOTO = "https://www.photobook.example/app/uploadTaobaoPhoto.do";

	private static OkHttpClient getClient() {
		return HttpUtil.okClient;
	}

	private static Response execute(Request request) throws IOException {
		Response response = getClient().newCall(request).execute();
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("Unexpected code " + response);
		}
		return response;
	}

	/**
	 * Form-encoded POST of params; returns the reply body. A null value is sent empty, as
	 * HttpUtil.postRequest's form entity sends it.
	 */
	public static String post(String url, Map<String, String> params)
			throws IOException {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		Request request = new Request.Builder().url(url).post(builder.build())
				.build();
		return execute(request).body().string();
	}

	/**
	 * GET; returns the reply body.
	 */
	public static String getStringFromServer(String url) throws IOException {
		Request request = new Request.Builder().url(url).build();
		return execute(request).body().string();
	}

	/**
	 * GET url and write the body to destPath.
	 */
	public static void downImageByHttp(String url, String destPath)
			throws IOException {
		Request request = new Request.Builder().url(url).build();
		ResponseBody body = execute(request).body();
		BufferedSink sink = Okio.buffer(Okio.sink(new File(destPath)));
		try {
			sink.writeAll(body.source());
		} finally {
			sink.close();
			body.close();
		}
	}

	/**
	 * Uploads the file at localPath as multipart part "photo" and returns the server file name
	 * ("url" of the JSON reply), or null when the upload fails or the reply has no "url".
	 */
	public static String postImage(String localPath) throws IOException,
			JSONException {
		File file = new File(localPath);
		RequestBody requestBody = new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addFormDataPart("photo", file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file))
				.build();
		Request request = new Request.Builder().url(URL_UPLOAD_PHOTO)
				.post(requestBody).build();
		Response response = getClient().newCall(request).execute();
		if (!response.isSuccessful()) {
			response.body().close();
			return null;
		}
		JSONObject jsonObject = new JSONObject(response.body().string());
		return jsonObject.optString("url", null);
	}
}
