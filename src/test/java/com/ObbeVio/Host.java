package com.ObbeVio;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the start and the tests alike: what a phone gives the app and Robolectric
 * does not by default; and the running of the main looper while the app's threads work.
 */
public class Host {
	public static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Runs the main looper until the condition holds, at most 30 s; false if it never did. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() >= end)
				return false;
			idle(50);
		}
		return true;
	}

	/** Lets the app's threads work for ms, then runs what the main looper has due by then. */
	public static void idle(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
