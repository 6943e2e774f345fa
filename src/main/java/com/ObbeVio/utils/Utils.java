package com.ObbeVio.utils;

import android.content.Context;

import com.Player.Source.TAlarmSetInfor;

public class Utils {
	/** The host's address, empty when it cannot be resolved. */
	public static String getIP(String host) {
		return "";
	}

	/** This phone's identity towards the server. */
	public static String getImsi(Context context) {
		return "";
	}

	/** Whether the device pushes its alarms to this phone. */
	public static boolean showIfNotify(Context context, TAlarmSetInfor info) {
		String imsi = getImsi(context);
		for (String phone : info.sPushPhones) {
			if (phone.equals(imsi)) {
				return true;
			}
		}
		return false;
	}
}
