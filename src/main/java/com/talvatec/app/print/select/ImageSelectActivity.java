/*
 * Keeps the chosen photos as ImageInfo entries in listfile, keyed by image path: tapping a grid
 * cell adds that path with one copy or removes it, and both the check marks and the count label
 * are derived from that list. initDate must run before initView, since the adapter and the first
 * count read the paths and the list it fills. On confirm, only paths not in uploaded go to
 * SubmitPhopoUtils.submitPhoto, so photos handed back from PrintTheList are not sent again, and
 * the whole list, copies included, goes on to PrintTheList.
 */
package com.talvatec.app.print.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatec.app.activity.R;
import com.talvatec.app.print.FileTraversal;
import com.talvatec.app.print.ImageInfo;
import com.talvatec.app.print.PrintTheList;
import com.talvatec.app.util.ImageUtil;
import com.talvatec.app.util.SPUtils;
import com.talvatec.app.util.SubmitPhopoUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the photos of a print order from the gallery. Opened from the home tab's print category
 * (cataid, cataname, catagoods, goodsname) or from PrintTheList to add photos (count: the chosen
 * list, state "back", getWHid). 确定 starts the uploads of the newly chosen photos and opens
 * PrintTheList with the list.
 */
public class ImageSelectActivity extends Activity implements View.OnClickListener {
	private GridView image_select_gridview;
	private TextView image_select_count;
	private Button image_select_ok;
	ImageSelectAdapter adapter;
	List<String> paths = new ArrayList<String>(); // every photo of the gallery
	ArrayList<ImageInfo> listfile = new ArrayList<ImageInfo>(); // the chosen photos
	List<String> uploaded = new ArrayList<String>(); // photos of the list handed in, already uploading
	String cataid;
	String cataname;
	/**
	 * Read from the extras and passed on unchanged to PrintTheList.
	 */
	String getWHid;

	@Override
	protected void onResume() {
		super.onResume();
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
		setContentView(R.layout.activity_image_select);
		initDate();
		initView();
	}

	private void initDate() {
		// With no extras, cataid, cataname and getWHid stay null and listfile starts empty, but
		// the gallery is still loaded below.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cataid = bundle.getString("cataid");
			cataname = bundle.getString("cataname");
			getWHid = bundle.getString("getWHid");
			// Putting the literal first means a missing state compares as false instead of
			// throwing.
			if ("back".equals(bundle.getString("state"))) {
				// The list from PrintTheList replaces the empty one, so copy counts set earlier
				// come back with it, and each of its paths is recorded as already uploading.
				listfile = (ArrayList<ImageInfo>) bundle.getSerializable("count");
				for (ImageInfo info : listfile) {
					uploaded.add(info.getImagePath());
				}
			} else {
				// PrintTheList prices and names the order by these
				SPUtils.put(this, "cataid", bundle.getString("catagoods"));
				SPUtils.put(this, "goodsname", bundle.getString("goodsname"));
			}
		}
		// Flattens each folder's paths into one list in folder order; if a path appears in two
		// folders, both cells share one check mark, since selection goes by path.
		for (FileTraversal folder : new ImageUtil(getApplicationContext(), this).LocalImgFileList()) {
			paths.addAll(folder.filecontent);
		}
	}

	private void initView() {
		image_select_gridview = (GridView) findViewById(R.id.image_select_gridview);
		image_select_count = (TextView) findViewById(R.id.image_select_count);
		image_select_ok = (Button) findViewById(R.id.image_select_ok);
		adapter = new ImageSelectAdapter();
		image_select_gridview.setAdapter(adapter);
		image_select_ok.setOnClickListener(this);
		image_select_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles by path: tapping a chosen photo at index 2 removes listfile[2], its copy
				// count included, and tapping it again re-adds it with num 1.
				int index = indexOf(paths.get(position));
				if (index >= 0) {
					listfile.remove(index);
				} else {
					ImageInfo info = new ImageInfo();
					info.setImagePath(paths.get(position));
					info.setNum(1);
					listfile.add(info);
				}
				adapter.notifyDataSetChanged();
				// Both the grid and the label are refreshed because both read listfile.
				showCount();
			}
		});
		// The starting count is the size of the handed-in list in "back" mode, else 0.
		showCount();
	}

	private void showCount() {
		image_select_count.setText("已选" + listfile.size() + "张");
	}

	/**
	 * Linear search by path that returns -1 when the path is not chosen; it runs once per cell
	 * bind, so its cost grows with the number of chosen photos.
	 */
	private int indexOf(String path) {
		for (int i = 0; i < listfile.size(); i++) {
			if (listfile.get(i).getImagePath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_select_ok:
			// An empty choice stays on this screen with a toast and starts no upload.
			if (listfile.size() <= 0) {
				Toast.makeText(getApplicationContext(), "请选择照片", Toast.LENGTH_SHORT).show();
				return;
			}
			for (ImageInfo info : listfile) {
				// uploaded is built once from the handed-in list, so a photo from it that is
				// deselected and chosen again is still not sent again.
				if (!uploaded.contains(info.getImagePath())) {
					SubmitPhopoUtils.submitPhoto(info.getImagePath());
				}
			}
			Intent intent = new Intent(this, PrintTheList.class);
			Bundle bundle = new Bundle();
			// Same key BianJiActivity uses, so PrintTheList reads the list the same way from
			// either screen.
			bundle.putSerializable("files", listfile);
			bundle.putString("cataid", cataid);
			bundle.putString("cataname", cataname);
			bundle.putString("getWHid", getWHid);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing drops the picker from the back stack; in "back" mode a new PrintTheList is
			// opened with the edited list.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The gallery's photos, each with a check mark when chosen.
	 */
	public class ImageSelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageSelectActivity.this).inflate(
						R.layout.image_select_item, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_select_image);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.image_select_check);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The first getInstance call anywhere fixes the thread count and order, so these
			// arguments matter only if this call comes first.
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(paths.get(position), holder.imageView);
			// The check state is worked out again on each bind, so a recycled cell never keeps the
			// mark of the photo it showed before.
			holder.checkBox.setChecked(indexOf(paths.get(position)) >= 0);
			return convertView;
		}

		class Holder {
			ImageView imageView;
			CheckBox checkBox;
		}
	}
}
