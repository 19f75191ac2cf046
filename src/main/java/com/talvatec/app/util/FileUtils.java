package com.talvatec.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copies the file srcPath to destPath, replacing destPath. When deleteSource is true the
	 * source is removed afterwards (a move).
	 */
	public static void copyFile(String srcPath, String destPath,
			boolean deleteSource) throws IOException {
		File src = new File(srcPath);
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(destPath);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
			} finally {
				out.close();
			}
		} finally {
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
	 * Renames (moves) the file or folder from to to.
	 */
	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}
}
