/*
 * Turns text into a number without ever throwing.
 */
package com.tordalia.app.utils;

public class StringUtil {

	/**
	 * 0 for null or text that is not a number.
	 */
	public static double String2Double(String str) {
		if (str == null) {
			return 0;
		}
		try {
			// Whitespace is trimmed first, so " 3.5 " gives 3.5.
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
