package com.ObbeVio.utils;

import android.content.Context;

public class SharedPrefsUtil {
	public static int getValue(Context context, String key, int defValue) {
		return defValue;
	}
}
