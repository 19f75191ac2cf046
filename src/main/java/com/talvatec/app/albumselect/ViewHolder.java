package com.talvatec.app.albumselect;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvatec.app.print.select.ImageLoader;

/**
 * Holds one row of a CommonAdapter and caches the row's child views by id. It is kept as the row
 * view's tag, so a recycled row reuses it.
 */
public class ViewHolder
{
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId)
	{
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * Returns the holder of convertView, or inflates layoutId into a new row if convertView is
	 * null.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position)
	{
		if (convertView == null)
		{
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView()
	{
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId)
	{
		View view = mViews.get(viewId);
		if (view == null)
		{
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public ViewHolder setImageResource(int viewId, int resId)
	{
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	/**
	 * Loads the local image file at localPath into the ImageView in the background.
	 */
	public ViewHolder setImageByUrl(int viewId, String localPath)
	{
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(localPath,
				(ImageView) getView(viewId));
		return this;
	}
}
