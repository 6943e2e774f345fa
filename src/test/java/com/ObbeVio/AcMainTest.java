/*
 * Robolectric tests of AcMain, the main screen with a SlidingMenu. They switch pages through the
 * menu entries, swipe the menu open and shut, toggle the alarm options and check that PushService
 * obeys them, and confirm logout and back through the app's dialog. The helpers treat the fragment
 * in main_layout as the current page and a shown logout button as an open menu. Killed-process
 * records are cleared before each test because the back test expects a kill and the logout test
 * expects none.
 */
package com.ObbeVio;

import static com.ObbeVio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ObbeVio.fragment.FgListManagerNew;
import com.ObbeVio.fragment.FgLocalPhoto;
import com.ObbeVio.fragment.FgLocalVideo;
import com.ObbeVio.fragment.FgSetting;
import com.ObbeVio.slidingmenu.lib.SlidingMenu;
import com.SelvaRen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AcMainTest {
	@Before
	public void setUp() {
		Host.setUp();
		ShadowProcess.clearKilledProcesses();
	}

	private static AcMain start() {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		// Idles the main looper so work posted during setup, such as the first fragment
		// transaction, has run before the test inspects the screen.
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static Fragment page(AcMain main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_layout);
	}

	private static boolean menuShown(AcMain main) {
		// isShown is true only when the button and all its ancestors are visible, so it follows
		// whether the menu is open.
		return main.findViewById(R.id.btn_logout).isShown();
	}

	/** Opens the menu with the current page's menu button and picks entry id. */
	private static void pick(AcMain main, int id) {
		// Each page fragment has its own menu button, so it is looked up inside the current page's
		// view rather than the activity's.
		page(main).getView().findViewById(R.id.menu_btn).performClick();
		assertTrue(menuShown(main));
		main.findViewById(id).performClick();
		// Idling lets the fragment transaction commit before page() reads the container.
		ShadowLooper.idleMainLooper();
	}

	private static Dialog confirm(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		return dialog;
	}

	@Test
	public void eachMenuEntryShowsItsPageAndClosesTheMenu() {
		AcMain main = start();
		assertTrue(page(main) instanceof FgListManagerNew);
		assertFalse(menuShown(main));
		// ids and pages pair up by index. The last pick returns to the device list, so the loop
		// ends on the page it started from.
		int[] ids = {R.id.title4, R.id.title2, R.id.title3, R.id.title1};
		Class<?>[] pages = {FgSetting.class, FgLocalVideo.class, FgLocalPhoto.class, FgListManagerNew.class};
		for (int i = 0; i < ids.length; i++) {
			pick(main, ids[i]);
			assertEquals(pages[i], page(main).getClass());
			assertFalse(menuShown(main));
			// Only the device list keeps the screen on.
			assertEquals(i == 3, (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		}
	}

	private static void swipe(SlidingMenu sm, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All events share down time t and y = 200, with five moves 10 ms apart at even steps. For
		// example, from 0.05w to 0.6w the third move lands at 0.05w + 0.55w * 3 / 5 = 0.38w.
		sm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 5; i++)
			sm.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 200, 0));
		sm.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void swipeOpensTheMenuFromTheEdgeOnlyUnlessFullScreen() {
		AcMain main = start();
		SlidingMenu sm = main.getSlidingMenu();
		int width = sm.getWidth();
		// The edge margin is 30% of the width, the menu 70%.
		swipe(sm, width * 0.5f, width * 0.95f);
		assertFalse(menuShown(main));
		swipe(sm, width * 0.05f, width * 0.6f);
		assertTrue(menuShown(main));
		// A tap on the content beside the open menu closes it, a short swipe falls back.
		swipe(sm, width * 0.9f, width * 0.9f);
		assertFalse(menuShown(main));
		// Moving only 15% of the width from the edge is too short, and the menu falls back shut.
		swipe(sm, width * 0.05f, width * 0.2f);
		assertFalse(menuShown(main));
		// In full-screen touch mode a swipe may start anywhere, so the same mid-screen swipe that
		// failed above now opens the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		swipe(sm, width * 0.5f, width * 0.95f);
		assertTrue(menuShown(main));
	}

	@Test
	public void alarmOptionsPersistAndRuleThePushService() {
		AcMain main = start();
		pick(main, R.id.title4);
		CheckBox push = (CheckBox) main.findViewById(R.id.push_on_off);
		CheckBox voice = (CheckBox) main.findViewById(R.id.btn_voice);
		// Both options are on for a fresh install.
		assertTrue(push.isChecked() && voice.isChecked());
		push.performClick();
		voice.performClick();

		// A new AcMain reads the options again, so unchecked boxes here show that the earlier
		// clicks were saved.
		main = start();
		pick(main, R.id.title4);
		push = (CheckBox) main.findViewById(R.id.push_on_off);
		voice = (CheckBox) main.findViewById(R.id.btn_voice);
		assertFalse(push.isChecked() || voice.isChecked());

		PushService service = Robolectric.buildService(PushService.class).create().get();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// With both options off, nothing is posted and the alarm sound does not play.
		service.vibrateAndSound("dev", "alarm", null);
		assertEquals(0, shadowOf(nm).size());
		assertFalse(service.mediaPlayerAlarm.isPlaying());

		// Notifications back on, sound still off.
		push.performClick();
		// With notifications back on, one notification is posted, but the sound option, still off,
		// keeps the player silent.
		service.vibrateAndSound("dev", "alarm", null);
		assertEquals(1, shadowOf(nm).size());
		assertFalse(service.mediaPlayerAlarm.isPlaying());
	}

	@Test
	public void logoutAsksThenReturnsToLoginWithoutAutoLogin() throws Exception {
		final AcMain main = start();
		page(main).getView().findViewById(R.id.menu_btn).performClick();
		main.findViewById(R.id.btn_logout).performClick();
		Dialog dialog = confirm(main.getString(R.string.Logout));
		dialog.findViewById(R.id.negativeButton).performClick();
		// Cancel closes the dialog and leaves the main screen running.
		assertFalse(dialog.isShowing() || main.isFinishing());

		main.findViewById(R.id.btn_logout).performClick();
		confirm(main.getString(R.string.Logout)).findViewById(R.id.positiveButton).performClick();
		waitFor(() -> main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AcLogin.class.getName(), next.getComponent().getClassName());
		// The Logout extra tells AcLogin not to log in again automatically.
		assertTrue(next.getBooleanExtra("Logout", false));
		// Logout only returns to the login screen; unlike back, it does not kill the process.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backAsksThenEndsTheApp() throws Exception {
		final AcMain main = start();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm(main.getString(R.string.exit_monitor)).findViewById(R.id.positiveButton).performClick();
		// Confirming exit kills the process, so the test waits for the kill record.
		waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(main.isFinishing());
		// Exiting starts no other screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
