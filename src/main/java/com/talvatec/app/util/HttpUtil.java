/*
 * Sends blocking HTTP requests through one shared, statically held Apache client and returns the
 * response body as a string or a bitmap. Each request method wraps its work in a FutureTask,
 * starts it on a new thread and then waits on task.get(). The network call therefore runs off the
 * caller's thread, but the caller still blocks until it ends. Only status 200 counts as success;
 * any other status gives null after the body is consumed. Exceptions raised inside a task reach
 * the caller wrapped in ExecutionException.
 */
package com.talvatec.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Every request thread started below uses this one client, and the pooling connection manager
	 * lets several of them use it at the same time.
	 */
	public static HttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
	public static OkHttpClient okClient = new OkHttpClient();

	public static String urlBase = "https://www.bookshop.example/";

	/**
	 * Returns a new, mutable HashMap on each call, holding only the userName and pwd keys, so more
	 * fields can be added before it is passed to postRequest or uploadFile.
	 */
	public static Map<String, String> getBaseParamMap(String userName,
			String pwd) {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("userName", userName);
		ps.put("pwd", pwd);
		return ps;
	}

	public static String getRequest(final String url)
			throws InterruptedException, ExecutionException {
		FutureTask<String> task = new FutureTask<String>(
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						HttpGet get = new HttpGet(url);
						HttpResponse httpResponse = httpClient.execute(get);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							return EntityUtils.toString(httpResponse
									.getEntity());
						}
						// Consuming the entity releases the pooled connection; without it, a
						// non-200 reply would leave that connection leased.
						EntityUtils.consume(httpResponse.getEntity());
						return null;
					}
				});
		new Thread(task).start();
		// Blocks until the request thread finishes; if the waiting caller is interrupted,
		// InterruptedException is thrown here while the request thread keeps running.
		return task.get();
	}

	public static String postRequest(final String url,
			final Map<String, String> rawParams) throws InterruptedException,
			ExecutionException {
		FutureTask<String> task = new FutureTask<String>(
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						HttpPost post = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						Set<String> keySet = rawParams.keySet();
						// Each map entry becomes one form field, sent url-encoded as UTF-8. A null
						// rawParams fails here and reaches the caller as ExecutionException.
						for (String key : keySet) {
							params.add(new BasicNameValuePair(key, rawParams
									.get(key)));
						}
						post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
						HttpResponse httpResponse = httpClient.execute(post);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							return EntityUtils.toString(httpResponse
									.getEntity());
						}
						EntityUtils.consume(httpResponse.getEntity());
						return null;
					}
				});
		new Thread(task).start();
		return task.get();

	}

	public static String uploadFile(final String path, final String url,
			final Map<String, String> rawParams) throws InterruptedException,
			ExecutionException {
		FutureTask<String> task = new FutureTask<String>(
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						MultipartEntity mpEntity = new MultipartEntity();
						// String parts go in before the file part, and a null or empty map sends
						// only the file.
						if (rawParams != null && !rawParams.isEmpty()) {
							for (Entry<String, String> entry : rawParams
									.entrySet()) {
								StringBody par = new StringBody(
										entry.getValue(), Charset.forName("UTF-8"));
								mpEntity.addPart(entry.getKey(), par);
							}
						}
						// An empty path sends only the string parts, while a null path throws
						// inside the task. When a file is sent, its part is always named photo.
						if (path.equals("") == false) {
							FileBody file = new FileBody(new File(path));
							Log.i("String_filesize",
									file.getContentLength() + "");
							mpEntity.addPart("photo", file);
						}
						HttpPost post = new HttpPost(url);
						post.setEntity(mpEntity);
						HttpResponse response = httpClient.execute(post);
						if (response.getStatusLine().getStatusCode() == 200) {
							return EntityUtils.toString(response.getEntity());
						}
						EntityUtils.consume(response.getEntity());
						return null;
					}
				});
		new Thread(task).start();
		return task.get();
	}

	public static String uploadFile(final File file, final String url,
			final Map<String, String> rawParams) throws InterruptedException,
			ExecutionException {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {
				MultipartEntity mpEntity = new MultipartEntity();
				if (rawParams != null && !rawParams.isEmpty()) {
					for (Entry<String, String> entry : rawParams.entrySet()) {
						StringBody par = new StringBody(entry.getValue(), Charset.forName("UTF-8"));
						mpEntity.addPart(entry.getKey(), par);
					}
				}
				// In this overload a null file, rather than an empty path, is what leaves out the
				// photo part.
				if (file != null) {
					FileBody photo = new FileBody(file);
					mpEntity.addPart("photo", photo);
				}
				HttpPost post = new HttpPost(url);
				post.setEntity(mpEntity);
				HttpResponse response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity());
				}
				EntityUtils.consume(response.getEntity());
				return null;
			}
		});
		new Thread(task).start();
		return task.get();
	}

	public static Bitmap getHttpImage(final String url) throws InterruptedException,
			ExecutionException {
		FutureTask<Bitmap> task = new FutureTask<Bitmap>(
				new Callable<Bitmap>() {
					@Override
					public Bitmap call() throws Exception {
						HttpGet get = new HttpGet(url);
						HttpResponse httpResponse = httpClient.execute(get);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// decodeStream returns null when the bytes cannot be decoded as an
							// image, so a null result can mean either a non-200 reply or
							// undecodable data.
							return BitmapFactory.decodeStream(httpResponse
									.getEntity().getContent());
						}
						EntityUtils.consume(httpResponse.getEntity());
						return null;
					}
				});
		new Thread(task).start();
		return task.get();
	}


}
