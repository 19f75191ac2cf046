/*
 * Composes one photo slot of a template page into a single bitmap. Both constructors run
 * initialize, which reads file names and sizes from the media JSON, loads the background, mask and
 * user photo at a reduced sample size, then calls complatePic. complatePic crops the photo to the
 * mask's aspect using zoom, imgX and imgY, clips it to the mask, optionally lays the background
 * over it, marks heavy zoom with a red wash and stores the result in complateImage. It writes the
 * clamped crop back into media, so a later replaceBitmap starts from the position actually drawn.
 */
package com.talvatec.app.pojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.Log;

import com.google.gson.Gson;
import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.javaBean.Item;
import com.talvatec.app.javaBean.Location;
import com.talvatec.app.javaBean.Media;
import com.talvatec.app.util.Constant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media keys read: bgSource, factMaskSource, defaultState, maskSource, imgWidth, imgHeight, zoom,
 * imgX, imgY and isSimple; location keys read: rotation, width and height.
 */
public class SimplePhoto {
	
	private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	private static Map<String, Integer> map = new HashMap<>();
	
	private JSONObject media;
	private JSONObject location;
	private String imageURL = "";
	private String bgImageUrl = "";
	private String maskImageUrl = "";
	public  Bitmap photoBitmap;
	public  Bitmap bgBitmap;
	public	Bitmap maskBitmap;
	public  Item item;
	private Bitmap complateImage;
	private int indexLocation ;// 定位item位置
	private int pageNum ;// 页数
	private int elementNum ;// 号
	private int size ;// 初始裕度大小 是否为默认照片 模版编号
	private double designAreax;
	private double designAreay;
	/**
	 * Set only by the JSON constructor; the Media/Location constructor leaves it at 0.
	 */
	private double factor;
	private double Zoomrate;
	private JSONObject result;
	private String locationcopy ; //copy对象有状态，才知道复制的是哪种对象
	/**
	 * Copied from location's rotation; stays 0 when that key is missing, because the exception is
	 * caught.
	 */
	private double defaultrotation = 0d;
	private int currentzoom ; //当前缩放系数
	
	

	public int getCurrentzoom() {
		return currentzoom;
	}

	public void setCurrentzoom(int currentzoom) {
		this.currentzoom = currentzoom;
	}

	public double getDefaultrotation() {
		return defaultrotation;
	}

	public void setDefaultrotation(double defaultrotation) {
		this.defaultrotation = defaultrotation;
	}

	public String getLocationcopy() {
		return locationcopy;
	}

	public void setLocationcopy(String locationcopy) {
		this.locationcopy = locationcopy;
	}

	public double getDesignAreax() {
		return designAreax;
	}

	public void setDesignAreax(double designAreax) {
		this.designAreax = designAreax;
	}

	public double getDesignAreay() {
		return designAreay;
	}

	public void setDesignAreay(double designAreay) {
		this.designAreay = designAreay;
	}

	public double getZoomrate() {
		return Zoomrate;
	}

	public void setZoomrate(double zoomrate) {
		Zoomrate = zoomrate;
	}

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	public int getIndexLocation() {
		return indexLocation;
	}

