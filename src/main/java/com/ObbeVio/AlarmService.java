package com.ObbeVio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ObbeVio.entity.MessageInfo;

import java.util.ArrayList;

/**
 * Runs while an account is logged in and keeps the session's alarm list in AppMain, which
 * PushService fills.
 */
public class AlarmService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
			Log.i("AlarmService", "server:" + intent.getStringExtra("server") + ",user:"
					+ intent.getStringExtra("user") + ",port:" + intent.getIntExtra("port", 0));
		((AppMain) getApplication()).setAlarmList(new ArrayList<MessageInfo>());
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		((AppMain) getApplication()).setAlarmList(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
