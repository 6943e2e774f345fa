/*
 * Tests AcLive's live view on a DVR opened by LiveRig: layout and selection, play and stop,
 * refresh, stream, audio and talk, PTZ, snapshots, recording, error text, and the menu and
 * playback buttons. Most tests wait for all four canvases to play, act through clicks or synthetic
 * touches on the PlayLayout, and poll the outcome with waitFor. tearDown takes the activity
 * through pause, stop and destroy, then idles briefly.
 */
package com.ObbeVio;

import static com.ObbeVio.Host.idle;
import static com.ObbeVio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObbeVio.entity.Config;
import com.ObbeVio.entity.PlayLayout;
import com.ObbeVio.entity.VideoCanvas;
import com.SelvaRen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	/**
	 * tearDown uses this, so every test must open the activity.
	 */
	ActivityController<AcLive> live;
	AcLive a;
	PlayLayout play;

	void open(String password) {
		live = LiveRig.open("127.0.0.11", password);
		a = live.get();
		play = (PlayLayout) a.findViewById(R.id.play_layout);
	}

	@After
	public void tearDown() {
		live.pause().stop().destroy();
		idle(50);
	}

	/**
	 * Child 3 of a canvas view holds its state or error text, hidden while video plays.
	 */
	static TextView stateText(VideoCanvas c) {
		return (TextView) c.getView().getChildAt(3);
	}

	/**
	 * A window counts as playing only when its state is 2, its state text is gone and its image
	 * view has a drawable.
	 */
	boolean playing(int i) {
		VideoCanvas c = play.canvas[i];
		return c.getState() == 2 && stateText(c).getVisibility() == View.GONE && c.imgVideo.getDrawable() != null;
	}

	boolean allPlaying() {
		for (int i = 0; i < 4; i++)
			if (!playing(i))
				return false;
		return true;
	}

	/**
	 * A down then an up at (5,5); two calls in a row are taken by the layout as a double tap.
	 */
	void tap(int i) {
		play.canvas[i].getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		play.canvas[i].getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * Switches the bottom pager to page n, lets it settle and returns the view with that id from
	 * the page.
	 */
	View page(int n, int id) {
		((ViewPager) a.findViewById(R.id.banner)).setCurrentItem(n);
		idle(10);
		return a.findViewById(id);
	}

	/**
	 * Which drawable resource the button's icon was made from.
	 */
	static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensFourWindowsThatPlay() {
		open("1234");
		assertEquals(1, play.contentViews.length);
		assertTrue(waitFor(this::allPlaying));
	}

	@Test
	public void tapSelectsAndDoubleTapShowsTheWindowAlone() {
		open("1234");
		// One tap selects window 2 without changing the layout.
		tap(2);
		assertEquals(2, play.index);
		// A double tap on the one-page layout shows each of the four windows alone on its own
		// page, and the pager sits on page 2.
		tap(2);
		tap(2);
		assertEquals(4, play.contentViews.length);
		assertEquals(2, play.getCurrentItem());
		// Waits so the next two taps are not joined with the earlier ones.
		idle(300);
		tap(2);
		tap(2);
		// A second double tap returns to the single page of four.
		assertEquals(1, play.contentViews.length);
	}

	@Test
	public void windowCountButtonsLayTheWindowsOut() {
		// A 16-channel DVR, so every window count has enough channels.
		live = LiveRig.open("127.0.0.15", "1234", 16);
		a = live.get();
		play = (PlayLayout) a.findViewById(R.id.play_layout);
		// With 16 channels, one window per page gives 16 pages, nine per page 2, sixteen per page
		// 1 and four per page 4.
		page(2, R.id.btnWndSelect1).performClick();
		assertEquals(16, play.contentViews.length);
		a.findViewById(R.id.btnWndSelect9).performClick();
		assertEquals(2, play.contentViews.length);
		a.findViewById(R.id.btnWndSelect16).performClick();
		assertEquals(1, play.contentViews.length);
		a.findViewById(R.id.btnWndSelect4).performClick();
		assertEquals(4, play.contentViews.length);
	}

	@Test
	public void playStopRefreshAndStreamActOnTheSelectedWindow() {
		open("1234");
		assertTrue(waitFor(this::allPlaying));
		tap(1);
		// Play toggles only the selected window: window 1 reaches state 4 and the button shows
		// play_sel, while windows 0 and 2 keep playing.
		a.findViewById(R.id.btn_play).performClick();
		assertTrue(waitFor(() -> play.canvas[1].getState() == 4 && image(a.findViewById(R.id.btn_play)) == R.drawable.play_sel));
		assertTrue(playing(0) && playing(2));
		a.findViewById(R.id.btn_play).performClick();
		assertTrue(waitFor(() -> playing(1)));
		page(0, R.id.refresh).performClick();
		// Refresh restarts the selected window's player, seen at once as player state 1 before it
		// plays again.
		assertEquals(1, play.canvas[1].player.PlayCoreGetCameraPlayerState());
		assertTrue(waitFor(this::allPlaying));
		a.findViewById(R.id.stream).performClick();
		// Only the selected window's stream changes, from 1 to 0 here; its icon turns to the SD
		// one once it plays again.
		assertEquals(0, play.canvas[1].stream);
		assertEquals(1, play.canvas[0].stream);
		assertTrue(waitFor(() -> playing(1) && image(a.findViewById(R.id.stream)) == R.drawable.btn_sd));
	}

	@Test
	public void audioAndTalkAreOnForTheSelectedWindowOnly() {
		open("1234");
		assertTrue(waitFor(this::allPlaying));
		tap(1);
		a.findViewById(R.id.btn_voice).performClick();
		page(0, R.id.intercom).performClick();
		tap(3);
		a.findViewById(R.id.btn_voice).performClick();
		page(0, R.id.intercom).performClick();
		// Turning audio or talk on in window 3 turns them off in window 1, so only the last
		// selected window has them.
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 3, play.canvas[i].IsAudio());
			assertEquals(i == 3, play.canvas[i].IsPPt());
		}
	}

	/**
	 * Reads a private int field of the canvas's player by reflection.
	 */
	static int ptz(VideoCanvas c, String field) throws Exception {
		// The stand-in shows the last PTZ command in its frame; its field is read here.
		Field f = c.player.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.getInt(c.player);
	}

	@Test
	public void ptzSendsItsCommandOnPressAndStopOnReleaseOrCancel() throws Exception {
		open("1234");
		assertTrue(waitFor(this::allPlaying));
		tap(2);
		View up = page(1, R.id.ptz_up);
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(AcLive.MD_UP, ptz(play.canvas[2], "ptzCommand"));
		// Direction presses send step 5 and zoom sends step 4, and only the selected window's
		// player gets the command.
		assertEquals(5, ptz(play.canvas[2], "ptzStep"));
		assertEquals(0, ptz(play.canvas[0], "ptzCommand"));
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// Release, and for zoom also cancel, set the command back to 0.
		assertEquals(0, ptz(play.canvas[2], "ptzCommand"));
		a.findViewById(R.id.ptz_add_zoom).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(AcLive.ACTION_ZOOMADD, ptz(play.canvas[2], "ptzCommand"));
		assertEquals(4, ptz(play.canvas[2], "ptzStep"));
		a.findViewById(R.id.ptz_add_zoom).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertEquals(0, ptz(play.canvas[2], "ptzCommand"));
	}

	/**
	 * Depth-first search for the first file whose name ends with ext; null for a missing or empty
	 * folder. The order among siblings is whatever listFiles gives.
	 */
	static File find(File dir, String ext) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				File found = f.isDirectory() ? find(f, ext) : f.getName().endsWith(ext) ? f : null;
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void snapshotAndRecordingLandUnderTheUserFolders() throws Exception {
		open("1234");
		assertTrue(waitFor(this::allPlaying));
		a.findViewById(R.id.btn_capture).performClick();
		assertTrue(waitFor(() -> find(new File(Config.UserImageDir), ".jpeg") != null));
		FileInputStream in = new FileInputStream(find(new File(Config.UserImageDir), ".jpeg"));
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals(0xff, in.read());
		assertEquals(0xd8, in.read());
		in.close();
		a.findViewById(R.id.btn_record).performClick();
		assertEquals(R.drawable.btn_recording, image(a.findViewById(R.id.btn_record)));
		// Records for about 1.5 s so the stopped MP4 has data.
		idle(1500);
		a.findViewById(R.id.btn_record).performClick();
		assertEquals(R.drawable.record_selector, image(a.findViewById(R.id.btn_record)));
		assertTrue(find(new File(Config.UserVideoDir), ".mp4").length() > 0);
	}

	@Test
	public void aWrongPasswordShowsTheCodesMessage() {
		open("bad");
		String message = a.getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
		// A wrong password makes canvas 0 show the message for the password-error code.
		assertTrue(waitFor(() -> message.equals(stateText(play.canvas[0]).getText().toString())));
	}

	@Test
	public void menuAndPlaybackOpenTheirScreens() {
		open("1234");
		a.findViewById(R.id.btn_menu).performClick();
		Intent menu = shadowOf(a).getNextStartedActivity();
		assertEquals(AcMenu.class.getName(), menu.getComponent().getClassName());
		assertEquals(LiveRig.dvrID, menu.getIntExtra("currentId", 0));
		tap(2);
		page(0, R.id.playback).performClick();
		Intent playback = shadowOf(a).getNextStartedActivity();
		assertEquals(AcRemotePlay.class.getName(), playback.getComponent().getClassName());
		// Playback opens for the selected window's device id, passed as a string extra.
		assertEquals(play.canvas[2].DevId, playback.getStringExtra("currentId"));
	}
}
