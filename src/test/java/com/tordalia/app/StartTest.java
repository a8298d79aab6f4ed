/*
 * Checks that building SplashActivity through its lifecycle under Robolectric gives it the
 * manifest's MyApplication and a content view.
 */
package com.tordalia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tordalia.app.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashStartsWithTheManifestApplication() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.getApplication() instanceof MyApplication);
		assertNotNull(splash.findViewById(android.R.id.content));
	}
}
