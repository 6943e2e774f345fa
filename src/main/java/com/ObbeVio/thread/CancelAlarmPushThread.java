package com.ObbeVio.thread;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;

/**
 * Cancels the device's alarm push to this phone, then tells the handler 0 on success or 1 on failure.
 */
public class CancelAlarmPushThread extends SetAlarmPushThread {
	public CancelAlarmPushThread(Context context, PlayerClient playerClient, String deviceId, String imsi, Handler handler) {
		super(context, playerClient, deviceId, imsi, handler);
		on = false;
	}
}
