/*
 * Opens the live view on one DVR reached directly at the given address and port 34567. It resets
 * SimDevices and the user folders, then logs the app's player client in with its tree saved to a
 * JSON file in the temp folder. After adding the DVR, it copies the DVR's channels into
 * AcLive.childList and starts AcLive with the DVR id. The controller is returned so tests can
 * pause and destroy the activity.
 */
package com.ObbeVio;

import android.content.Intent;

import com.ObbeVio.entity.Config;
import com.ObbeVio.utils.ApplicationUtils;
import com.ObbeVio.utils.CommonData;
import com.Player.Core.PlayerClient;
import com.Player.Core.SimDevices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** A stand-in DVR (four channels unless told), logged in locally, its channels opened in the live view as the device list does. */
public class LiveRig {
	/**
	 * Id of the DVR added by the last open call; tests compare intent extras against it.
	 */
	public static int dvrID;

	public static ActivityController<AcLive> open(String address, String password) {
		return open(address, password, 4);
	}

	public static ActivityController<AcLive> open(String address, String password, int channels) {
		Host.setUp();
		SimDevices.reset();
		File tree = new File(System.getProperty("java.io.tmpdir"), "live-tree.json");
		tree.delete();
		Host.delete(new File("/sdcard/GlobalView"));
		ApplicationUtils.netOK = true;
		Config.InitUserDir("live", "", "");
		PlayerClient client = ((AppMain) RuntimeEnvironment.getApplication()).getPlayerclient();
		client.SetSaveMode(1);
		client.SetSaveDirName(tree.getPath());
		client.LoginEx();
		dvrID = client.UMEye_AddDirectDev(null, "DVR", 2060, address, 34567, "admin", password, channels, 1);
		AppMain app = (AppMain) RuntimeEnvironment.getApplication();
		CommonData.GetDataFromServer(client, app);
		AcLive.childList = CommonData.GetList(dvrID, app.getNodeList());
		return Robolectric.buildActivity(AcLive.class, new Intent().putExtra("dvrID", dvrID)).setup();
	}
}
