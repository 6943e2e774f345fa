package com.ObbeVio.thread;

import android.content.Context;
import android.os.Handler;

import com.ObbeVio.AcAlertSettings;
import com.Player.Core.PlayerClient;

/**
 * Sets the device's alarm push to this phone, then tells the handler 0 on success or 1 on failure.
 */
public class SetAlarmPushThread extends Thread {
	private PlayerClient playerClient;
	private String deviceId;
	private String imsi;
	private Handler handler;
	/** Whether the push is set or cancelled. */
	boolean on = true;

	public SetAlarmPushThread(Context context, PlayerClient playerClient, String deviceId, String imsi, Handler handler) {
		this.playerClient = playerClient;
		this.deviceId = deviceId;
		this.imsi = imsi;
		this.handler = handler;
	}

	@Override
	public void run() {
		int ret = playerClient.CameraSetAlarmPush(deviceId, imsi, on);
		handler.sendEmptyMessage(ret > 0 ? AcAlertSettings.NOTIFY_SAVE_OK
				: AcAlertSettings.NOTIFY_SAVE_ERROE);
	}
}
