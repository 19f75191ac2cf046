/*
 * Spinner adapter over a list of Delivery options. Both the closed spinner view and each dropdown
 * row are plain 15sp TextViews that show the option's name padded with four spaces on each side.
 * Item ids come from Delivery.getId() rather than the position.
 */
package com.talvatec.app.custom;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.talvatec.app.pojo.Delivery;

import java.util.List;

public class DeliverySpinnerAdapter extends BaseAdapter implements SpinnerAdapter{
	private List<Delivery> dls;
	private Context context;

	public DeliverySpinnerAdapter(List<Delivery> dls, Context context) {
		this.dls=dls;
		this.context=context;
	}

	

	@Override
	public int getCount() {
		return dls.size();
	}

	@Override
	public Object getItem(int position) {
		return dls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The spinner reports the Delivery's own id, so getSelectedItemId gives that id, not the
		// index.
		return dls.get(position).getId();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view=convertView;
		// A new view is created only when none is passed in; the text is set on either.
		if(view==null){
			try {
				view=new TextView(context);
				((TextView)view).setTextSize(15);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("error","scr:----->"+e.getMessage());
				view=convertView;
			}
		}
		((TextView)view).setText("    "+dls.get(pos).getName()+"    ");
		return view;
	}

	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {
		View view=convertView;
		if(view==null){
			try {
				view=new TextView(context);
				((TextView)view).setTextSize(15);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("error","scr:----->"+e.getMessage());
				view=convertView;
			}
		}
		((TextView)view).setText("    "+dls.get(pos).getName()+"    ");
		return view;
	}

}
