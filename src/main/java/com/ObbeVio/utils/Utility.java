package com.ObbeVio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.Player.Source.TLoginParam;

import java.io.File;

public class Utility {
	/** True for a Chinese locale. */
	public static boolean isZh(Context context) {
		return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/** The login parameters, the same as PushService.initeLogin builds. */
	public static TLoginParam initeLogin(Context context) {
		TLoginParam tmpLoginParam = new TLoginParam();
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";
		tmpLoginParam.sClientOwner = StreamData.CustomName;
		tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
		tmpLoginParam.sClientLanguage = isZh(context) ? "SimpChinese" : "English";
		return tmpLoginParam;
	}

	/** A folder name made of the three parts, with the characters a file name cannot hold replaced. */
	public static String ToFileName(String devId, String ip, String port) {
		String name = devId + "_" + ip;
		if (port != null && port.length() > 0)
			name += "_" + port;
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** One thumbnail composed of up to count of the files, saved to desPath, which is left out. */
	public static Bitmap compoundBitmap(File[] files, String desPath, int count) {
		return null;
	}
}
