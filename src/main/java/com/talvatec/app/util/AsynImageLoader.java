/*
 * Loads bitmaps away from the calling thread using one worker thread, a synchronized task queue
 * and a soft-reference cache keyed by path. showImageAsyn and loadImageAsyn return a cached bitmap
 * at once, or else queue a task and wake the worker. The worker either decodes a file or builds a
 * SimplePhoto image, caches results that have a path and posts the task to the Handler. The
 * callback then updates the ImageView only if the view's tag still matches the request, and the
 * worker waits on the runnable's monitor while the queue is empty.
 */
package com.talvatec.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.talvatec.app.pojo.SimplePhoto;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AsynImageLoader {
	
	private final static String TAG = "AsynImageLoader";
	public interface ImageCallback{
		void loadImage(String path,Bitmap bitmap);
		void loadSimpleImage( SimplePhoto photo, Bitmap bitmap);
	}
	
	private boolean isRunning = false;
	
	/**
	 * SoftReference values let the garbage collector reclaim cached bitmaps under memory pressure,
	 * and a cleared entry is removed at the next lookup of its path.
	 */
	private Map<String, SoftReference<Bitmap>> caches;
	private List<Task> taskQueue;
	
	public AsynImageLoader(){
		caches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		taskQueue = Collections.synchronizedList(new ArrayList<Task>());
		
		//启动后台图片加载线程
		isRunning = true;
		// Field initializers run before the constructor body, so handler and runnable already
		// exist when the worker starts.
		new Thread(runnable).start();
	}
	
	/**
	 * A Handler built without a Looper argument binds to the thread that creates the loader, so
	 * callbacks run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Task task = (Task)msg.obj;
			// Tasks that have a path report through loadImage, and tasks without a path report
			// their SimplePhoto.
			if( task.path != null ) {
				task.callback.loadImage(task.path, task.bitmap);
			} else {
				task.callback.loadSimpleImage(task.simplePhoto, task.bitmap);
			}
			
		}
	};
	
	private Runnable runnable = new Runnable(){
		@Override
		public void run() {
			while(isRunning){
				while(taskQueue.size()>0){
					// Tasks are taken from the front of the list, first in, first out.
					Task task = taskQueue.remove(0);
					if( task.simplePhoto == null ) {
						task.bitmap = BitmapFactory.decodeFile(task.path,task.options);
					} else {
						try {
							task.simplePhoto.initialize();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A JSONException from initialize is only printed, and getComplateImage is
						// called anyway.
						task.bitmap = task.simplePhoto.getComplateImage();
					}
					// Only tasks with a path are cached, so SimplePhoto images are rebuilt on
					// every request.
					if( task.path != null )
						caches.put(task.path, new SoftReference<Bitmap>(task.bitmap));
					if(handler!=null){
						Message msg = handler.obtainMessage();
						msg.obj = task;
						handler.sendMessage(msg);
					}
				}
				
				// Waits on the runnable itself, the same monitor that loadImageAsyn notifies, and only
				// while the queue is empty, so a task queued after the drain is not missed.
				synchronized(this){
					try { if(taskQueue.isEmpty()) wait(); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			}
		}
	};
	
	public void showImageAsyn(ImageView imageView,final String url,final int resId,BitmapFactory.Options options, SimplePhoto photo){
		// The tag holds the newest request, either a path or a photo, so callbacks for older
		// requests on a reused view are ignored.
		if( url == null ) {
			imageView.setTag(photo);
		} else {
			imageView.setTag(url);
		}
		Bitmap bitmap = loadImageAsyn(url, getImageCallback(imageView,resId), options, photo);
		// On a cache miss, the placeholder resId is shown until the callback delivers the bitmap.
		if(bitmap==null){
			imageView.setImageResource(resId);
		}else{
			imageView.setImageBitmap(bitmap);
		}
	}
	
	public Bitmap loadImageAsyn(String path,ImageCallback callback,BitmapFactory.Options options, SimplePhoto simplePhoto){
		if(caches.containsKey(path)){
			SoftReference<Bitmap> rf = caches.get(path);
			Bitmap bitmap = rf.get();
			if(bitmap!=null){
				Log.i(TAG, "return image in cache"+path);
				return bitmap;
			}else{
				caches.remove(path);
			}
		}else{
			Task task = new Task();
			task.options = options;
			task.path = path;
			task.callback = callback;
			task.simplePhoto = simplePhoto;
			Log.i(TAG, "new Task ,"+path);
			// Task.equals compares paths (photos when there is no path) and callbacks, so only a
			// repeated request of the same callback is not queued again.
			if(!taskQueue.contains(task)){
				taskQueue.add(task);
				// notify must hold the runnable's monitor, which is the same one the worker waits
				// on.
				synchronized (runnable){
					runnable.notify();
				}
			}
		}
		return null;
	}
	
	//获取ImageCallback接口
	private ImageCallback getImageCallback(final ImageView imageView ,final int resId){
		return new ImageCallback(){
			@Override
			public void loadImage(String path,Bitmap bitmap){
				// Shows the bitmap only if the view still carries this path as its tag; otherwise
				// the view keeps what its newer request set.
				if(path.equals(imageView.getTag())){	
					imageView.setImageBitmap(bitmap);
				}
			}
			
			@Override
			public void loadSimpleImage( SimplePhoto photo, Bitmap bitmap){
				Log.i("hahahaha","跟新好了");
				// Photos are matched by identity, so only the exact SimplePhoto object set as the
				// tag is shown.
				if(imageView.getTag() == photo)
					imageView.setImageBitmap(bitmap);
			}
		};
	}
		
	/**
	 * Each Task holds one request and, once the worker has run, its result bitmap, which travels
	 * from the worker to the Handler inside a Message.
	 */
	class Task{
		String path;
		ImageCallback callback;
		SimplePhoto simplePhoto;
		Bitmap bitmap;
		BitmapFactory.Options options;
		@Override
		public boolean equals(Object o) {
			Task task = (Task)o;
			return (path == null ? task.path == null && task.simplePhoto == simplePhoto : path.equals(task.path))
					&& task.callback == callback;
		}
	}
}
