/*
 * Checks PlayLayout, the grid of play windows in AcLive, after LiveRig opens the activity with a
 * device address and password. Tests read its package-visible state directly: windows and their
 * players, iPlayFlowState, reconnectTime and the contentViews pages. They drive it through
 * reconnects, page sizes, taps and pinches. tearDown takes the activity through pause, stop and
 * destroy, then idles briefly.
 */
package com.ObbeVio.entity;

import static com.ObbeVio.Host.idle;
import static com.ObbeVio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObbeVio.AcLive;
import com.ObbeVio.LiveRig;
import com.Player.Core.PlayerCore;
import com.SelvaRen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayLayoutTest {
	ActivityController<AcLive> live;
	PlayLayout play;

	void open(String address, String password) {
		live = LiveRig.open(address, password);
		play = (PlayLayout) live.get().findViewById(R.id.play_layout);
	}

	@After
	public void tearDown() {
		live.pause().stop().destroy();
		idle(50);
	}

	/**
	 * Child 3 of a window's view holds the status text.
	 */
	String state(int i) {
		return ((TextView) play.canvas[i].getView().getChildAt(3)).getText().toString();
	}

	@Test
	public void aFailedWindowIsRetriedAfterSixSecondsButAStoppedOneIsNot() {
		open("127.0.0.14", "1234");
		String failed = play.getContext().getString(R.string.connect_fail_s);
		assertTrue(waitFor(() -> failed.equals(state(0)) && failed.equals(state(1))));
		assertEquals(PlayLayout.CONNECTTING_FAIL, play.iPlayFlowState[0]);
		// A retry is seen by identity: the retried window gets a new PlayerCore.
		PlayerCore first = play.canvas[0].player, second = play.canvas[1].player;
		play.canvas[1].Reconnect();
		play.stop(1);
		// Backdating by 6.5 s puts both windows past the six-second delay without real waiting.
		// Window 1 must still keep its player, since it was stopped after its Reconnect.
		play.reconnectTime[0] = play.reconnectTime[1] = System.currentTimeMillis() - 6500;
		assertTrue(waitFor(() -> play.canvas[0].player != first));
		assertSame(second, play.canvas[1].player);
	}

	@Test
	public void aRefusedPasswordEndsTheRetries() {
		open("127.0.0.11", "bad");
		assertTrue(waitFor(() -> play.iPlayFlowState[0] == -102));
		PlayerCore first = play.canvas[0].player;
		// A time of 0 makes a retry long due, so the same player 1.5 s later shows that the -102
		// state is not retried.
		play.reconnectTime[0] = 0;
		idle(1500);
		assertSame(first, play.canvas[0].player);
	}

	@Test
	public void windowsFillAGridOfTheirPage() {
		open("127.0.0.11", "1234");
		int w = play.playWidth, h = play.playHight;
		assertTrue(w > 0 && h > 0);
		// Four to a page is a 2x2 grid: window 3 sits at (w/2, h/2), and the point (3w/4, 3h/4)
		// falls in it.
		assertEquals(w / 2, play.canvas[3].getLeft());
		assertEquals(h / 2, play.canvas[3].getTop());
		assertEquals(w / 2, play.canvas[3].getWidth());
		assertEquals(3, play.getCanvasIndex(w * 3 / 4, h * 3 / 4));
		play.setOnePageNum(1);
		assertEquals(4, play.contentViews.length);
		assertEquals(0, play.canvas[2].getLeft());
		assertEquals(w, play.canvas[2].getWidth());
		assertEquals(h, play.canvas[2].getHeight());
		play.setCurrentItem(2);
		assertTrue(waitFor(() -> play.canvas[2].isPlayed() && play.canvas[0].isPlayed()));
		play.playCurrentPage();
		assertTrue(!play.canvas[2].isPlayed() && play.canvas[0].isPlayed());
		// Nine to a page is a 3x3 grid on one page, so window 1 starts at w/3 and window 3 opens
		// row two at h/3. At 16, window 5 is row 1, column 1, at w/4.
		play.setOnePageNum(9);
		assertEquals(9, play.canvas.length);
		assertEquals(1, play.contentViews.length);
		assertEquals(w / 3, play.canvas[1].getLeft());
		assertEquals(h / 3, play.canvas[3].getTop());
		play.setOnePageNum(16);
		assertEquals(w / 4, play.canvas[5].getLeft());
	}

	void tap(int i) {
		play.canvas[i].getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void aDoubleTapNeedsTwoQuickTapsOnTheSelectedWindow() {
		open("127.0.0.11", "1234");
		// The first quick pair does not count because window 1 was not selected when it began, and
		// taps 300 ms apart are too slow. The fifth tap, right after the fourth, is the double
		// tap; it sets one window a page, hence four pages.
		tap(1);
		tap(1);
		assertEquals(1, play.contentViews.length);
		idle(300);
		tap(1);
		idle(300);
		tap(1);
		assertEquals(1, play.contentViews.length);
		tap(1);
		assertEquals(4, play.contentViews.length);
	}

	static MotionEvent touch(int action, float spread) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = 60 - spread;
		c[1].x = 60 + spread;
		c[0].y = c[1].y = 60;
		return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aPinchZoomsThePictureUntilItIsBackToNormalSize() {
		open("127.0.0.11", "1234");
		assertTrue(waitFor(() -> play.canvas[0].imgVideo.getDrawable() != null));
		ImageView v = play.canvas[0].imgVideo;
		android.view.View window = play.canvas[0].getView();
		int pointer2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int pointer2Up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// The fingers go from 40 to 80 px apart, so the zoom is twice the fitted scale. The second
		// pinch, from 80 to 30 px, shrinks it below normal size and FIT_XY returns.
		window.dispatchTouchEvent(touch(pointer2, 20));
		window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40));
		window.dispatchTouchEvent(touch(pointer2Up, 40));
		assertEquals(ImageView.ScaleType.MATRIX, v.getScaleType());
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		float zoomed = m[0];
		window.dispatchTouchEvent(touch(pointer2, 40));
		window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15));
		window.dispatchTouchEvent(touch(pointer2Up, 15));
		assertEquals(ImageView.ScaleType.FIT_XY, v.getScaleType());
		float fitted = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / (float) v.getDrawable().getIntrinsicWidth();
		assertEquals(2 * fitted, zoomed, 0.01f);
	}
}
