package com.ObbeVio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;

import com.ObbeVio.PushService;
import com.Player.Source.TLoginParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Utility {
	/** True for a Chinese locale. */
	public static boolean isZh(Context context) {
		return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/** The login parameters, as PushService builds them for its own login. */
	public static TLoginParam initeLogin(Context context) {
		return PushService.initeLogin(context);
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
		List<Bitmap> snaps = new ArrayList<Bitmap>();
		File des = new File(desPath);
		for (int i = 0; i < files.length && snaps.size() < count; i++) {
			if (files[i].equals(des)) {
				continue;
			}
			try {
				FileInputStream in = new FileInputStream(files[i]);
				Bitmap snap = BitmapFactory.decodeStream(in);
				in.close();
				if (snap != null) {
					snaps.add(snap);
				}
			} catch (IOException e) {
				e.printStackTrace();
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
		Canvas canvas = new Canvas(thumb);
		for (int i = 0; i < snaps.size(); i++) {
			int left = (i % cols) * cellWidth;
			int top = (i / cols) * cellHeight;
			canvas.drawBitmap(snaps.get(i), null, new Rect(left, top, left + cellWidth, top + cellHeight), null);
		}
		try {
			FileOutputStream out = new FileOutputStream(des);
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return thumb;
	}
}
