/*
 * Renders page previews from their item lists (filled rectangles, images, and photos masked into
 * background shapes), caches them as PNG files, and loads them into ImageViews through Glide. When
 * a preview file is missing, it renders the page in the background first. The preview path is
 * built the same way in checkPagePre, getPreBitmapFile and savePreLocal. savePreLocal writes on
 * its own thread, so a file may not exist yet right after a render returns. The remaining helpers
 * decode images at reduced sample sizes, copy files into the goods bitmap folder, and group
 * media-store image paths by folder for a picker. getPathBitmap refreshes the static screen fields
 * and pic on every call.
 */
package com.talvatec.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talvatec.app.activity.R;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.javaBean.Border;
import com.talvatec.app.javaBean.Item;
import com.talvatec.app.javaBean.Location;
import com.talvatec.app.javaBean.Media;
import com.talvatec.app.javaBean.Page;
import com.talvatec.app.print.FileTraversal;
import com.talvatec.app.print.ImgCallBack;
import com.talvatec.app.task.MakePageAsyncTask;
import com.talvatec.app.task.TaskFinishLisener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ImageUtil {
	/**
	 * Holds the bitmap last decoded by getPathBitmap and is overwritten on every call, including
	 * calls from LoadBitAsynk's background thread.
	 */
	static Bitmap pic = null;
	/**
	 * Used by listAllImagePaths to reach the content resolver.
	 */
	Context context;
	Activity mActivity;
	/**
	 * Written from the display metrics on each getPathBitmap call and read only inside that
	 * method.
	 */
	private static int screenW;// 屏幕宽度，竖屏下
	private static int screenH;// 屏幕高度，竖屏下
	private static float screenDensity;// 系统屏幕密度

	public ImageUtil(Context context, Activity mActivity) {
		this.context = context;
		this.mActivity = mActivity;
	}

	/**
	 * A workid of -1 selects the base preview folder. Any other workid is appended to the route
	 * string with no separator, so page 12 with workid 3 is looked up as "12pre.png" in
	 * GOODS_PREBITMAP_ROUTE + "3".
	 */
	public static boolean checkPagePre(Page mpage, int workid) {
		File mfile;
		if (workid == -1) {
			mfile = new File(Constant.GOODS_PREBITMAP_ROUTE,mpage.getId()+ "pre.png");
		}else{
			mfile = new File(Constant.GOODS_PREBITMAP_ROUTE+workid,mpage.getId()+ "pre.png");
		}
		return mfile.exists();
	}

	/**
	 * Runs synchronously on the caller's thread and renders only the pages that have no cached
	 * preview. Each render starts its own save thread.
	 */
	public static void makePage(List<Page> pages, int workid) {
		for (Page mpage : pages) {
			if (!checkPagePre(mpage, workid)) {
				makePagePre(mpage, workid);
			}
		}
	}

	/**
	 * With a cached preview, Glide loads the file directly; calendary pages fade in over 100 ms,
	 * and other pages load without animation. Without one, MakePageAsyncTask renders the page and
	 * the listener pushes the result into iv on the UI thread.
	 */
	@SuppressLint("NewApi")
	public static void getPage(final Activity activity, final ImageView iv,final Page page, final int workid, final boolean isCalendary) {
		if (checkPagePre(page, workid)){
			if (isCalendary) {
				Glide.with(activity).load(getPreBitmapFile(page.getId() + "pre.png",workid)).placeholder(R.drawable.calendary_no).crossFade(100).into(iv);
			}else{
				Glide.with(activity).load(getPreBitmapFile(page.getId() + "pre.png",workid)).placeholder(R.drawable.calendar_no).dontAnimate().into(iv);
			}
		}else{
			MakePageAsyncTask task = new MakePageAsyncTask(workid,isCalendary);
			task.setTaskFinishLisener(new TaskFinishLisener<Bitmap>() {

				@Override
				public void onFinish(final Bitmap result,final int pageid,final int positon) {
					// A null result makes the listener fall back to loading the preview file by
					// its expected path.
					if (result == null) {
						
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The imageloader_uri tag holds the page id the view is currently
								// bound to. A null tag means the view is unbound. Otherwise the
								// image is applied only if the tag equals the finished page id, so
								// a recycled list row never shows another page's preview.
								if (iv.getTag(R.id.imageloader_uri)==null||(Integer) iv.getTag(R.id.imageloader_uri)==pageid) {
									if (isCalendary) {
										Glide.with(activity).load(getPreBitmapFile(page.getId() + "pre.png",workid)).placeholder(R.drawable.calendary_no).dontAnimate().into(iv);
									}else{
										Glide.with(activity).load(getPreBitmapFile(page.getId() + "pre.png",workid)).placeholder(R.drawable.calendar_no).dontAnimate().into(iv);
									}
								}
							}
						});

					}else{
						// The same tag check runs here before the UI post, not inside the
						// Runnable.
						if (iv.getTag(R.id.imageloader_uri)==null||(Integer) iv.getTag(R.id.imageloader_uri)==pageid) {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The bitmap is encoded to PNG bytes so Glide loads it through
									// its byte-array path. PNG is lossless, so the quality of 100
									// has no effect.
									ByteArrayOutputStream baos = new ByteArrayOutputStream();     
									result.compress(Bitmap.CompressFormat.PNG, 100, baos);    
									byte[] imageBytes = baos.toByteArray(); 
									if (isCalendary) {
										Glide.with(activity).load(imageBytes).placeholder(R.drawable.calendary_no).dontAnimate().into(iv);
									}else{
										Glide.with(activity).load(imageBytes).placeholder(R.drawable.calendar_no).dontAnimate().into(iv);
									}
								}
							});
						}
						
					}
				}
				
			});
			task.execute(page);
		}
	}
	

	/**
	 * Draws at the page's display width plus a 25-pixel left margin; every item's x is shifted
	 * right by 25. With mScale fixed at 1, a 600-wide page gives a 625-wide bitmap, and an item at
	 * x 10 is drawn at x 35.
	 */
	public static Bitmap makeCalendaryPagePre(Page mPage, int workid) {
		int calendary_width = ScreenUtils.getScreenW()-300;
		float scaleX = (float)calendary_width / mPage.getDisplayWidth();
		float scaleY = (float)mPage.getDisplayWidth() / mPage.getDiyDisplayHeight();
		float mScale = 1;

		Bitmap bitmap = Bitmap.createBitmap((int)(mPage.getDisplayWidth()* mScale) + 25,
				(int)(mPage.getDiyDisplayHeight() * mScale),
				Config.ARGB_4444);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		List<Item> items = mPage.getContent().getItemList();
		for (Item mitem : items) {
			// 遍历配置文件内元件
			if (mitem.isVisible()) {
				// Resetting per item keeps one item's stroke style or transfer mode from carrying
				// into the next. Without it, a rectangle drawn after a bordered one would be
				// outlined only.
				paint.reset();
				Media media = mitem.getMedia();
				Location mlocation = mitem.getLocation();
				// A null media type throws a NullPointerException here, because equals is called
				// on the returned value.
				if (media.getMediaType().equals("shape")) {
					if (media.getScopeType().equals("rect")) {
						RectF mRectF = new RectF((float) (mlocation.getX()
								* mScale+25), (float) (mlocation.getY()
								* mScale), (float) mlocation.getX()
								* mScale + (float) mlocation.getWidth()
								* mScale+25, (float) mlocation.getY()*mScale
								+ (float) mlocation.getHeight() * mScale);
						// The rectangle is filled first and the optional border is stroked over
						// the same bounds.
						paint.setColor(ColorUtil.toOpaqueColor(media.getColor()));
						canvas.drawRect(mRectF, paint);
						if (media.getBorder() != null) {
							Border border = media.getBorder();
							paint.setStyle(Style.STROKE);
							paint.setStrokeWidth((float) border.getBorderSize());
							paint.setColor(border.getBorderColor());
							canvas.drawRect(mRectF, paint);
						}

					}
				} else if (media.getMediaType().equals("image")) {
					// 元件类型为image
					Bitmap bmSrc = getBitmapBySize(media.getImgPath(),
							(int) (mlocation.getWidth() * mScale),
							(int) (mlocation.getHeight() * mScale));
					if (bmSrc != null) {
						canvas.drawBitmap(
								bmSrc,
								(float) (mlocation.getX() * mScale+25),
								(float) (mlocation.getY() * mScale),
								paint);
					}
				} else if (media.getMediaType().equals(
						"advancedImageMask")) {
					// 元件类型为advancedImageMask
					int sc = canvas.saveLayer(0, 0, canvas.getWidth(),
							canvas.getHeight(), null,
							Canvas.MATRIX_SAVE_FLAG
									| Canvas.CLIP_SAVE_FLAG
									| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
									| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
									| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

					// The background is decoded from the goods folder and scaled exactly to the
					// item's location size.
					Bitmap bmSrc = getBitmapBySize(media.getBgSource(),
							(int) (mlocation.getWidth() * mScale),
							(int) (mlocation.getHeight() * mScale));
					if (bmSrc != null) {
						canvas.drawBitmap(
								bmSrc,
								(float) (mlocation.getX() * mScale+25),
								(float) (mlocation.getY() * mScale),
								paint);
					}

					if (bmSrc != null && media.getMaskSource() != null
							&& media.getMaskSource() != "") {
						// SRC_ATOP paints the photo only where the layer already has pixels, using
						// the background's alpha as the cutout.
						paint.setXfermode(new PorterDuffXfermode(
								Mode.SRC_ATOP));

						// A zoom of 0 is treated as 1 here, so the photo's decode target is the
						// item size plus 20 per zoom step. A 300x200 item at zoom 0 asks for about
						// 320x220.
						double zoom = media.getZoom();
						if (zoom == 0) {
							zoom = 1;
						}

						// On its main path resizeImage recycles bmSrc before returning, so bmSrc
						// must not be drawn after this call.
						Bitmap bMapWithZoom = resizeImage(
								mlocation.getRotation(), bmSrc, mitem,
								media.getMaskSource(),
								(int) (mlocation.getWidth() * mScale + 20
										* zoom),
								(int) (mlocation.getHeight() * mScale + 20
										* zoom));

						if (bMapWithZoom != null) {
							canvas.drawBitmap(
									bMapWithZoom,
									(float) (mlocation.getX() * mScale+25),
									(float) (mlocation.getY() * mScale),
									paint);
						}
						paint.setXfermode(null);
					}
					// The layer is restored after the masked draw, or at once when nothing was masked.
					canvas.restoreToCount(sc);

				}
			}
		}
		// The save runs on another thread while the bitmap is returned. The caller must not
		// recycle it until the PNG has been written.
		ImageUtil.savePreLocal(bitmap, mPage.getId() + "pre.png", workid);

		return bitmap;
	}

	/**
	 * Draws the page at its DIY display size and stores the result as "<id>pre.png" in workid's
	 * preview folder, where checkPagePre looks. ARGB_4444 uses 2 bytes per pixel, half the memory
	 * of ARGB_8888, at the cost of colour depth.
	 */
	public static Bitmap makePagePre(Page mPage, int workid) {

		Bitmap bitmap = Bitmap.createBitmap(mPage.getDiyDisplayWidth(),
				mPage.getDiyDisplayHeight(), Config.ARGB_4444);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		List<Item> items = mPage.getContent().getItemList();
		// Records the last visible, unmasked, decoded image item flagged as background. Later
		// background items replace earlier ones.
		Location bgLocation = null;
		for (Item mitem : items) {
			// 遍历配置文件内元件
			if (mitem.isVisible()) {
				paint.reset();
				Media media = mitem.getMedia();
				Location mlocation = mitem.getLocation();
				Bitmap bmSrc = null;
				if (media.getMediaType().equals("shape")) {
					if (media.getScopeType().equals("rect")) {
						RectF mRectF = new RectF((float) (mlocation.getX()),
								(float) (mlocation.getY()),
								(float) mlocation.getX()
										+ (float) mlocation.getWidth(),
								(float) mlocation.getY()
										+ (float) mlocation.getHeight());
						paint.setColor(ColorUtil.toOpaqueColor(media.getColor()));
						canvas.drawRect(mRectF, paint);
					}
					
				} else if (media.getMediaType().equals("image")) {
					// 元件类型为image，未启用遮罩时直接绘制图片
					if (!mitem.isMaskEnable()) {
						bmSrc = getBitmapBySize(media.getImgPath(),
								(int) (mlocation.getWidth()),
								(int) (mlocation.getHeight()));
						if (bmSrc != null) {
							canvas.drawBitmap(
									bmSrc,
									(float) (mlocation.getX()),
									(float) (mlocation.getY()),
									paint);
							if (media.isBG()) {
								bgLocation = mlocation;
							}
						}
					}
					
				} else if (media.getMediaType().equals(
						"advancedImageMask")) {
					// 元件类型为advancedImageMask
					bmSrc = getBitmapBySize(media.getBgSource(),
							(int) (mlocation.getWidth()),
							(int) (mlocation.getHeight()));

					if (bmSrc != null && media.getMaskSource()!=null &&
							media.getMaskSource() != "" && mlocation!=null) {

						double zoom = media.getZoom();
						if (zoom == 0) {
							zoom = 1;
						}
						// bmSrc now refers to the masked result. The decoded background was
						// recycled inside resizeImage, and this result is recycled after drawing
						// below.
						bmSrc = resizeImage(
								mlocation.getRotation(), bmSrc, mitem,
								media.getMaskSource(),
								(int) (mlocation.getWidth() + 20 * zoom),
								(int) (mlocation.getHeight() + 20 * zoom));

						if (bmSrc != null) {
							// The x position is shifted left by the rotation modulo 90. A rotation
							// of 30 moves the bitmap 30 pixels left, and a rotation of 90 does not
							// move it.
							canvas.drawBitmap(
									bmSrc,
									(float) ((mlocation.getX())-mlocation.getRotation()%90), 
									(float) (mlocation.getY()),
									paint);
						}
					}

				}
				// The canvas already holds the drawn pixels, so the source can be freed. This also
				// frees a background that was decoded but not drawn because it had no mask source.
				if (bmSrc!=null&&!bmSrc.isRecycled()) {
					bmSrc.recycle();
				}
			}
		}

		// Under CLEAR the paint colour is irrelevant: each drawn band becomes transparent. The
		// four bands lie above, left of, right of and below the background item's box.
		if (bgLocation != null) {
			// 清除背景图片区域以外的部分
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paint.setColor(0xff66aaff);
			canvas.drawRect(new RectF(0, 0, (float) (bgLocation.getX()+bgLocation.getWidth()),
					(float) bgLocation.getY()), paint);
			canvas.drawRect(new RectF(0, (float) bgLocation.getY(),
					(float) bgLocation.getX(), (float) (bgLocation.getY()+bgLocation.getHeight())), paint);
			canvas.drawRect(new RectF((float) (bgLocation.getX()+bgLocation.getWidth()), (float) (bgLocation.getY()),
					(float) canvas.getWidth(), (float) canvas.getHeight()), paint);
			canvas.drawRect(new RectF(0, (float) (bgLocation.getY()+bgLocation.getHeight()), (float) canvas.getWidth(),
					(float) canvas.getHeight()), paint);
			paint.setXfermode(null);
			
		}
		
		ImageUtil.savePreLocal(bitmap, mPage.getId() + "pre.png", workid);

		return bitmap;
	}

	/**
	 * Builds a bitmap the size of sourceBmp, then loads the photo from the absolute photoPath. It
	 * crops the photo to the mask's aspect ratio, narrowed by zoom and moved by the media's
	 * imgX/imgY, and draws the crop over sourceBmp with SRC_ATOP. It writes the clamped offsets
	 * and the fitted photo size back into mItem's media. The result is rotated if asked, and
	 * sourceBmp and the photo are recycled. It returns null when sourceBmp is null or the photo is
	 * missing or cannot be decoded.
	 */
	public static Bitmap resizeImage(int rotate, Bitmap sourceBmp,
			Item mItem, String photoPath, int imgwidth, int imgheight) {

		if (sourceBmp == null) {
			return null;
		}

		Bitmap resultBmp = Bitmap.createBitmap(sourceBmp.getWidth(),
				sourceBmp.getHeight(), Config.ARGB_4444);// 背景遮罩

		// Decoding here uses only power-of-two sampling, so src can be larger than imgwidth x
		// imgheight.
		Bitmap src = getOutBitmapBySize(photoPath, imgwidth, imgheight);// 算出来的照片
		if (src == null) {
			return null;
		}

		Location sourceLocation = mItem.getLocation();
		Media mMedia = mItem.getMedia();

		try {
			double imgwidth0 = src.getWidth();
			double imgheight0 = src.getHeight();
			double maskwidth0 = sourceLocation.getWidth();
			double maskheight0 = sourceLocation.getHeight();

			double imgrate = imgwidth0 / imgheight0;
			double maskimgrate = maskwidth0 / maskheight0;

			// A zoom of 0 crops the full fitting side, and a zoom of 10 crops half of it. For a
			// 1200x800 photo in a 300x300 mask at zoom 0, imgrate 1.5 > 1, so the crop is 800x800
			// and ratio = 800/300 ≈ 2.67.
			double photoZoomNum = 1 + mMedia.getZoom() / 10;

			double cutwidth, cutheight;
			double ratio = 1;// 比例
			double clipZoomNum = 1 / (photoZoomNum);

			double wRatio = imgwidth0 / maskwidth0;
			double hRatio = imgheight0 / maskheight0;
			// When the photo is relatively wider than the mask, the crop takes the full height
			// divided by the zoom factor, and the width follows from the mask's ratio. Otherwise
			// it takes the full width, and the height follows.
			if (imgrate > maskimgrate) {

				cutheight = imgheight0 / photoZoomNum;
				cutwidth = maskimgrate * cutheight;

				ratio = hRatio * clipZoomNum;
				// Records the photo size in mask units with the height fitted to the mask. A
				// 300x300 mask with imgrate 1.5 stores 450x300.
				mMedia.setImgHeight(mItem.getLocation().getHeight());
				mMedia.setImgWidth(mItem.getLocation().getHeight() * imgrate);

			} else {
				cutwidth = imgwidth0 / photoZoomNum;
				cutheight = cutwidth / maskimgrate;

				ratio = wRatio * clipZoomNum;

				mMedia.setImgWidth(sourceLocation.getWidth());
				mMedia.setImgHeight(sourceLocation.getWidth() / imgrate);

			}
			Log.i("RATIO", ratio + "");
			// imgX and imgY are negative offsets in mask units, and ratio turns them into photo
			// pixels.
			double cutx = -mMedia.getImgX() * ratio;
			double cuty = -mMedia.getImgY() * ratio;

			// Clamping keeps the crop inside the photo. With ratio 2.67, an 800-wide crop on a
			// 1200-wide photo and imgX -200, cutx would be 533; 533 + 800 exceeds 1200, so cutx
			// becomes 400.
			if (cutx < 0) {
				cutx = 0;
			}
			if (cuty < 0) {
				cuty = 0;
			}

			if (cutx + cutwidth > src.getWidth()) {
				cutx = src.getWidth() - cutwidth;

			}
			if (cuty + cutheight > src.getHeight()) {
				cuty = src.getHeight() - cutheight;
			}

			
			// The clamped crop is converted back to mask units and stored, so the next render
			// starts from a valid offset. Continuing the example, 400 / 2.67 gives an imgX of
			// about -150.
			mMedia.setImgX(-cutx / ratio);
			mMedia.setImgY(-(cuty / ratio));

			mItem.getMedia().setImgX(-cutx / ratio);
			mItem.getMedia().setImgY(-(cuty / ratio));
			Matrix m = new Matrix();
			m.setScale(1f, 1f);
			// The identity matrix means createBitmap only copies the cut rectangle, with no
			// scaling.
			Bitmap cutImage = Bitmap.createBitmap(src, (int) cutx, (int) cuty,
					(int) cutwidth, (int) cutheight, m, true);// 算出照片

			Canvas mCanvas = new Canvas(resultBmp);
			// The layer confines the SRC_ATOP draw to the pixels of sourceBmp drawn just below.
			int sc = mCanvas.saveLayer(0, 0, mCanvas.getWidth(),
					mCanvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			mCanvas.drawBitmap(sourceBmp, 0, 0, null);
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_ATOP));

			Rect src_image = new Rect();
			Rect dst_mask = new Rect();
			src_image.left = 0;
			src_image.top = 0;
			src_image.right = cutImage.getWidth();
			src_image.bottom = cutImage.getHeight();
			dst_mask.left = 0;
			dst_mask.top = 0;
			dst_mask.right = mCanvas.getWidth();
			dst_mask.bottom = mCanvas.getHeight();
			// The crop already has the mask's aspect ratio, so stretching it over the whole canvas
			// scales it evenly, apart from rounding.
			mCanvas.drawBitmap(cutImage, src_image, dst_mask, paint);

			paint.setXfermode(null);
			mCanvas.restoreToCount(sc);

			// For non-simple media, sourceBmp is drawn once more over the composite at the origin.
			if (!mMedia.isSimple()) {
				// 绘制遮罩
				paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(
						Mode.SRC_IN));
				mCanvas.drawBitmap(sourceBmp, 0, 0, null);
			}
			if (cutImage!=null&&!cutImage.isRecycled()) {
				cutImage.recycle();
			}
			
		} catch (Exception e) {
			
		}
		
		// This point is also reached when the cropping block threw; resultBmp then holds whatever
		// was drawn before the failure. createBitmap with a rotation matrix grows the bitmap to
		// the rotated bounds, so a 100x100 result at 45 degrees comes back at about 142x142.
		if (rotate != 0) {
			int width = resultBmp.getWidth();
			int height = resultBmp.getHeight();
			Matrix matrix = new Matrix();
			matrix.setRotate(rotate);
			Bitmap rotatedBitmap = Bitmap.createBitmap(resultBmp, 0, 0, width, height,
					matrix, true);
			if (rotatedBitmap.equals(src)) {
				return resultBmp;
			}else{
				resultBmp.recycle();
				resultBmp = rotatedBitmap;
			}
		}
		// sourceBmp and the decoded photo are freed here, so callers must not reuse the bitmap
		// they passed in.
		if (sourceBmp!=null&&!sourceBmp.isRecycled()) {
			sourceBmp.recycle();
		}
		if (src!=null&&!src.isRecycled()) {
			src.recycle();
		}
		System.gc();
		return resultBmp;
	}

	/**
	 * Doubles the sample size while both halved sides, divided by it, stay above the request. For
	 * 4000x3000 and a 300x200 request, it goes 1, 2, 4, 8 and stops at 8 because 2000/8 = 250 is
	 * not above 300. The decode is then 500x375, still no smaller than requested.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {  
	    // Raw height and width of image  
	    final int height = options.outHeight;  
	    final int width = options.outWidth;  
	    int inSampleSize = 1;  
	    if (height > reqHeight || width > reqWidth) {  
	  
	        // Calculate ratios of height and width to requested height and width  
	        final int halfHeight = height / 2;  
	        final int halfWidth = width / 2;  
	  
	        // Calculate the largest inSampleSize value that is a power of 2 and  
	        // keeps both  
	        // height and width larger than the requested height and width.  
	        while ((halfHeight / inSampleSize) > reqHeight  
	                && (halfWidth / inSampleSize) > reqWidth) {  
	            inSampleSize *= 2;  
	        }  
	    }  
	    return inSampleSize;  
	}


	/**
	 * Width and height are scaled independently, so the aspect ratio is not kept. A 400x200 bitmap
	 * sized to 100x100 uses scales of 0.25 and 0.5.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);
	}

	/**
	 * Decodes at full size from the goods folder and returns null when the file is absent or
	 * cannot be decoded.
	 */
	public static Bitmap getBitmap(String fileName) {
		String path = Constant.GOODS_BITMAP_ROUTE;
		File bitmapDir = new File(path);
		File file = new File(bitmapDir, fileName);
		return BitmapFactory.decodeFile(file.getPath());
	}
	public static Bitmap getPreBitmap(String fileName, int workid) {
		String path = Constant.GOODS_PREBITMAP_ROUTE;
		if (workid!=-1) {
			path = path + workid;
		}
		
		File bitmapDir = new File(path);
		File file = new File(bitmapDir, fileName);
		return BitmapFactory.decodeFile(file.getPath());
	}
	
	/**
	 * Applies the same folder rule as checkPagePre: -1 selects the base route, and any other
	 * workid is appended directly to it.
	 */
	public static File getPreBitmapFile(String fileName, int workid) {
		String path = Constant.GOODS_PREBITMAP_ROUTE;
		if (workid!=-1) {
			path = path + workid;
		}
		return  new File(path, fileName);
	}

	/**
	 * imgPath is relative to the goods folder. A coarse power-of-two decode is followed by an
	 * exact scale, so a non-null result is always width x height, whatever the photo's aspect
	 * ratio.
	 */
	public static Bitmap getBitmapBySize(String imgPath, int width, int height) {

		File file = new File(Constant.GOODS_BITMAP_ROUTE, imgPath);
		if (!file.exists()) {

			return null;
		}

		Bitmap bmp_sample = getSampleSizeBitmap(file.getPath(), width, height);

		if (bmp_sample == null) {

			return null;
		}

		return createScaleBitmap(bmp_sample, width, height);
	}

	public static Bitmap getSampleSizeBitmap(String path, int width, int height) {

		Options opts = new Options();
		// The bounds-only decode fills outWidth and outHeight without allocating pixels. The
		// second decode then applies the computed sample size.
		opts.inJustDecodeBounds = true;

		Bitmap bmp_t = null;
		bmp_t = BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = calculateInSampleSize(opts, width, height);
	    opts.inJustDecodeBounds = false;
		bmp_t = BitmapFactory.decodeFile(path, opts);
		return bmp_t;
	}

	private static Bitmap createScaleBitmap(Bitmap src, int dstWidth,
			int dstHeight) {
		// createScaledBitmap can return the same instance when the size already matches. Recycling
		// only a distinct source keeps the returned bitmap usable.
		Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
		if (src != dst) {
			src.recycle();
		}
		return dst;

	}

	/**
	 * Unlike getBitmapBySize, the path is absolute and the result is only sample-reduced, not
	 * scaled to the exact size.
	 */
	public static Bitmap getOutBitmapBySize(String imgPath, int width, int height) {

		File file = new File(imgPath);
		if (!file.exists()) {

			return null;
		}

		return getSampleSizeBitmap(file.getPath(), width, height);
	}

	/**
	 * Creates the goods folder as a side effect, even though it only checks for a file.
	 */
	public static boolean hasBitmap(String imgPath) {
		File mbitdir = new File(Constant.GOODS_BITMAP_ROUTE);
		if (!mbitdir.exists()) {
			mbitdir.mkdirs();
		}
		File file = new File(Constant.GOODS_BITMAP_ROUTE, imgPath);

		return file.exists();
	}

	/**
	 * Writes a lossless PNG into the goods folder and replaces any file with the same name. I/O
	 * errors are only printed.
	 */
	public static void saveLocal(Bitmap bitmap, String fileName) {
		File mbitdir = new File(Constant.GOODS_BITMAP_ROUTE);
		if (!mbitdir.exists()) {
			mbitdir.mkdirs();
		}
		File file = new File(mbitdir, fileName);

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			assert (bitmap != null);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Copies the file in 4 KB chunks until read reports -1 at end of stream. An I/O error leaves a
	 * partial copy and is only printed.
	 */
	public static void saveLocal(File file, String fileName) {
		File mbitdir = new File(Constant.GOODS_BITMAP_ROUTE);
		if (!mbitdir.exists()) {
			mbitdir.mkdirs();
		}
		File nfile = new File(mbitdir, fileName);

		FileOutputStream fos;
		FileInputStream fin;
		byte[] bs = new byte[1024 * 4];
		try {
			fin = new FileInputStream(file);
			fos = new FileOutputStream(nfile);
			while (true) {
				int len = fin.read(bs);
				if (len == -1) {
					break;
				}
				fos.write(bs, 0, len);
			}
			fos.flush();
			fos.close();
			fin.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Fire-and-forget: the method returns before the file exists, and failures are only printed.
	 * mkdir creates one level only, so the parent of the per-work folder must already exist.
	 */
	public static void savePreLocal(final Bitmap bitmap, final String fileName, final int workid) {
		new Thread() {
			public void run() {
				File mbitdir = getPreBitmapFile(fileName, workid).getParentFile();
				if (!mbitdir.exists()) {
					mbitdir.mkdir();
				}
				File file = new File(mbitdir, fileName);

				FileOutputStream fos;
				try {
					fos = new FileOutputStream(file);
					assert (bitmap != null);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}.start();
	}

	// 列出媒体库中所有图片的路径
	public ArrayList<String> listAllImagePaths() {
		// The pick intent serves only to carry the external images content URI. The query asks for
		// the file-path column of every image.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = intent.getData();

		String[] proj = { MediaStore.Images.Media.DATA };
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		while (cursor.moveToNext()) {

			String path = cursor.getString(0);

			list.add(new File(path).getAbsolutePath());
		}

		return list;
	}

	// 分别整理出文件夹存在那些文件
	public List<FileTraversal> LocalImgFileList() {
		// Folder names pass through a TreeSet, which sorts them and drops duplicates. Each image
		// path is then added to the entry whose name matches its parent folder. Folders with the
		// same name under different parents merge into one entry.
		List<FileTraversal> data = new ArrayList<FileTraversal>();
		FileTraversal ftl;
		String filename;
		List<String> allimglist = listAllImagePaths();

		List<String> folderNames = new ArrayList<String>();

		if (allimglist == null) {

			return data;
		} else {

			Set set = new TreeSet();
			for (int i = 0; i < allimglist.size(); i++) {
				folderNames.add(getParentFolderName(allimglist.get(i)));
			}

			for (int i = 0; i < folderNames.size(); i++) {
				set.add(folderNames.get(i));
			}
			String str[] = (String[]) set.toArray(new String[0]);
			for (int i = 0; i < str.length; i++) {
				filename = str[i];
				ftl = new FileTraversal();
				ftl.filename = filename;
				data.add(ftl);
			}

			for (int i = 0; i < data.size(); i++)
				for (int j = 0; j < allimglist.size(); j++) {

					if (data.get(i).filename
							.equals(getParentFolderName(allimglist.get(j)))) {

						data.get(i).filecontent.add(allimglist.get(j));

					}

				}

			return data;
		}

	}

	/**
	 * Reads the image twice, with a fresh stream each time, because the bounds-only decode
	 * consumes the first stream. Sampling starts at smallRate and is multiplied by the long side
	 * divided by the screen. If both sides exceed dw and dh, it is replaced by the larger ceiling
	 * ratio. For 3000x2000, a 1080-wide screen, smallRate 4 and 200x200, this gives 8, then 15.
	 * The decoder rounds 15 down to a power of two.
	 */
	public static Bitmap getPathBitmap(Uri imageFilePath, int dw, int dh,
			int smallRate) throws FileNotFoundException {

		DisplayMetrics metric = AppContext.getInstance().getResources().getDisplayMetrics();
		screenW = metric.widthPixels;
		screenH = metric.heightPixels;
		screenDensity = metric.density;
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		pic = BitmapFactory.decodeStream(AppContext.getInstance().getContentResolver().openInputStream(imageFilePath), null, op);
		int picWidth = op.outWidth;
		int picHeight = op.outHeight;
		Log.i("screenH", screenH + "");
		op.inSampleSize = smallRate;
		if (picWidth > picHeight) {
			if (picWidth > screenW)
				op.inSampleSize *= picWidth / screenW;
		} else {
			if (picHeight > screenH)
				op.inSampleSize *= picHeight / screenW;
		}

		Log.i("inSampleSize", op.inSampleSize + "");

		// 计算压缩的倍率
		int wRatio = (int) Math.ceil((float) op.outWidth / dw);
		int hRatio = (int) Math.ceil((float) op.outHeight / dh);

		// 如果超出指定大小，则缩小相应的比例
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}

		Log.i("inSampleSize", "..." + op.inSampleSize);

		op.inJustDecodeBounds = false;
		pic = BitmapFactory.decodeStream(AppContext.getInstance().getContentResolver().openInputStream(imageFilePath), null, op);
		return pic;
	}

	/**
	 * Returns the second-to-last segment of the path, so "/storage/DCIM/Camera/a.jpg" gives
	 * "Camera". A path without any "/" throws ArrayIndexOutOfBoundsException.
	 */
	public String getParentFolderName(String path) {
		String folderName = null;
		String[] segments = path.split("/");
		if (segments != null) {
			folderName = segments[segments.length-2];

		}

		return folderName;

	}

	/**
	 * Decodes off the UI thread. The callback runs on the UI thread, and only for a non-null
	 * bitmap.
	 */
	public void imgExcute(ImageView imageView, ImgCallBack icb,
			String... params) {

		LoadBitAsynk loadBitAsynk = new LoadBitAsynk(imageView, icb);

		loadBitAsynk.execute(params);
	}

	/**
	 * Each path is decoded with a 200x200 target and a starting sample size of 4. Only the last
	 * decoded bitmap is kept and returned.
	 */
	public class LoadBitAsynk extends AsyncTask<String, Integer, Bitmap> {
		Bitmap bitmap = null;
		ImgCallBack icb;
		ImageView imageView;

		LoadBitAsynk(ImageView imageView, ImgCallBack icb) {
			this.imageView = imageView;
			this.icb = icb;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			if (params != null) {
				// The catch surrounds the whole loop, so a missing file stops decoding and returns
				// whatever was decoded before it, possibly null.
				try {
					for (int i = 0; i < params.length; i++) {

						bitmap = getPathBitmap(Uri.fromFile(new File(params[i])), 200, 200, 4);

					}
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}

			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			super.onPostExecute(result);

			// A null result skips the callback entirely, so callers get no notice of failure.
			if (result != null) {
				
				icb.resultImgCall(imageView, result);

			}

		}
	}
	
	/**
	 * Assigns photos in list order to advancedImageMask items across all pages and resets each
	 * filled slot's offsets and zoom. With three slots and two photos, the third slot keeps its
	 * old source. With more photos than slots, the extra photos are ignored.
	 */
	public static void fillImages(List<Page> pages, List<String> imglist) {
		int imageIndex = 0;
		Page mPage;
		Item mItem;
		
		for (int i = 0; i < pages.size(); i++) {
			mPage = pages.get(i);
			for (int j = 0; j < mPage.getContent().getItemList().size(); j++) {

				mItem = pages.get(i).getContent().getItemList().get(j);
				if (mItem.getMedia().getMediaType()
						.equals("advancedImageMask")) {

					if (imageIndex < imglist.size()) {

						mItem.getMedia().setMaskSource(imglist.get(imageIndex));
						mItem.getMedia().setImgX(0);
						mItem.getMedia().setImgY(0);
						mItem.getMedia().setDefaultState(false);
						mItem.getMedia().setZoom(0);
						imageIndex = imageIndex + 1;
					}
				}
			}
		}
		
	}
	
	public interface MakePageLisener {
		public void onMakeFinishLisener();
	}
	
}
