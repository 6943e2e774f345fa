package com.ObbeVio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while an account is logged in and keeps the session's alarm list.
 */
public class AlarmService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
