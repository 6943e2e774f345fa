/*
 * Checks that the AcLogo splash, once set up, starts AcLogin: waitFor polls the shadow activity
 * for its next started intent and keeps it in a one-element array, because the lambda can only
 * assign through a captured final reference.
 */
package com.ObbeVio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcLogoTest {
	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void splashOpensTheLoginScreen() {
		ActivityController<AcLogo> logo = Robolectric.buildActivity(AcLogo.class).setup();
		Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = shadowOf(logo.get()).getNextStartedActivity()) != null);
		assertEquals(AcLogin.class.getName(), next[0].getComponent().getClassName());
	}
}
