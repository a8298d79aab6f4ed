/*
 * A thin pass-through that keeps all logging in one place; messages reach the system log
 * unchanged.
 */
package com.tordalia.oxygen.util;

import android.util.Log;

/**
 * Logging helpers that hand on to android.util.Log.
 */
public class Logs {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
