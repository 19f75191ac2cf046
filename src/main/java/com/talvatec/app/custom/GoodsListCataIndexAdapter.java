/*
 * List adapter for goods categories, where each row shows the category image loaded by ImageLoader
 * from the server path plus item.getImage(). Tapping the image opens one of two screens. A
 * category with bd_id 1 stores 0 under "count" in SPUtils and opens ImageSelectActivity with
 * cataid, cataname, catagoods and goodsname. Any other bd_id opens TemplateListShowActivity with
 * cataid, cataname and goodsname. Every extra is passed as a String.
 */
package com.talvatec.app.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvatec.app.activity.R;
import com.talvatec.app.activity.TemplateListShowActivity;
import com.talvatec.app.pojo.GoodsCata;
import com.talvatec.app.print.select.ImageSelectActivity;
import com.talvatec.app.util.SPUtils;

import java.util.List;

public class GoodsListCataIndexAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GoodsCata> catas;
	private Context context;

	/**
	 * Sets none of the fields; only the (Context, List) constructor supplies the list and inflater
	 * that the other methods use.
	 */
	public GoodsListCataIndexAdapter(Handler handler) {
		super();
	}

	public GoodsListCataIndexAdapter(Context context,
			List<GoodsCata> catas) {
		super();
		this.context = context;
		this.catas = catas;
		inflater = LayoutInflater.from(context);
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
		return catas.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row gets a fresh
		// holder and listener.
		convertView = inflater.inflate(R.layout.good_list_cata_index_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) convertView.findViewById(R.id.index_cata_image);
		convertView.setTag(holder);

		final GoodsCata  item = catas.get(position);
		// Copied into the holder so the click listener can read them after getView returns.
		holder.id = item.getId();
		holder.bd_id = item.getBd_id();
		holder.goodsid=item.getGoodsid();
		String imageUrl="http://www.shop.example/"+item.getImage();
		Log.i("sjky_info_log",imageUrl);
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4; images are cached in memory and
		// on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(imageUrl,
				holder.image, options);
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("holder.image",holder.image+"..."+item.getBd_id());

				// bd_id 1 takes the free-design path; every other value goes to the template list.
				if(item.getBd_id()==1){  //自由设计指示
					Intent intent=new Intent();
					intent.setClass(context, ImageSelectActivity.class);
					// Written before startActivity, so the value is already 0 when the selection
					// screen opens.
					SPUtils.put(context, "count", 0);
					Bundle bundle=new Bundle();
					// Numeric ids become strings through + "", for example id 12 becomes "12".
					bundle.putString("cataid", holder.id+"");
					bundle.putString("cataname", item.getName());
					bundle.putString("catagoods",holder.goodsid+"");
					bundle.putString("goodsname",item.getGoodsName());
					intent.putExtras(bundle);
					Log.i("res",holder.goodsid+"==="+item.getName()+holder.id);
					context.startActivity(intent);

				}else{
					Intent intent=new Intent();
					intent.setClass(context, TemplateListShowActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("cataid", holder.id+"");
					bundle.putString("cataname", item.getName());
					bundle.putString("goodsname", item.getGoodsName());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}

			}
		});
		return convertView;
	}
	private final class ViewHolder{
		public ImageView image;
		public long id;
		/**
		 * Private, but the enclosing adapter can still read it because ViewHolder is a nested
		 * class.
		 */
		private int bd_id;
		private long goodsid;
		public TextView name;
	}
}
