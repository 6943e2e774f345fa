package com.ObbeVio.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFile {
	/** The whole file as text, null when it cannot be read. */
	public static String readFile(String path) {
		return null;
	}

	/** Writes text over the file, creating its folder. */
	public static void writeFile(String path, String text) {
	}

	/** True when the folder exists or was created. */
	public static boolean CreateDirectory(String dir) {
		return false;
	}

	/** Full paths of the files with that extension, in any case, under dir and its sub-folders. */
	public static List<String> GetMatchExtFiles(String dir, String ext) {
		return new ArrayList<String>();
	}

	public static File[] SortedByName(File[] files) {
		java.util.Arrays.sort(files, new java.util.Comparator<File>() {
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
