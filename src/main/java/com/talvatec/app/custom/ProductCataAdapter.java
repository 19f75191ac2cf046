/*
 * Fills product_cata_item rows for a list of ProductCata, each row with a name, an introduction
 * and an image fetched through the universal image loader. Child views are found once per inflated
 * row and kept in a ViewHolder tag, so recycled rows skip findViewById.
 */
package com.talvatec.app.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvatec.app.activity.R;
import com.talvatec.app.pojo.ProductCata;

import java.util.List;

/**
 * Product list: image, name and introduction of each product. Item ids are the product ids.
 */
public class ProductCataAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ProductCata> catas;
	/**
	 * Built once per adapter and shared by all rows: memory and disk caching, and RGB_565 bitmaps
	 * at two bytes per pixel.
	 */
	private DisplayImageOptions options;

	public ProductCataAdapter(Context context, List<ProductCata> catas) {
		super();
		this.catas = catas;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return catas.size();
	}

	@Override
	public Object getItem(int position) {
		return catas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the product id, not the position.
		return catas.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_cata_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.product_cata_image);
			holder.name = (TextView) convertView.findViewById(R.id.product_cata_name);
			holder.introduction = (TextView) convertView.findViewById(R.id.product_cata_introduction);
			convertView.setTag(holder);
		} else {
			// A recycled row was inflated by the branch above, so its tag is that branch's holder.
			holder = (ViewHolder) convertView.getTag();
		}
		ProductCata item = catas.get(position);
		// Every field is rewritten because a recycled row still shows the product it held before.
		holder.name.setText(item.getName());
		holder.introduction.setText(item.getIntroduction());
		// getImage() is a path relative to the site root.
		ImageLoader.getInstance().displayImage(
				"http://www.shop.example/" + item.getImage(), holder.image, options);
		return convertView;
	}

	/**
	 * Per-row cache of the three child views, stored as the row's tag.
	 */
	private final class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView introduction;
	}
}
