package com.ObbeVio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcLogoTest {
	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void splashOpensTheLoginScreen() throws Exception {
		ActivityController<AcLogo> logo = Robolectric.buildActivity(AcLogo.class).setup();
		long end = System.currentTimeMillis() + 15000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			next = shadowOf(logo.get()).getNextStartedActivity();
		}
		assertEquals(AcLogin.class.getName(), next.getComponent().getClassName());
	}
}
