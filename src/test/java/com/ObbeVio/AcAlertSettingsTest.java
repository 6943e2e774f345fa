/*
 * Robolectric tests of the AcAlertSettings page for a four-channel cloud device. setUp resets
 * SimDevices, registers and logs in an account, adds the device and hands the client to AppMain,
 * so each test can open the page with that device's node id. The tests work the push toggle, the
 * save button and the sensitivity picker. They read the results back through the same PlayerClient
 * or a new PlayerCore, and they reopen the page to check what was stored.
 */
package com.ObbeVio;

import static com.ObbeVio.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ObbeVio.utils.CommonData;
import com.ObbeVio.utils.Utils;
import com.ObbeVio.view.WheelView;
import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Core.SimDevices;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.SelvaRen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The alert settings of a DVR's channels, opened as AcMenu opens them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AcAlertSettingsTest {
	AppMain app;
	PlayerClient client;
	TFileListNode dvr;

	@Before
	public void setUp() {
		Host.setUp();
		SimDevices.reset();
		app = (AppMain) RuntimeEnvironment.getApplication();
		client = new PlayerClient();
		client.RegisterAccountByNoActive("", 3, "alice", "pw1", "alice@mail.example", "", "");
		client.InitParam("localhost", 8300, "alice", "pw1", Utils.getImsi(app), new TLoginParam());
		// The test stops here unless LoginEx returns a positive value; the device add below goes
		// through this logged-in client.
		assertTrue(client.LoginEx() > 0);
		// The device is added with 4 channels, which is why the spinner test expects exactly four
		// entries.
		client.UMEye_AddP2pCloudDev(null, "Garage", "um4ch0001", "admin", "1234", 4, 0);
		// Node 0 is the device itself, and its id is what the page is opened with; the sensitivity
		// test reads node 1 as the device's first channel.
		dvr = client.GetNodeList().get(0);
		app.setPlayerclient(client);
		// Loads the server's data into the app before any page opens, so the page can find the
		// node named by currentId.
		CommonData.GetDataFromServer(client, app);
	}

	/** Opens the page as AcMenu does and waits for the first channel's settings. */
	AcAlertSettings open() throws Exception {
		// currentId carries the device node's id, the same extra AcMenu passes.
		Intent intent = new Intent(app, AcAlertSettings.class).putExtra("currentId", dvr.dwNodeId);
		final AcAlertSettings ac = Robolectric.buildActivity(AcAlertSettings.class, intent).setup().get();
		// Loaded once the push toggle is bound and the sensitivity is shown or its row hidden.
		assertTrue(waitFor(() -> ac.toggleNotify != null
				&& (((TextView) ac.findViewById(R.id.tv_sensor)).length() > 0
				|| ac.findViewById(R.id.rl_sensor_level).getVisibility() == View.GONE)));
		// Under Robolectric the spinner reports its first selection twice, so a second query
		// runs: let it finish before the test goes on.
		long end = System.currentTimeMillis() + 500;
		// The condition only turns true once the 500 ms are up, so waitFor's result is ignored and
		// this is just a bounded wait.
		waitFor(() -> System.currentTimeMillis() > end);
		return ac;
	}

	boolean toasted(int resId) {
		// Only the latest toast is compared, so a test that checks two saves in a row must reset
		// ShadowToast between them.
		return app.getString(resId).equals(ShadowToast.getTextOfLatestToast());
	}

	String[] phones() {
		// Reads the device's alarm settings straight from the server; sPushPhones is the list of
		// phone ids that pushes go to.
		return client.CameraGetAlarmSet(dvr.sDevId).sPushPhones;
	}

	@Test
	public void spinnerListsChannelsAndPushIsSwitchedOnAndOff() throws Exception {
		AcAlertSettings ac = open();
		Spinner sp = (Spinner) ac.findViewById(R.id.sp_channel);
		// One spinner entry per channel of the device added in setUp.
		assertEquals(4, sp.getCount());
		assertEquals(app.getString(R.string.Channel2) + "CH1", sp.getItemAtPosition(0));
		assertEquals("Garage", ((TextView) ac.findViewById(R.id.tv_name)).getText().toString());
		ToggleButton toggle = ac.toggleNotify;
		assertFalse(toggle.isChecked());

		toggle.setChecked(true);
		ac.findViewById(R.id.save_btn).performClick();
		assertTrue(waitFor(() -> toasted(R.string.modify_dev_s)));
		// Switching push on stores exactly one phone id, the one Utils.getImsi gives for this app.
		assertArrayEquals(new String[] { Utils.getImsi(app) }, phones());

		// Without this reset, the first save's success toast would satisfy the next waitFor at
		// once.
		ShadowToast.reset();
		toggle.setChecked(false);
		ac.findViewById(R.id.save_btn).performClick();
		assertTrue(waitFor(() -> toasted(R.string.modify_dev_s)));
		assertEquals(0, phones().length);
		// A freshly opened page reads the stored state again, so the unchecked toggle here comes
		// from the server and not from this page's view.
		assertFalse(open().toggleNotify.isChecked());
	}

	@Test
	public void failedPushSaveTurnsTheToggleBack() throws Exception {
		AcAlertSettings ac = open();
		// With the node deleted the save cannot succeed, which drives the failure path.
		client.DeleteDevNode(dvr);// gone before the save reaches the server
		ac.toggleNotify.setChecked(true);
		ac.findViewById(R.id.save_btn).performClick();
		assertTrue(waitFor(() -> toasted(R.string.modify_dev_f)));
		// After the failure toast the page puts the toggle back to its previous, unchecked state.
		assertFalse(ac.toggleNotify.isChecked());
	}

	@Test
	public void sensitivityShowsStoredLevelAndPickerSavesANewOne() throws Exception {
		AcAlertSettings ac = open();
		TextView level = (TextView) ac.findViewById(R.id.tv_sensor);
		// The device starts out with stored level 3.
		assertEquals("3", level.getText().toString());
		assertEquals(View.VISIBLE, ac.findViewById(R.id.rl_sensor_level).getVisibility());

		ac.findViewById(R.id.rl_sensor_level).performClick();
		assertTrue(ac.ppd.isShowing());
		((WheelView) ac.ppd.view.findViewById(R.id.ptz)).setCurrentItem(4);
		// Index 4 on the wheel shows as level 5, so the wheel's first item (index 0) is level 1.
		// The level is only written to the device when save is pressed below.
		ac.ppd.view.findViewById(R.id.btn_sure).performClick();
		assertEquals("5", level.getText().toString());
		ac.findViewById(R.id.save_btn).performClick();
		final TAlarmMotionDetect stored = new TAlarmMotionDetect();
		final String ch1 = client.GetNodeList().get(1).sDevId;
		assertTrue(waitFor(() -> new PlayerCore(app).CameraGetAlarmMotion(ch1, stored) == 0
				&& stored.iLevel == 5));
		// Reopening the page shows 5, so the new level was stored on the device and not only shown
		// in the view.
		assertEquals("5", ((TextView) open().findViewById(R.id.tv_sensor)).getText().toString());
	}
}
