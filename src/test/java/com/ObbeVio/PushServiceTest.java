/*
 * Runs PushService against the local server at localhost:8300 and SimDevices, as alice with one
 * four-channel DVR that has alarm push on. The DVR's local tree name differs from its server name.
 * Tests start the service, change things through SimDevices or a second client logged in as alice,
 * and poll notifications, broadcasts, the vibrator and the app's client. The service loops while
 * the static PushService.isrun is true, so tearDown clears it and sleeps over a second so the loop
 * ends before the next test.
 */
package com.ObbeVio;

import static com.ObbeVio.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.ObbeVio.entity.UserInfo;
import com.ObbeVio.utils.CommonData;
import com.ObbeVio.utils.SharedPrefsUtil;
import com.ObbeVio.utils.Utils;
import com.Player.Core.PlayerClient;
import com.Player.Core.SimDevices;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.SelvaRen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** PushService's polling loop against the stand-in server: alarms, list refresh, re-login. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	/**
	 * Saved-account file the service reads to log in again; deleted in setUp so a test has one
	 * only if saveAccount writes it.
	 */
	static final File CONFIG = new File("/data/data/com.SelvaRen/config.xml");
	AppMain app;
	PlayerClient client;
	TFileListNode dvr;
	PushService service;

	@Before
	public void setUp() {
		Host.setUp();
		SimDevices.reset();
		CONFIG.delete();
		app = (AppMain) RuntimeEnvironment.getApplication();
		client = login("pw1");
		client.RegisterAccountByNoActive("", 3, "alice", "pw1", "alice@mail.example", "", "");
		// The account is registered through the same client that then logs in, so alice exists
		// before any login.
		assertTrue(client.LoginEx() > 0);
		client.UMEye_AddP2pCloudDev(null, "Garage", "um4ch0001", "admin", "1234", 4, 0);
		dvr = client.GetNodeList().get(0);
		// Alarm push for the DVR is set for the phone's IMSI, the same id every client here logs
		// in with.
		client.CameraSetAlarmPush(dvr.sDevId, Utils.getImsi(app), true);
		app.setPlayerclient(client);
		// The local tree names the DVR otherwise than the alarm does.
		CommonData.GetDataFromServer(client, app);
		// The notice must use this local name, not the DVR's server name Garage.
		app.getNodeList().get(0).node.sNodeName = "Front door";
	}

	@After
	public void tearDown() throws Exception {
		PushService.isrun = false;
		Thread.sleep(1100);// lets the polling thread see it
	}

	/**
	 * A new client for alice at the local server, not yet logged in; callers log in themselves.
	 */
	PlayerClient login(String password) {
		PlayerClient c = new PlayerClient();
		c.InitParam("localhost", 8300, "alice", password, Utils.getImsi(app), new TLoginParam());
		return c;
	}

	void start() {
		// create then startCommand with flags 0 and start id 1, as the system would start it.
		service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
	}

	List<Notification> notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	boolean broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	long vibrated() {
		// Total vibration time Robolectric recorded; one alarm notice is expected to give 1000 ms.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void alarmGivesNoticeNamedAfterLocalDeviceWithVibrationAndSound() throws Exception {
		start();
		SimDevices.raiseAlarm("um4ch0001", "Motion on CH2");
		assertTrue(waitFor(() -> notices().size() == 1));
		// The notice text is the local name, a colon, then the alarm text.
		assertEquals("Front door:Motion on CH2", text(notices().get(0)));
		assertEquals(1000, vibrated());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayerAlarm).getState());
	}

	@Test
	public void settingsTurnOffSoundOrTheWholeNotice() throws Exception {
		// ckvoice set to 1 leaves the alarm sound prepared but not started, while notice and
		// vibration remain.
		SharedPrefsUtil.putValue(app, "ckvoice", 1);
		start();
		SimDevices.raiseAlarm("um4ch0001", "Motion");
		assertTrue(waitFor(() -> notices().size() == 1));
		assertEquals(1000, vibrated());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(service.mediaPlayerAlarm).getState());

		// ckwurao set to 1 also drops the notice and vibration; the service still sends
		// MY_BROADCAST, which marks the alarm as handled.
		SharedPrefsUtil.putValue(app, "ckwurao", 1);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).reset();
		shadowOf(app).clearBroadcastIntents();
		SimDevices.raiseAlarm("um4ch0001", "Motion again");
		assertTrue(waitFor(() -> broadcast("android.intent.action.MY_BROADCAST")));
		// Runs what the main looper holds, so a late notice would appear before the count is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(0, notices().size());
		assertEquals(0, vibrated());
	}

	@Test
	public void deviceDeletedElsewhereRefreshesTheList() throws Exception {
		start();
		PlayerClient other = login("pw1");
		assertTrue(other.LoginEx() > 0);
		// A delete from another session must reach this app: the service refreshes, broadcasts
		// MY_RECEIVER, and the app's list ends up empty.
		assertTrue(other.DeleteDevNode(dvr) > 0);
		assertTrue(waitFor(() -> broadcast("android.intent.action.MY_RECEIVER")));
		assertEquals(0, app.getNodeList().size());
	}

	@Test
	public void passwordChangedElsewhereLeavesReloginNotice() throws Exception {
		start();
		PlayerClient other = login("pw1");
		assertTrue(other.LoginEx() > 0);
		// After the password changes on the server, the service stops its loop, posts the re-login
		// notice and leaves the client logged out.
		assertTrue(other.ModifyUserPwd("alice", "pw1", "pw2") > 0);
		assertTrue(waitFor(() -> !PushService.isrun));
		assertEquals(1, notices().size());
		assertEquals(app.getString(R.string.re_login_error), text(notices().get(0)));
		assertTrue(waitFor(() -> !client.IsLogin()));
	}

	@Test
	public void lostLocalLoginIsRenewedWithoutASavedAccountAndTheLostClientReleased() throws Exception {
		// A local login saves no config.xml; the account in use is kept.
		app.setUserInfo(new UserInfo("localhost", "local", "", "", 8300, true));
		// An array so the anonymous subclass can set it.
		boolean[] released = { false };
		PlayerClient lost = new PlayerClient() {
			@Override
			public void RealseClient() {
				released[0] = true;
			}
		};
		app.setPlayerclient(lost);
		start();
		// The service swaps the client that is not logged in for a new logged-in one and releases
		// the old one.
		assertTrue(waitFor(() -> app.getPlayerclient() != lost && app.getPlayerclient().IsLogin()));
		assertTrue(released[0]);
	}

	/**
	 * Writes config.xml as JSON with the local server, port 8300 and the given user and password.
	 */
	void saveAccount(String user, String password) throws Exception {
		CONFIG.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(CONFIG);
		out.write(("{\"address\":\"localhost\",\"port\":8300,\"userName\":\"" + user
				+ "\",\"password\":\"" + password + "\",\"imsi\":\"\"}").getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void lostLoginIsRenewedFromTheSavedAccountOrNoticed() throws Exception {
		// Right account: logged in again, with the tree reloaded.
		saveAccount("alice", "pw1");
		// Releasing the client makes the service find the login lost and log in again from
		// config.xml.
		client.RealseClient();
		start();
		assertTrue(waitFor(() -> app.getPlayerclient() != client && app.getPlayerclient().IsLogin()));
		assertTrue(PushService.isrun);
		assertEquals(0, notices().size());
		PushService.isrun = false;
		// Stops this run and waits it out before the failing cases start the service again.
		Thread.sleep(1100);

		// Wrong password (102) and unknown user (101) both give the re-login notice.
		for (String[] account : new String[][] { { "alice", "old" }, { "bob", "pw1" } }) {
			saveAccount(account[0], account[1]);
			app.getPlayerclient().RealseClient();
			start();
			// The account name is the failure message, telling which case failed.
			assertTrue(account[0], waitFor(() -> !PushService.isrun));
			assertEquals(1, notices().size());
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			// Lets the stopped loop end before the next round.
			Thread.sleep(1100);
		}
	}
}
