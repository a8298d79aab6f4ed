/*
 * Static helpers for common Android chores: URL-encoding a parameter, empty-string checks,
 * converting dp to pixels, handing a package file to the installer, sharing text and encoding a
 * bitmap as PNG bytes. getIMEI only forwards to Utils.
 */
package com.tordalia.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AndroidUtils {

	/**
	 * URL-encodes a parameter as UTF-8; null gives "".
	 */
	public static String encodeParam(String param) {
		if (param == null) {
			return "";
		}
		try {
			return URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch returns the raw text only in
			// theory.
			return param;
		}
	}

	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, 3dp gives 4.5 +
		// 0.5 = 5.0, so 5, and 10dp gives 15.5, which truncates to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getIMEI(Context context) {
		return Utils.getIMEI(context);
	}

	/**
	 * Hands the downloaded package to the system installer.
	 */
	public static void update(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets the call start an activity from a context that is not an activity, such as
		// the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the system share chooser with the text; no image is shared.
	 */
	public static void ShareSDK(Context context, String title, String imageUrl, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser makes the system ask for an app every time instead of using a remembered
		// default.
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect and the bytes keep every pixel,
		// alpha included.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
