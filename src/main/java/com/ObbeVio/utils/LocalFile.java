package com.ObbeVio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LocalFile {
	/** The whole file as text, null when it cannot be read. */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile())
			return null;
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length)
				read += in.read(data, read, data.length - read);
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes text over the file, creating its folder. */
	public static void writeFile(String path, String text) {
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** True when the folder exists or was created. */
	public static boolean CreateDirectory(String dir) {
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}

	/** Full paths of the files with that extension, in any case, under dir and its sub-folders. */
	public static List<String> GetMatchExtFiles(String dir, String ext) {
		List<String> result = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files == null)
			return result;
		for (File f : files) {
			if (f.isDirectory())
				result.addAll(GetMatchExtFiles(f.getPath(), ext));
			else if (f.getName().toLowerCase().endsWith("." + ext.toLowerCase()))
				result.add(f.getPath());
		}
		return result;
	}

	public static File[] SortedByName(File[] files) {
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getName().compareTo(f2.getName());
			}
		});
		return files;
	}

	/** Deletes the thumbnails of a deleted DVR. */
	public static void deleteDeviceFiles(String dir, int nodeId) {
		File folder = new File(dir + nodeId);
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		folder.delete();
	}
}
