/*
 * Holds one mutable list, listfile, which the adapter's row buttons change in place and which
 * backToList hands on as it stands, so every edit made on screen is what the next screen receives.
 * onCreate must fill listfile from the intent before the adapter is set, since the adapter reads
 * it on each getCount and getView. Both the done button and the back key go through backToList,
 * which starts a new PrintTheList and finishes this activity instead of returning a result.
 */
package com.talvatec.app.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatec.app.activity.R;
import com.talvatec.app.print.select.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Edits the photo list of a print order (extra imageList): each photo's copies (+/-, at least
 * one) and its removal. 完成 or back returns to PrintTheList with the list as files.
 */
public class BianJiActivity extends Activity implements View.OnClickListener {
	private ListView bianji_listview;
	private Button bianji_ok;
	BianJiAdapter adapter;
	/**
	 * Shared by the adapter and backToList; the row buttons change both the ImageInfo objects in
	 * it and the list itself.
	 */
	ArrayList<ImageInfo> listfile = new ArrayList<ImageInfo>();

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can time the visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bianji);
		// Without extras, getExtras() returns null and this line throws, so callers must pass
		// imageList.
		listfile = (ArrayList<ImageInfo>) getIntent().getExtras().getSerializable("imageList");
		bianji_listview = (ListView) findViewById(R.id.bianji_listview);
		bianji_ok = (Button) findViewById(R.id.bianji_ok);
		adapter = new BianJiAdapter();
		bianji_listview.setAdapter(adapter);
		bianji_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bianji_ok:
			backToList();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount() == 0 reacts to the first press only, not to auto-repeat while the key
		// is held, so the list is sent on once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToList();
			// Returning true consumes the key so the default back handling does not also finish
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToList() {
		Intent intent = new Intent(this, PrintTheList.class);
		Bundle bundle = new Bundle();
		// "files" is the same key ImageSelectActivity uses when it opens PrintTheList, so both
		// screens hand over the list alike.
		bundle.putSerializable("files", listfile);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing removes this editor from the back stack, so back from PrintTheList does not
		// come here.
		finish();
	}

	/**
	 * One row a photo: thumbnail, copies with - and +, and 删除.
	 */
	public class BianJiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listfile.size();
		}

		@Override
		public Object getItem(int position) {
			return listfile.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as id because ImageInfo has no key of its own.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(BianJiActivity.this).inflate(R.layout.bianji_item, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.bianji_image);
				holder.num = (TextView) convertView.findViewById(R.id.bianji_num);
				holder.minus = (Button) convertView.findViewById(R.id.bianji_minus);
				holder.plus = (Button) convertView.findViewById(R.id.bianji_plus);
				holder.delete = (Button) convertView.findViewById(R.id.bianji_delete);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ImageInfo info = listfile.get(position);
			// The loader is app-wide; these arguments take effect only if this is the first
			// getInstance call.
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(info.getImagePath(), holder.imageView);
			holder.num.setText(info.getNum() + "");
			// Listeners are set again on each bind, so a recycled row's buttons act on the photo
			// now at this position, captured as info and position.
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies never drop below 1: at 1 a minus click does nothing, at 3 it gives 2.
					if (info.getNum() > 1) {
						info.setNum(info.getNum() - 1);
						notifyDataSetChanged();
					}
				}
			});
			holder.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					info.setNum(info.getNum() + 1);
					notifyDataSetChanged();
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time; notifyDataSetChanged makes
					// the list rebind, giving the rows after it their new positions, one lower.
					listfile.remove(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views in its tag so recycled rows skip findViewById.
		 */
		class Holder {
			ImageView imageView;
			TextView num;
			Button minus;
			Button plus;
			Button delete;
		}
	}
}
