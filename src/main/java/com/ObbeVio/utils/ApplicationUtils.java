package com.ObbeVio.utils;

import android.content.Context;

public class ApplicationUtils {
	/** Whether the network was up at the last check. */
	public static boolean netOK = false;

	public static boolean netState(Context context) {
		return netOK;
	}
}
