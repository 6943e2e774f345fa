package com.ObbeVio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int settings kept in one preferences file, shared by the settings page and PushService.
 */
public class SharedPrefsUtil {
	private static final String NAME = "settings";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** The stored value, or defValue when nothing is stored under key. */
	public static int getValue(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}
}
