package com.talvatec.app.print.select;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local image files into ImageViews in the background, down-sampled to the view size and
 * kept in a memory cache. Pending loads run first-in-first-out or, for LIFO, newest first, so the
 * rows just scrolled into view load before the ones that went past. The ImageView's tag holds the
 * path it was last asked to show, so a recycled row never gets an older row's picture.
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private final LruCache<String, Bitmap> mLruCache;
	private final ExecutorService mThreadPool;
	private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	private final Type mType;
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mType = type;
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * The first call creates the loader; later calls return it and ignore the arguments.
	 */
	public static ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			synchronized (ImageLoader.class) {
				if (mInstance == null) {
					mInstance = new ImageLoader(threadCount, type);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Shows the image file at localPath in imageView. Call on the main thread.
	 */
	public void loadImage(final String localPath, final ImageView imageView) {
		imageView.setTag(localPath);
		Bitmap bm = mLruCache.get(localPath);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		final int[] size = getImageViewSize(imageView);
		addTask(new Runnable() {
			@Override
			public void run() {
				if (!localPath.equals(imageView.getTag())) {
					return;
				}
				final Bitmap bitmap = decodeSampledBitmap(localPath, size[0], size[1]);
				if (bitmap == null) {
					return;
				}
				mLruCache.put(localPath, bitmap);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (localPath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private void addTask(Runnable task) {
		synchronized (mTasks) {
			mTasks.add(task);
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next;
				synchronized (mTasks) {
					next = mType == Type.LIFO ? mTasks.removeLast() : mTasks.removeFirst();
				}
				next.run();
			}
		});
	}

	/**
	 * Target size: the view's size, else its layout size, else the screen size.
	 */
	private static int[] getImageViewSize(ImageView imageView) {
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		int width = imageView.getWidth();
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (width <= 0) {
			width = dm.widthPixels;
		}
		int height = imageView.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = dm.heightPixels;
		}
		return new int[] { width, height };
	}

	private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
