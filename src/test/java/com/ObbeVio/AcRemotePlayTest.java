/*
 * Robolectric tests of AcRemotePlay, the playback of one device channel's recordings. Each test
 * adds a one-channel device to the app's client in save mode 1, loads the node list into the app
 * and opens channel 1 by its device id. The private player field is read through reflection, and
 * its state and current time are polled: 2 while playing, 6 when paused, 4 once stopped. Clips and
 * snapshots land under Config's user video and image directories, which setUp empties; tearDown
 * destroys the activity unless a test has already done so.
 */
package com.ObbeVio;

import static com.ObbeVio.Host.delete;
import static com.ObbeVio.Host.idle;
import static com.ObbeVio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObbeVio.entity.Config;
import com.ObbeVio.utils.CommonData;
import com.ObbeVio.view.WheelView;
import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Core.SimDevices;
import com.SelvaRen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AcRemotePlayTest {
	private ActivityController<AcRemotePlay> controller;
	/** The local-mode device tree the stand-in keeps. */
	private final File tree = new File(System.getProperty("java.io.tmpdir"), "playbacktest-list.xml");

	@Before
	public void setUp() {
		Host.setUp();
		SimDevices.reset();
		// Deleting the tree file keeps devices added by earlier tests out of this one.
		tree.delete();
		// The directories are set up for the user name playbacktest, and the deletes below empty
		// them so media counts start from zero.
		Config.InitUserDir("playbacktest", "", "");
		delete(new File(Config.UserImageDir));
		delete(new File(Config.UserVideoDir));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	/** Opens the playback of channel 1 of the device with that serial, as the live view does. */
	private AcRemotePlay open(String serial, String password) {
		AppMain app = (AppMain) RuntimeEnvironment.getApplication();
		PlayerClient client = app.playerclient;
		// Save mode 1 with the tree file as the save path keeps the device list in that local
		// file.
		client.SetSaveMode(1);
		client.SetSaveDirName(tree.getPath());
		client.LoginEx();
		// The device has one channel, so the list holds the device node followed by a single
		// channel node.
		client.UMEye_AddP2pCloudDev(null, "DVR", serial, "admin", password, 1, 1);
		CommonData.GetDataFromServer(client, app);
		// Node 0 is the device and node 1 its only channel, whose device id the page is opened
		// with.
		String channel = app.getNodeList().get(1).getDeviceId();
		controller = Robolectric.buildActivity(AcRemotePlay.class,
				new Intent(app, AcRemotePlay.class).putExtra("currentId", channel)).setup();
		return controller.get();
	}

	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the result is an exact minute. The month
		// parameter is 1-based while Calendar's is 0-based: at(2025, 6, 15, 0, 0) sets Calendar
		// month 5, June.
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}

	private static boolean playsWithin(PlayerCore player, long from, long to) {
		long t = player.GetCurrentTime_Int();
		// State 2 means playing; the time window is half-open, from inclusive and to exclusive.
		return player.PlayCoreGetCameraPlayerState() == 2 && t >= from && t < to;
	}

	private static int count(String dir, String ext) {
		File[] files = new File(dir).listFiles();
		int n = 0;
		// listFiles gives null for a missing directory, and the loop then counts zero.
		for (int i = 0; files != null && i < files.length; i++) {
			n += files[i].getName().endsWith(ext) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void playsTodayPausesTakesMediaPicksAnotherDayAndPlaysFromTheDraggedTime() throws Exception {
		// The camera records 00:00-06:00 and 18:30-19:00 every day.
		final AcRemotePlay ac = open("umcam0002", "cam888");
		final PlayerCore player = ReflectionHelpers.getField(ac, "player");
		final ImageView video = (ImageView) ac.findViewById(R.id.imgLive);
		Calendar now = Calendar.getInstance();
		// Midnight today; adding 6 * 3600000 ms gives the 06:00 end of the first recording block.
		final long today = at(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 0, 0);
		assertTrue("today's recordings play", waitFor(() -> playsWithin(player, today, today + 6 * 3600000L)
				&& video.getDrawable() != null));

		ac.findViewById(R.id.btn_play).performClick();
		// The first click pauses (state 6) and the second resumes (state 2).
		assertEquals(6, player.PlayCoreGetCameraPlayerState());
		ac.findViewById(R.id.btn_play).performClick();
		assertEquals(2, player.PlayCoreGetCameraPlayerState());

		ac.findViewById(R.id.btn_voice).performClick();
		assertFalse(player.GetIsVoicePause());
		ac.findViewById(R.id.btn_record).performClick();
		// Two clicks start and then stop a clip, leaving one .mp4 in the device's CH1 folder.
		ac.findViewById(R.id.btn_record).performClick();
		assertEquals(1, count(Config.UserVideoDir + "DVR/CH1/", ".mp4"));
		ac.findViewById(R.id.btn_snap).performClick();
		// The snapshot file appears asynchronously, so its count is polled.
		assertTrue(waitFor(() -> count(Config.UserImageDir + "DVR/CH1/", ".jpeg") == 1));

		ac.findViewById(R.id.time_pick).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2025 - 2015);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(6 - 1);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(15 - 1);
		// The year wheel counts from 2015 and the month and day wheels from 1, so these indexes
		// pick 2025-06-15.
		picker.findViewById(R.id.btn_sure).performClick();
		assertEquals("2025-06-15", ((TextView) ac.findViewById(R.id.time_pick)).getText().toString());
		assertTrue("the picked day plays", waitFor(() -> playsWithin(player, at(2025, 6, 15, 0, 0), at(2025, 6, 15, 6, 0))));

		// 10:00 lies between the day's recordings: playback goes on from 18:30.
		View bar = ac.findViewById(R.id.seekbar);
		// On a 24-hour bar, 10/24 of the width is 10:00; for example, a 480-pixel bar gives x =
		// 200.
		float x = bar.getWidth() * 10 / 24f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Down and up at the same point make a tap at that time.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
		assertTrue("plays from the dragged time", waitFor(() -> playsWithin(player, at(2025, 6, 15, 18, 30), at(2025, 6, 15, 19, 0))));

		// The camera holds no recordings from before 2020-03-01.
		ac.findViewById(R.id.time_pick).performClick();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2019 - 2015);
		// Only the year wheel changes, so the picked day is 2019-06-15, before the camera's first
		// recording, and the search fails with search_f.
		picker.findViewById(R.id.btn_sure).performClick();
		assertTrue(waitFor(() -> ac.getString(R.string.search_f).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void leavingDuringASearchClosesTheProgressBoxAndPlaysNothing() throws Exception {
		final AcRemotePlay ac = open("umcam0002", "cam888");
		final PlayerCore player = ReflectionHelpers.getField(ac, "player");
		assertTrue(waitFor(() -> player.PlayCoreGetCameraPlayerState() == 2));
		ac.findViewById(R.id.time_pick).performClick();
		// Confirming the picker starts a search, and the progress dialog it shows becomes the
		// latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		ac.finish();
		// The activity is torn down here and the controller cleared, so tearDown does not destroy
		// it a second time.
		controller.pause().stop().destroy();
		controller = null;
		// Gives the pending search a second to finish after the page is gone.
		idle(1000);
		assertFalse(progress.isShowing());
		// State 4 is stopped: the search answer arriving after the page closed does not start
		// playback again.
		assertEquals(4, player.PlayCoreGetCameraPlayerState());// stopped, not played again
	}

	@Test
	public void anUnreachableDeviceGivesTheSearchFailedMessage() throws Exception {
		// With this device the first search fails: the failure toast appears and the progress
		// dialog is no longer showing.
		final AcRemotePlay ac = open("um4ch0004", "1234");
		assertTrue(waitFor(() -> ac.getString(R.string.search_f).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
