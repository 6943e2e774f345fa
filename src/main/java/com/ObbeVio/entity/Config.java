/*
 * Holds fixed storage locations, media file extensions and update settings, plus per-device
 * directories that stay empty until InitUserDir fills them.
 */
package com.ObbeVio.entity;

import android.annotation.SuppressLint;

import com.ObbeVio.utils.Utility;

@SuppressLint("SdCardPath")
public class Config {
	private static final String IMAGE_DIR = "/sdcard/GlobalView/Snap/";
	private static final String VIDEO_DIR = "/sdcard/GlobalView/Video/";
	private static final String THUMB_DIR = "/sdcard/GlobalView/thumb/";
	public static String UserImageDir = "";
	public static String ThumbDir = "";
	public static String UserVideoDir = "";
	public static final String IAMGE_EX = "jpeg";
	public static final String VIDEO_EX = "mp4";

	public static final String UPDATE_URL = "http://updates.example/liveupdate.aspx?p=YOUR_APP_ID";
	public static final String UPDATE_APK_PATH = "/sdcard/NewMEye/UpdateAPK/";
	public static final String UPDATE_APK_NAME = "update.apk";

	/**
	 * Call before using UserImageDir, UserVideoDir or ThumbDir. Each path is a base directory plus
	 * Utility.ToFileName of the three arguments and a trailing slash, so each device gets its own
	 * subfolder.
	 */
	public static void InitUserDir(String DevcieID, String IP, String Port) {
		UserImageDir = IMAGE_DIR + Utility.ToFileName(DevcieID, IP, Port) + "/";
		UserVideoDir = VIDEO_DIR + Utility.ToFileName(DevcieID, IP, Port) + "/";
		ThumbDir = THUMB_DIR + Utility.ToFileName(DevcieID, IP, Port) + "/";
	}
}
