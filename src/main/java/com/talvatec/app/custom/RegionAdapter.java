/*
 * Spinner adapter over a list of Region entries, showing each name in a 15sp TextView and using
 * the position as the item id. Dropdown rows come from BaseAdapter's default getDropDownView,
 * which reuses getView. setRegoins swaps in a new list and notifies the spinner to redraw.
 */
package com.talvatec.app.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.talvatec.app.pojo.Region;

import java.util.List;

public class RegionAdapter extends BaseAdapter implements SpinnerAdapter {
	private List<Region> rs;
	private Context context;

	public RegionAdapter(List<Region> rs, Context context) {
		this.rs = rs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return rs.size();
	}

	@Override
	public Object getItem(int position) {
		return rs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever setRegoins installs a list with a
		// different order.
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new view is created only when none is passed in; the text is set on either.
		if (view == null) {
			TextView tv = new TextView(context);
			tv.setTextSize(15);
			view=tv;
		}
		((TextView) view).setText(rs.get(pos).getName());
		return view;
	}
	/**
	 * Keeps the passed list itself rather than a copy; notifyDataSetChanged makes the spinner
	 * rebind its views to it.
	 */
	public void setRegoins(List<Region> cities){
		rs=cities;
		notifyDataSetChanged();
	}
}
