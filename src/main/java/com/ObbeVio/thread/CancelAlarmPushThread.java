package com.ObbeVio.thread;

import android.content.Context;
import android.os.Handler;

import com.ObbeVio.AcAlertSettings;
import com.Player.Core.PlayerClient;

/**
 * Cancels the device's alarm push to this phone, then tells the handler 0 on success or 1 on failure.
 */
public class CancelAlarmPushThread extends Thread {
	private Context context;
	private PlayerClient playerClient;
	private String deviceId;
	private String imsi;
	private Handler handler;

	public CancelAlarmPushThread(Context context, PlayerClient playerClient, String deviceId, String imsi, Handler handler) {
		this.context = context;
		this.playerClient = playerClient;
		this.deviceId = deviceId;
		this.imsi = imsi;
		this.handler = handler;
	}

	@Override
	public void run() {
		int ret = playerClient.CameraSetAlarmPush(deviceId, imsi, false);
		handler.sendEmptyMessage(ret > 0 ? AcAlertSettings.NOTIFY_SAVE_OK
				: AcAlertSettings.NOTIFY_SAVE_ERROE);
	}
}
