/*
 * Grid adapter for picking images from one folder. Each item is a file name, shown from mDirPath +
 * "/" + name, and tapping the image toggles that full path in mSelectedImage. At most needspic
 * paths can be selected. convert first resets each reused cell to the placeholder and the
 * unselected mark, then restores the selected mark and dark filter when the path is already
 * chosen. This stops recycled cells from showing another item's state.
 */
package com.talvatec.app.albumselect;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talvatec.app.activity.R;

import java.util.LinkedList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String>
{

	private String mDirPath;
	private int needspic;
	private Context context;
	/**
	 * Stores full paths rather than names, so the same file name in two folders stays distinct
	 * after setmDirPath.
	 */
	public List<String> mSelectedImage = new LinkedList<String>();

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,String dirPath,int needspic)
	{
		super(context, mDatas, itemLayoutId);
		this.context=context;
		mDirPath = dirPath;
		this.needspic=needspic;
	}

	public String getmDirPath() {
		return mDirPath;
	}

	public void setmDirPath(String mDirPath) {
		this.mDirPath = mDirPath;
	}

	public List<String> getmSelectedImage() {
		return mSelectedImage;
	}

	public void setmSelectedImage(List<String> mSelectedImage) {
		this.mSelectedImage = mSelectedImage;
	}

	@Override
	public void convert(final ViewHolder helper, final String item)
	{
		Log.i("path", item);

		// Reset first because the holder may belong to a recycled cell that was showing a selected
		// image.
		helper.setImageResource(R.id.id_item_image,
				R.drawable.pictures_no);
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v)
			{
				   if(mSelectedImage.contains(mDirPath+"/"+item)){
					   mSelectedImage.remove(mDirPath+"/"+item);
					   mSelect.setImageResource(R.drawable.picture_unselected);
					   mImageView.setColorFilter(null);
				   }else if(mSelectedImage.size()!=needspic){
					   mSelectedImage.add(mDirPath+"/"+item);
					   mSelect.setImageResource(R.drawable.pictures_selected);
					   mImageView.setColorFilter(Color.parseColor("#77000000"));
				   }


			}
		});
		
		if (mSelectedImage.contains(mDirPath+"/"+item))
		{
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}
}
