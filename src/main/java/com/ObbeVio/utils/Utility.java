package com.ObbeVio.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.Player.Source.TLoginParam;

import java.io.File;

public class Utility {
	public static boolean isZh(Context context) {
		return false;
	}

	public static TLoginParam initeLogin(Context context) {
		return new TLoginParam();
	}

	/** A folder name made of the three parts. */
	public static String ToFileName(String devId, String ip, String port) {
		return devId + ip + port;
	}

	public static boolean isSDCardAvaible() {
		return false;
	}

	/** One thumbnail composed of up to count of the files, saved to desPath, which is left out. */
	public static Bitmap compoundBitmap(File[] files, String desPath, int count) {
		return null;
	}
}
