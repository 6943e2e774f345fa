/*
 * Checks that losing the network shows the app's network-error toast. The test clears the active
 * network on Robolectric's ConnectivityManager shadow, clears netOK and sends the connectivity
 * broadcast. It then runs the main looper and compares the latest toast with the network-error
 * string.
 */
package com.ObbeVio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ObbeVio.utils.ApplicationUtils;
import com.SelvaRen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {
	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void networkLossShowsTheNetworkErrorToast() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ApplicationUtils.netOK = false;
		// The manifest's receiver gets the system's broadcast.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcast delivery and the toast both go through the main looper, so nothing shows until
		// it is idled.
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.EE_DVR_SDK_NET_ERROR), ShadowToast.getTextOfLatestToast());
	}
}
