/*
 * Uploads a list of local images one at a time on a background thread and skips any image that
 * already has a server path. Each image is decoded, resized when it exceeds the screenW by screenH
 * box in either orientation, and recompressed as JPEG into an IMAGE folder in the cache. It is
 * then posted through OkHttpUtil, and a non-null response becomes the image's server path.
 * onPostExecute hands the same list to the finish listener.
 */
package com.talvatec.app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.talvatec.app.activity.base.AppContext;
import com.talvatec.app.javaBean.ImageInfo;
import com.talvatec.app.util.OkHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class UploadAsyncTask extends AsyncTask<String, Integer, List<ImageInfo>>{
	
	/**
	 * The box is 1200 wide by 1800 high in portrait, and options is the JPEG quality; these fields
	 * are static, so changing them affects every task and compressBmpToFile.
	 */
	public static int screenW=1200;
	public static int screenH=1800;
	public static int options=90;
	
	/**
	 * The 1-based position is published as progress before each image and advances only when an
	 * upload returns a result, so a skipped or failed image publishes the same number again.
	 */
	private int mPosition=1;
	
	private List<ImageInfo> mImageInfos;
	private FinishLisener mFinishLisener;
	
	
	public UploadAsyncTask(List<ImageInfo> infos){
		this.mImageInfos=infos;
	}
	
	public interface FinishLisener{
		void onFinish(List<ImageInfo> list);
	}
	
	@Override
	protected void onPostExecute(List<ImageInfo> result) {
		if(mFinishLisener!=null){
			mFinishLisener.onFinish(result);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected List<ImageInfo> doInBackground(String... params) {
		for(ImageInfo info:mImageInfos){
			
			// Cancellation is checked only between images, and under AsyncTask the null result
			// goes to onCancelled instead of onPostExecute.
			if(isCancelled()){
				return null;
			}
			
			publishProgress(mPosition);
			
			try {
				if(info.getServerPath()==null || info.getServerPath().length()==0){
					BitmapFactory.Options opt=new BitmapFactory.Options();
					// The first decode reads only the dimensions and allocates no pixels.
					opt.inJustDecodeBounds=true;
					Bitmap newBm=null;
					Bitmap ncBitmap=null;
					BitmapFactory.decodeFile(info.getLocalPath(), opt);//解析路径
					int picWidth=opt.outWidth;//取图片宽高值 
					int picHeight=opt.outHeight;
					Log.i("picWidth+picHeight", opt.outWidth+"..."+opt.outHeight);
					
					//图片无法解析时跳过这张，继续上传下一张
					if(picWidth == 0 || picHeight == 0){continue;}
					
					// An image that fits inside the box in either orientation is decoded at full
					// size; for example, both 1000x1500 and 1500x1000 qualify.
					if((picWidth < screenW && picHeight < screenH) || (picWidth < screenH && picHeight < screenW)){
						opt.inJustDecodeBounds=false;
						opt.inPreferredConfig=Bitmap.Config.RGB_565;
						opt.inPurgeable=true;
						opt.inInputShareable=true;
						newBm=BitmapFactory.decodeFile(info.getLocalPath(), opt);
					}else{
						int wbe;
						int hbe;
						if(picWidth < picHeight){
							// Each integer ratio divides a side by the box side it maps to; a
							// portrait 4000x6000 image gives wbe=3 and hbe=3.
							wbe=picWidth / screenW;
							hbe=picHeight / screenH;
						}else{
							wbe=picWidth / screenH;
							hbe=picHeight / screenW;
						}
						// The smaller ratio keeps both sampled sides at or above the box, and a
						// ratio of 0 or 1 becomes 1, meaning no subsampling.
						int be=wbe>=hbe?hbe:wbe;
						Log.i("be", be+"");
						if(be<2){
							be=1;
						}
						Log.i("be", "be:"  + be);
						opt.inSampleSize=be;
						opt.inJustDecodeBounds=false;
						opt.inPreferredConfig=Bitmap.Config.RGB_565;
						opt.inPurgeable=true;
						opt.inInputShareable=true;
						ncBitmap=BitmapFactory.decodeFile(info.getLocalPath(), opt);
						Log.i("newBm", ncBitmap.getRowBytes()*ncBitmap.getHeight()+"");
						float ncbmpw=ncBitmap.getWidth();
						float ncbmph=ncBitmap.getHeight();
						Log.i("ncBitmap", ncbmpw+"..."+ncbmph);
						Matrix matrix=new Matrix();
						float scaleWidth;
						if(picWidth < picHeight){
							// The larger of the two side ratios is used as the uniform scale, so
							// the result reaches the box on both sides; 1333x2000 gives max(0.9,
							// 0.9), which yields about 1200x1800, and a portrait 1300x1700 gives
							// max(0.92, 1.06), so it is enlarged to about 1376x1800.
							scaleWidth=screenW/ncbmpw>=screenH/ncbmph?screenW/ncbmpw:screenH/ncbmph;
						}else{
							scaleWidth=screenH/ncbmpw>=screenW/ncbmph?screenH/ncbmpw:screenW/ncbmph;
						}
						
						matrix.postScale(scaleWidth,scaleWidth);  
						Log.i("scaleHeight", scaleWidth+"");
						newBm=Bitmap.createBitmap(ncBitmap,0,0,ncBitmap.getWidth(),ncBitmap.getHeight(),matrix,true);
					}
					
					// Resized copies are named by the last path segment of the source, so sources
					// with the same file name in different folders write to one cache file.
					File imageDir=new File(getStringPath()+"/IMAGE");
					
					if(!imageDir.exists()){
						try{
							imageDir.mkdirs();
						}catch(Exception e){
						}
					}
					
					File file=new File(imageDir,subStr(info.getLocalPath()));
					
					if(!file.exists()){
						file.createNewFile();
					}
					
					// The JPEG file, not the bitmap, is what gets posted, so the bitmap is
					// recycled right after writing.
					compressBmpToFile(newBm, file);
					newBm.recycle();
					System.gc();

					String result = OkHttpUtil.postImage(file.getAbsolutePath());
					
					// A null response leaves the server path empty, so the check at the top of the
					// loop picks this image up again when the list is next uploaded.
					if(result!=null){
						mPosition+=1;
						info.setServerPath(result);
					}
				}
			} catch (Exception e) {
				// Any exception, whether from decoding, file access or upload, only skips the
				// current image, and the loop goes on.
				e.printStackTrace();
			}
				
		}
		// Returns the same list given to the constructor, with server paths filled in place.
		return mImageInfos;
	}
	
	public void setFinishLisener(FinishLisener lisener){
		mFinishLisener=lisener;
	}
	
	public String getStringPath(){
        return AppContext.getInstance().getApplicationContext().getCacheDir().getPath();
    }
    
    public String subStr(String str){
        // Returns the text after the last '/', or the whole string when there is none, because
        // lastIndexOf then gives -1 and the substring starts at 0.
        return str.substring(str.lastIndexOf("/")+1,str.length());
    }

    /**
     * Encodes the bitmap as JPEG at the static quality into memory, then writes the bytes to the
     * file and returns that file. A quality of 0 is replaced by 90 and stored back into the shared
     * field, and write errors are printed, not thrown.
     */
    public static File compressBmpToFile(Bitmap bmp,File file){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        options = options==0?90:options;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
	
}
