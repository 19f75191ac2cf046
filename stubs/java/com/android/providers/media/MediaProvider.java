/*
 * Stand-in for the device's media provider (authority "media", MediaStore): the gallery. It lists
 * the image files in the emulated external storage, as the device's media scanner would have
 * indexed them. A device has it; under Robolectric the run and the tests register it.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MediaProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		addImages(Environment.getExternalStorageDirectory(), cursor, columns);
		return cursor;
	}

	private static void addImages(File dir, MatrixCursor cursor, String[] columns) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files);
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				addImages(f, cursor, columns);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					if (MediaStore.Images.Media.DATA.equals(columns[i])) {
						row[i] = f.getAbsolutePath();
					} else if (MediaStore.Images.Media._ID.equals(columns[i])) {
						row[i] = cursor.getCount() + 1;
					} else if (MediaStore.Images.Media.DISPLAY_NAME.equals(columns[i])) {
						row[i] = f.getName();
					}
				}
				cursor.addRow(row);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/image";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
