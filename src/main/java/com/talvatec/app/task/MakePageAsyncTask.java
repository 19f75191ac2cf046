/*
 * Builds preview bitmaps for a batch of pages, choosing between two paths for each page. A page
 * that ImageUtil.checkPagePre accepts is only counted. Any other page has its image loaded through
 * FrescoUtil, and its preview is made when the load finishes, with calendar pages using a separate
 * maker. Both paths increment the shared mOverSize counter and report to the optional listener, so
 * setTaskFinishLisener must be called before the task runs.
 */
package com.talvatec.app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.talvatec.app.javaBean.Page;
import com.talvatec.app.util.FrescoUtil;
import com.talvatec.app.util.ImageUtil;

public class MakePageAsyncTask extends AsyncTask<Page, Integer, Boolean>{
	
	private int mSize;
	private int mOverSize;
	private int mWorkid;
	private boolean isCalendary;
	private TaskFinishLisener<Bitmap> mLisener;
	
	public MakePageAsyncTask(int workid,boolean isCalendary){
		this.mWorkid=workid;
		this.isCalendary=isCalendary;
	}
	
	public void setTaskFinishLisener(TaskFinishLisener<Bitmap> lisener){
		mLisener=lisener;
	}
	
	@Override
	protected Boolean doInBackground(final Page... pages) {
		// The batch size lets the accepted-page branch tell when the whole batch has completed.
		mSize=pages.length;
		Log.e("123", "mSize    "+mSize);
		
		for(final Page page:pages){
			
			//有准备图片的直接算
			if(ImageUtil.checkPagePre(page, mWorkid)){
				mOverSize++;
				Log.e("123", "mOverSize    "+mOverSize);
				// An accepted page reports with a null bitmap and -1 for id and count, and only
				// when it is the last page of the batch to complete; the load path reports every
				// page with its own bitmap.
				if(mLisener!=null && mOverSize==mSize){
					mLisener.onFinish(null, -1, -1);
				}
				
				continue;
			}
			
			FrescoUtil.LoadFinishLisener lisener=new FrescoUtil.LoadFinishLisener(){
				@Override
				public void onLoadFinish() {
					Bitmap bitmap=null;
					if(isCalendary){
						bitmap=ImageUtil.makeCalendaryPagePre(page, mWorkid);
					}else{
						bitmap=ImageUtil.makePagePre(page, mWorkid);
					}
					
					mOverSize++;
					Log.e("123", "mOverSize    "+mOverSize);
					if(mLisener!=null){
						mLisener.onFinish(bitmap, page.getId(), mOverSize);
					}
				}
			};
			FrescoUtil.loadPageImage(page, lisener);
		}
		
		// Returns true once every page has been counted or has had its load requested; previews
		// for loaded pages reach the listener through onLoadFinish.
		return true;
	}

}
