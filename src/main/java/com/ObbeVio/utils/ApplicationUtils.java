package com.ObbeVio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApplicationUtils {
	/** Whether the network was up at the last check. */
	public static boolean netOK = false;

	/** True when a network connection is up; also kept in netOK. */
	public static boolean netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		netOK = info != null && info.isConnected();
		return netOK;
	}
}
