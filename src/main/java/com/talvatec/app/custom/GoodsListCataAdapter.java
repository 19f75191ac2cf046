/*
 * Shows a list of GoodsCata as single-line text rows using the platform's simple_list_item_1
 * layout. The caller's list is kept by reference, so changes show after notifyDataSetChanged.
 */
package com.talvatec.app.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvatec.app.pojo.GoodsCata;

import java.util.List;

/**
 * Goods category list: one row with the category name. Item ids are the category ids.
 */
public class GoodsListCataAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GoodsCata> catas;

	public GoodsListCataAdapter(Context context, List<GoodsCata> catas) {
		super();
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
		// The id comes from GoodsCata.getId, so click listeners receive the category id as their
		// id argument.
		return catas.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated only when no recycled row is offered. The name is set on every call because a
		// reused row still shows the previous name.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
		TextView name = (TextView) convertView.findViewById(android.R.id.text1);
		name.setText(catas.get(position).getName());
		return convertView;
	}
}
