package com.talvatec.app.util;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileUtils {

	/**
	 * Copies the file srcPath to destPath, replacing destPath. When deleteSource is true the
	 * source is removed afterwards (a move).
	 */
	public static void copyFile(String srcPath, String destPath,
			boolean deleteSource) throws IOException {
		File src = new File(srcPath);
		Source in = Okio.source(src);
		BufferedSink sink = Okio.buffer(Okio.sink(new File(destPath)));
		try {
			sink.writeAll(in);
		} finally {
			sink.close();
			in.close();
		}
		if (deleteSource) {
			src.delete();
		}
	}

	/**
	 * Size of the file in bytes, 0 when it does not exist.
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * Deletes the files in the folder path; the folder itself stays.
	 */
	public static void deleteFiles(String path) {
		File[] files = new File(path).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * Renames (moves) the file or folder from to to.
	 */
	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}
}
