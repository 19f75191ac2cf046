package com.talvatec.app.db;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cached files.
 */
public class DataCleanManager {

	/**
	 * Deletes everything inside the app's cache folder (getCacheDir(), which holds temp/ shown in
	 * the settings screen). The folder itself stays.
	 */
	public static void cleanFilesCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
