/*
 * Checks network state through ApplicationUtils.netState on every broadcast it receives, and shows
 * a long toast with the network-error string when no connection is reported.
 */
package com.ObbeVio.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.SelvaRen.R;
import com.ObbeVio.utils.ApplicationUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionChangeReceiver.class
			.getSimpleName();
	public String address;
	public int mPort;
	public String port;
	public String username;
	public String password;
	public String xml;
	public String imsi;
	/**
	 * Result of the most recent check, overwritten on each broadcast.
	 */
	public boolean netOK;

	@Override
	public void onReceive(Context context, Intent intent) {
		netOK = ApplicationUtils.netState(context);
		if (!netOK) {
			Toast.makeText(context,

			context.getString(R.string.EE_DVR_SDK_NET_ERROR),
					Toast.LENGTH_LONG).show();
		}
	}
}
