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
		java.util.List<Bitmap> snaps = new java.util.ArrayList<Bitmap>();
		File des = new File(desPath);
		for (int i = 0; i < files.length && snaps.size() < count; i++) {
			if (files[i].equals(des)) {
				continue;
			}
			Bitmap snap = android.graphics.BitmapFactory.decodeFile(files[i].getPath());
			if (snap != null) {
				snaps.add(snap);
			}
		}
		if (snaps.size() == 0) {
			return null;
		}
		// The snapshots fill a grid of 320 x 240 cells row by row: 1, 2 x 2, 3 x 3...
		int cols = (int) Math.ceil(Math.sqrt(snaps.size()));
		int rows = (snaps.size() + cols - 1) / cols;
		int cellWidth = 320 / cols;
		int cellHeight = 240 / cols;
		Bitmap thumb = Bitmap.createBitmap(cellWidth * cols, cellHeight * rows, Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(thumb);
		for (int i = 0; i < snaps.size(); i++) {
			int left = (i % cols) * cellWidth;
			int top = (i / cols) * cellHeight;
			canvas.drawBitmap(snaps.get(i), null, new android.graphics.Rect(left, top, left + cellWidth, top + cellHeight), null);
		}
		try {
			java.io.FileOutputStream out = new java.io.FileOutputStream(des);
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return thumb;
	}
}
