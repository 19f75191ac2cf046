/*
 * Lets the user pick photos from the device's image folders, showing one folder at a time in a
 * grid, and passes the choice on. onCreate reads the template, specifcation and select_one extras,
 * loads the folder list once through ImageUtil and shows the first folder. Tapping the folder
 * label opens a dialog that switches the grid to another folder through showFolder. The grid
 * adapter shares the photos list with this activity and keeps the selection, which done() reads to
 * either return one path or open a design screen.
 */
package com.talvatec.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatec.app.activity.base.BaseActionBarActivity;
import com.talvatec.app.albumselect.MyAdapter;
import com.talvatec.app.pojo.Specification;
import com.talvatec.app.pojo.Template;
import com.talvatec.app.print.FileTraversal;
import com.talvatec.app.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker over the device's gallery, one folder at a time. With select_one "ok" it returns
 * one photo as the result extra imagePath; otherwise it picks up to the template's needspic
 * photos and starts the new design (twflag 0, template, specifcation, imagepath) on the screen of
 * the template's goods.
 */
public class AlbumSelectActivityNew extends BaseActionBarActivity {

	private Template template;
	private Specification specifcation;
	private boolean selectOne;
	private List<FileTraversal> folders;
	private MyAdapter mAdapter;
	/**
	 * File names of the folder on show. The same list object is handed to MyAdapter, so showFolder
	 * refills it in place instead of replacing it.
	 */
	private List<String> photos = new ArrayList<String>();
	private TextView dirView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_select);
		Bundle bundle = getIntent().getExtras();
		template = (Template) bundle.getSerializable("template");
		specifcation = (Specification) bundle.getSerializable("specifcation");
		// Any select_one value other than "ok", including none, gives multi-pick mode, where
		// template must be non-null because its needspic is read.
		selectOne = "ok".equals(bundle.getString("select_one"));
		setTitle(selectOne ? "选择照片" : "选择照片(" + template.getNeedspic() + "张)");
		setRightText("确定");
		setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		dirView = (TextView) findViewById(R.id.album_select_dir);
		dirView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseFolder();
			}
		});
		folders = new ImageUtil(this, this).LocalImgFileList();
		// The last argument is 1 in select-one mode, otherwise needspic, the same count the title
		// shows.
		mAdapter = new MyAdapter(this, photos, R.layout.grid_item, "",
				selectOne ? 1 : template.getNeedspic());
		((GridView) findViewById(R.id.album_select_grid)).setAdapter(mAdapter);
		if (folders.isEmpty()) {
			dirView.setText("没有照片");
		} else {
			showFolder(folders.get(0));
		}
	}

	/** Shows the photos of one folder; photos chosen in other folders stay chosen. */
	private void showFolder(FileTraversal folder) {
		List<String> names = new ArrayList<String>();
		for (String path : folder.filecontent) {
			names.add(new File(path).getName());
		}
		// The folder path is taken from the first file's parent, so all files of one FileTraversal
		// are treated as sitting in one folder. The adapter gets this path and the bare names
		// separately.
		mAdapter.setmDirPath(new File(folder.filecontent.get(0)).getParent());
		// The list is cleared and refilled, not reassigned, because the adapter holds a reference
		// to it.
		photos.clear();
		photos.addAll(names);
		mAdapter.notifyDataSetChanged();
		dirView.setText(folder.filename + " (" + names.size() + ")");
	}

	private void chooseFolder() {
		String[] names = new String[folders.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = folders.get(i).filename + " (" + folders.get(i).filecontent.size() + ")";
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showFolder(folders.get(which));
			}
		}).show();
	}

	private void done() {
		List<String> selected = mAdapter.getmSelectedImage();
		if (selected.isEmpty()) {
			Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
			return;
		}
		if (selectOne) {
			Intent data = new Intent();
			data.putExtra("imagePath", selected.get(0));
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		Intent intent = new Intent();
		String goodsname = template.getGoodsname();
		// Screen choice: the goods names 台历 and 跨年台历 go to GoodsCalendarDIYActivity, 挂历 goes to
		// GoodsCalendaryDIYActivity, and any other template goes to the H preview when portrait or
		// GoodsDIYPreviewActivity otherwise.
		if ("台历".equals(goodsname) || "跨年台历".equals(goodsname)) {
			intent.setClass(this, GoodsCalendarDIYActivity.class);
		} else if ("挂历".equals(goodsname)) {
			intent.setClass(this, GoodsCalendaryDIYActivity.class);
		} else if (template.isPortrait()) {
			intent.setClass(this, GoodsDIYPreviewActivityH.class);
		} else {
			intent.setClass(this, GoodsDIYPreviewActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("twflag", 0);
		bundle.putSerializable("template", template);
		bundle.putSerializable("specifcation", specifcation);
		// Copied into an ArrayList because putStringArrayList takes that type.
		bundle.putStringArrayList("imagepath", new ArrayList<String>(selected));
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing here removes the picker from the back stack, so Back from the design screen
		// skips it.
		finish();
	}
}
