package com.talvatec.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the app's preference file GenericUtil.PREFERENCES_NAME. The stored
 * type follows the value's class.
 */
public class SPUtils {

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(GenericUtil.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Stores a String, Integer, Boolean, Float or Long under key; any other value is stored as its
	 * toString().
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	/**
	 * Returns the value stored under key, read with the type of defaultValue (String, Integer,
	 * Boolean, Float or Long), or defaultValue when nothing is stored. Returns null for other
	 * default types.
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = getSp(context);
		if (defaultValue instanceof String) {
			return sp.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		return null;
	}

	public static boolean contains(Context context, String key) {
		return getSp(context).contains(key);
	}
}
