/*
 * Formats the current time with the caller's pattern, using a new SimpleDateFormat for each call
 * because instances are not thread-safe.
 */
package com.tordalia.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
