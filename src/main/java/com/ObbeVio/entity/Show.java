/*
 * Short toasts. The resource id form resolves the string, then delegates to the text form.
 */
package com.ObbeVio.entity;

import android.content.Context;
import android.widget.Toast;

public class Show {
	public static void toast(Context context, int resId) {
		toast(context, context.getString(resId));
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
