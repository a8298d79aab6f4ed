/*
 * Encodes bytes through android.util.Base64 and passes the caller's flags on unchanged.
 */
package com.tordalia.app.utils;

public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
