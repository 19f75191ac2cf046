/*
 * Lazily builds one shared Gson that serializes only fields marked @Expose; getInstance is
 * synchronized so concurrent first calls still create a single instance.
 */
package com.talvatec.app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

	private static GsonUtils instance;

	private Gson exposeGson;

	private GsonUtils() {
		exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
	}

	public static synchronized GsonUtils getInstance() {
		if (instance == null) {
			instance = new GsonUtils();
		}
		return instance;
	}

	/**
	 * JSON of o with only its @Expose fields.
	 */
	public String getGsonbyExpose(Object o) {
		return exposeGson.toJson(o);
	}
}