	public void setIndexLocation(int indexLocation) {
		this.indexLocation = indexLocation;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getElementNum() {
		return elementNum;
	}

	public void setElementNum(int elementNum) {
		this.elementNum = elementNum;
	}

	public double getPhotoZoomNum() {
		return photoZoomNum;
	}

	public void setPhotoZoomNum(double photoZoomNum) {
		this.photoZoomNum = photoZoomNum;
	}

	public JSONObject getMedia() {
		return media;
	}

	public void setMedia(JSONObject media) {
		this.media = media;
	}


	public JSONObject getLocation() {
		return location;
	}

	public void setLocation(JSONObject location) {
		this.location = location;
	}
	public Bitmap getComplateImage() {
		
		return complateImage;
	}

	public void setComplateImage(Bitmap complateImage) {
		this.complateImage = complateImage;
	}

	/**
	 * Keeps the given JSON objects themselves, so the key writes made by complatePic show up in
	 * the caller's media. A JSONException from initialize is dropped, which leaves complateImage
	 * null.
	 */
	public SimplePhoto(JSONObject media,JSONObject location ,int pageNum, int elementNum,int indexLocation,double factor) {
		
		this.media = media;
		this.location = location;
		this.pageNum = pageNum;
		this.elementNum = elementNum;
		this.indexLocation= indexLocation;
		this.factor = factor;
		try {
			this.defaultrotation = location.getDouble("rotation");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			initialize();
		} catch (JSONException e) {
		}
	}
	/**
	 * Gson turns the beans into JSON, so their serialized field names must match the keys listed
	 * on the class; later writes go to these copies, not to the beans.
	 */
	public SimplePhoto(Media m,Location l,int pageNum, int elementNum,int indexLocation) {
		Gson gson = new Gson();
		try {
			this.media = new JSONObject(gson.toJson(m));
			this.location = new JSONObject(gson.toJson(l));
		}catch (JSONException e1) {
			e1.printStackTrace();
		}
		this.pageNum = pageNum;
		this.elementNum = elementNum;
		this.indexLocation= indexLocation;
		try {
			this.defaultrotation = location.getDouble("rotation");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			initialize();
		} catch (JSONException e) {
		}
	}
	int sampleSize = 0;

	/**
	 * All three bitmaps are loaded before complatePic, which reads each of them. A file that is
	 * missing or cannot be decoded leaves its bitmap null: without the mask complatePic draws
	 * nothing, and otherwise it publishes what it drew before the missing one. With defaultState
	 * the user image is looked up in the same directory as the background; otherwise maskSource is
	 * used as a full path.
	 */
	public void initialize() throws JSONException {
		
		bgImageUrl = this.media.getString("bgSource");
		maskImageUrl = this.media.getString("factMaskSource");
		Log.i("sjky_info_log","======================================================================"+this.media);
		if(this.media.getBoolean("defaultState")){
			imageURL = "8a8edb6f-8ffa-469a-9f9a-928f042f8885.png"; //默认头像名称
		}else{
			imageURL = this.media.getString("maskSource");
		} 
		
		// The directory is chosen by checking only the background file: when it is absent from the
		// cache's IMAGE folder, the background, mask and default photo are all read from
		// Constant.GOODS_BITMAP_ROUTE.
		String mImageFilePath = AppContext.getInstance().getCacheDir().getPath()+"/IMAGE"+File.separator;
		File file = new File(mImageFilePath, bgImageUrl);
		if(!file.exists()){
			mImageFilePath = Constant.GOODS_BITMAP_ROUTE+File.separator;
		}
		Log.i("datadata",mImageFilePath+bgImageUrl);
		
		bgBitmap = getBitmap(mImageFilePath+bgImageUrl,4);
		Log.i("fileBgImageUrl",bgBitmap == null ? "null" : bgBitmap.getWidth()+"..."+bgBitmap.getHeight());
		if(this.media.getBoolean("defaultState")){
			photoBitmap = getBitmap(mImageFilePath+imageURL,4);
			Log.i("fileImageURL",photoBitmap == null ? "null" : photoBitmap.getWidth()+"..."+photoBitmap.getHeight());
		}else{
			photoBitmap = getBitmap(imageURL,4);
			Log.i("fileImageURL",photoBitmap == null ? "null" : photoBitmap.getWidth()+"..."+photoBitmap.getHeight());
		}
		maskBitmap = getBitmap(mImageFilePath+maskImageUrl,4);
		Log.i("fileMaskImageUrl",maskBitmap == null ? "null" : maskBitmap.getWidth()+"..."+maskBitmap.getHeight());
			complatePic();
	}
		
		
	/**
	 * Decodes in two passes: the first reads only the file's dimensions, the second decodes with a
	 * sample size that brings the bitmap near imgWidth by imgHeight. decodeFile returns null for a
	 * missing or unreadable file.
	 */
	private Bitmap getBitmap(String imagePath,int size) throws JSONException {
		BitmapFactory.Options opts=new BitmapFactory.Options();//解析位图的附加条件 
		opts.inJustDecodeBounds=true;//不去真正解析位图，只是获取位图的宽高 
		BitmapFactory.decodeFile(imagePath, opts); 
		
			// complatePic rewrites these keys as doubles in mask units, so a second initialize
			// samples against those values, truncated by getInt. Both must be non-zero, or the
			// integer division throws ArithmeticException.
			int imWidth = this.media.getInt("imgWidth");
			int imHeight = this.media.getInt("imgHeight");
		int sw;
		int sh ;  
		// Example: a 3000x4000 file with imgWidth 600 and imgHeight 1000 gives sw 5 and sh 4, so
		// sampleSize 4 and a 750x1000 decode. A landscape file swaps the divisors.
		if(opts.outHeight > opts.outWidth){ //图片高比宽大时按竖图计算采样率
 			sw = opts.outWidth / imWidth; 
 			sh = opts.outHeight / imHeight; 
 			
 		}else{
 			sw = opts.outWidth / imHeight; 
 			sh = opts.outHeight / imWidth; 
 		
 		}
		sampleSize = sw < sh ? sw : sh; 
		// A file smaller than the target gives 0, raised to 1 so it decodes at full size.
		sampleSize = (sampleSize < 1 ? 1 : sampleSize); 
		opts.inJustDecodeBounds=false; 
		opts.inPurgeable=true;//同时设置才会有效 
		opts.inInputShareable=true;//当系统内存不够时候图片自动被回收 
		opts.inSampleSize=sampleSize;
		Log.i("sss",""+sampleSize);
		Bitmap bm = BitmapFactory.decodeFile(imagePath,opts);
	
			Log.i("imageWidth",opts.outWidth+"options.outWidth"+sw+"..."+sh+"..."+(bm == null ? 0 : bm.getRowBytes()*bm.getHeight()));
		return bm;
	}  


	/**
	 * Static, so every SimplePhoto shares these scratch bitmaps; complatePic fills target and
	 * clears it after handing it to complateImage.
	 */
	static Bitmap target;
	static Bitmap cutImage;
	Matrix m;

	public void complatePic() {
		Log.i("sjky_info_log","======开始处理====================================================================");
		// Without a mask there is no canvas size, so complateImage keeps its previous value.
		if (maskBitmap == null) return;
		target = Bitmap.createBitmap(maskBitmap.getWidth(),
				maskBitmap.getHeight(), Bitmap.Config.ARGB_4444);
		try {
			double imWidth = photoBitmap.getWidth();
			double imHeight = photoBitmap.getHeight();
			double maskwidth = this.location.getDouble("width");
			double maskheight = this.location.getDouble("height");
			double cutwidth=0d,cutheight=0d;
			Double imgrate = imWidth / imHeight;
			Double maskimgrate = maskwidth / maskheight;
			// Each unit of zoom adds a tenth: zoom 5 gives photoZoomNum 1.5 and realZoom ≈ 0.667,
			// so the crop spans two thirds of the limiting side.
			double photoZoomNum = 1 + media.getDouble("zoom")/10;// photo.zoom
			this.currentzoom = media.getInt("zoom");
			double realZoom = 1 / photoZoomNum;// 裁剪缩放系数
			double ratio=1d; // 计算出缩放的倍率
			double wr = imWidth / maskwidth;
			double hr = imHeight / maskheight;
			double cutx=0d,cuty=0d;
			// Example: a 2000x1000 image, 300x300 mask and zoom 0 give a 1000x1000 crop and ratio
			// 1000/300 ≈ 3.33 source pixels per mask unit.
			if (imgrate > maskimgrate) {
				
				// Photo wider than the mask: its height limits the crop, and the mask's aspect
				// gives the width.
				cutheight = imHeight / photoZoomNum;
				cutwidth = cutheight * maskimgrate;
				
				ratio = hr * realZoom;
				// Stores the unzoomed photo size in mask units: height equals the mask height, and
				// width keeps the photo's aspect.
				media.put("imgHeight", this.location.get("height"));
				media.put("imgWidth", this.location.getDouble("height")*imgrate);
			} 
			else {
				// Example: a 1200x1600 photo in a 300x200 mask at zoom 5 gives cutwidth 800,
				// cutheight ≈ 533 and ratio 4 × 0.667 ≈ 2.67, which is 800/300; imgWidth becomes
				// 300 and imgHeight 400.
				cutwidth = imWidth / photoZoomNum;
				cutheight = cutwidth / maskimgrate;
				
				ratio = wr * realZoom;
				media.put("imgWidth", this.location.get("width"));
				media.put("imgHeight", this.location.getDouble("width")/imgrate);
				
			}
			

			Log.i("RATIO",ratio+"");
			double imgx = this.media.getDouble("imgX");
			double imgy = this.media.getDouble("imgY");
			
			 // imgX and imgY are mask-unit offsets, zero or negative when the photo is shifted.
			 // ratio turns them into source pixels, and the clamps keep the window inside the
			 // bitmap. With zoom below 0 the window is larger than the image, createBitmap throws
			 // and the catch leaves target without the photo.
			 cutx = -imgx * ratio;
			 cuty = -imgy * ratio;
			if (cutx < 0) { // 判断是否越界 越界的话  重新计算
				cutx = 0;
			}
			if (cuty < 0) {
				cuty = 0;
			}
			// Continuing the example, imgX −300 gives cutx 800; 800 + 800 exceeds 1200, so cutx
			// drops to 400.
			if (cutx + cutwidth > photoBitmap.getWidth()) {
				cutx = photoBitmap.getWidth() - cutwidth;
			}
			if (cuty +cutheight > photoBitmap.getHeight()) {
				cuty = photoBitmap.getHeight() - cutheight;
			}
			
			
			
			// The clamped cutx 400 is stored as imgX −150 (400 / 2.67).
			media.put("imgX",-cutx/ratio); // 相当于存进去的是默认zoom系数下xy偏移量
			media.put("imgY",-(cuty/ratio)); //但实际的图片位置显示，是按照裁剪后的规格显示
			
			
			m = new Matrix();
			m.setScale(1, 1);
			// The identity matrix copies the window unscaled; the double bounds are truncated to
			// whole pixels.
			cutImage = Bitmap.createBitmap(photoBitmap, (int) cutx, (int) cuty,
					(int) cutwidth, (int) cutheight, m, true);// 剪切部分原图
			Log.i("Canvas",cutImage.getHeight()+"???"+cutImage.getWidth());
			Canvas canvas = new Canvas(target);
				Paint paint = new Paint();
				paint.setAntiAlias(true);

				// SRC_IN keeps photo pixels only where the mask already has alpha, so the mask has
				// to be drawn first.
				paint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_IN)); // 设置图层相交部分
				canvas.drawBitmap(maskBitmap, 0, 0, null); // 画出掩码图

				Rect src = new Rect();
				Rect dst = new Rect();
				src.left = 0;
				src.top = 0;
				src.right = cutImage.getWidth();
				src.bottom = cutImage.getHeight();
				dst.left = 0;
				dst.top = 0;
				// dst covers the whole canvas, so the crop is stretched to the mask's pixel size.
				dst.right = canvas.getWidth();
				dst.bottom = canvas.getHeight();
				canvas.drawBitmap(cutImage, src, dst, paint); // 画出裁剪后的照片
				Log.i("Canvas_caijian",cutwidth+"????"+cutheight+"cutImage.getWidth()"+cutImage.getWidth());
				
				if (!media.getBoolean("isSimple")) { // 非简单模式时叠加背景图

					Paint p = new Paint();
					p.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(bgBitmap, 0, 0, null);

				}
				// setColor resets alpha to 255, so the wash uses the last setAlpha(20), and the
				// second setColor makes the label text opaque.
				if (checkLowPixel()) { //低像素标识
					Paint p = new Paint();
					p.setAlpha(64);
				      p.setAntiAlias(true);
				      p.setColor(Color.RED);
				      p.setStyle(Paint.Style.FILL);
				      p.setAlpha(20);
				      canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), p);
				      p.setTextSize(20);
				      p.setColor(Color.RED);
				      canvas.drawText("像素低", canvas.getWidth()/5,  canvas.getHeight()/5+10, p); 
				}
				// Its pixels are already on target, so the crop can be freed.
				if (cutImage != null && !cutImage.isRecycled()) {
					cutImage.recycle(); // 释放图片占用的内存
				}
		}  catch (Exception e) {
		}
		if (complateImage != null && complateImage.isRecycled()) {
			complateImage.recycle(); // 释放图片占用的内存
		}
		// target is handed over and the static reference cleared, so the next call starts on a
		// fresh canvas.
		complateImage = target;
		target = null;// 释放
		System.gc();
	}
	double  photoZoomNum;
	/**
	 * Reuses the current media offsets and zoom. The previous photoBitmap is not recycled here.
	 */
	public void replaceBitmap(Bitmap bitmap) {
		photoBitmap = bitmap;
		complatePic();
		
	}
	
	/**
	 * Flags only user photos: 1 + zoom/10 > 1.4 means zoom above 4, so zoom 5 is flagged and zoom
	 * 4 is not; a missing key prints the trace and returns false.
	 */
	private boolean checkLowPixel() {
		boolean isLow = false;
		try {
			if( !media.getBoolean("defaultState") &&(1 + media.getDouble("zoom")/10 >1.4)){
				isLow = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isLow;
	}
	/**
	 * Replaces photoBitmap with a rotated copy. complatePic must run again before complateImage
	 * reflects it. Rotation 0 does nothing.
	 */
	public void rotation(int rotation) {
		if(rotation!=0){
			int widthx = photoBitmap.getWidth();
			int heightx =  photoBitmap.getHeight();
			Matrix matrix =  new Matrix();
			matrix.setRotate(rotation); //逆时针 或者顺时针旋转
			// For angles that are not a multiple of 90 the result is larger than the source, to
			// hold the rotated corners.
			Bitmap newtarget = Bitmap.createBitmap(  photoBitmap, 0, 0, widthx, heightx,matrix, true);
			if (newtarget.equals(photoBitmap)) { // 返回的仍是原图时不能回收
				photoBitmap = newtarget;
			}else{
				photoBitmap.recycle();
				photoBitmap = newtarget;
			} 
		}
		
	}
	/**
	 * Each bitmap is checked for null and for being recycled already, so a second call does
	 * nothing; drawing any of them afterwards throws.
	 */
	public void recycle(){
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle(); // 释放图片占用的内存
		}
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle(); // 释放图片占用的内存
		}
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle(); // 释放图片占用的内存
		}
		if (complateImage != null && !complateImage.isRecycled()) {
			complateImage.recycle(); // 释放图片占用的内存
		}
	}
}
