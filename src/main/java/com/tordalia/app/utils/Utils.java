/*
 * Device and location helpers: one gives a device identifier that falls back from the IMEI to the
 * Android id, the other tests whether a position is missing.
 */
package com.tordalia.app.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Utils {

	/**
	 * The phone's IMEI where the system gives it out, otherwise the Android id.
	 */
	public static String getIMEI(Context context) {
		String id = null;
		// The telephony lookup runs only when READ_PHONE_STATE is granted; without it the Android
		// id is used straight away.
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				id = tm.getDeviceId();
			} catch (SecurityException e) {
				// Newer systems keep the device id from ordinary apps.
			}
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * True when either coordinate is missing, unreadable or zero.
	 */
	public static boolean isNullGeo(String lat, String lng) {
		if (AndroidUtils.isStringEmpty(lat) || AndroidUtils.isStringEmpty(lng)) {
			return true;
		}
		// A value of exactly 0 counts as unset, so a real point on the equator or the prime
		// meridian also reads as missing.
		return StringUtil.String2Double(lat) == 0 || StringUtil.String2Double(lng) == 0;
	}
}
