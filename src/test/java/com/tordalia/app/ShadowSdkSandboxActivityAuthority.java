/*
 * Takes effect only where a test's Robolectric configuration lists it. isInAndroidSdk = false lets
 * it shadow, by class name, a class the public SDK does not expose.
 */
package com.tordalia.app;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric on SDK 35: ActivityThread.startActivityNow, which LocalActivityManager
 * (MainActivityGroup's embedded home screen) goes through, asks whether the intent targets the SDK
 * sandbox with a system context and package manager call that Robolectric does not provide. An
 * app's own activity never does.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Both arguments are ignored, so every intent counts as the app's own and startActivityNow
		// goes on to launch it.
		return false;
	}
}
