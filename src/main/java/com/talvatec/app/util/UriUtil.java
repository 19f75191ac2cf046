package com.talvatec.app.util;

import android.net.Uri;

public class UriUtil {

	/**
	 * Server address of a template resource: resourceType SERVER_TYPE_BASE is under the site root,
	 * SERVER_TYPE_ORIGINAL under SERVER_URL_ORIGINAL, any other type under the big-image URL.
	 */
	public static Uri getUri(String fileName, int resourceType) {
		String base;
		if (resourceType == Constant.SERVER_TYPE_BASE) {
			base = Constant.SERVER_URL_BASE;
		} else if (resourceType == Constant.SERVER_TYPE_ORIGINAL) {
			base = Constant.SERVER_URL_ORIGINAL;
		} else {
			base = Constant.SERVER_URL_BIG;
		}
		return Uri.parse(base + fileName);
	}
}
