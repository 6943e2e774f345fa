package com.ObbeVio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.Player.Source.TAlarmSetInfor;

import java.net.InetAddress;
import java.util.UUID;

public class Utils {
	/** The host's address, empty when it cannot be resolved. */
	public static String getIP(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * This phone's identity towards the server. Apps may not read the subscriber id, so an id made
	 * once per install is kept in the preferences.
	 */
	public static synchronized String getImsi(Context context) {
		SharedPreferences sp = context.getSharedPreferences("phone", Context.MODE_PRIVATE);
		String imsi = sp.getString("imsi", null);
		if (imsi == null) {
			imsi = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("imsi", imsi).commit();
		}
		return imsi;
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
