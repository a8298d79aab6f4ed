/*
 * Shows messages through one shared Toast, reusing it so a new message replaces the current text
 * and duration instead of queueing another toast.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.widget.Toast;

public class CToast {

	private Toast toast;
	private CToast() {

	}

	public static CToast instance;

	public static CToast getInstance() {
		if (null == instance) {
			instance = new CToast();
		}
		return instance;
	}

	public void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public void show(Context context, String text, int duration) {
		if (toast != null) {
			toast.setText(text);
			toast.setDuration(duration);
		} else {
			// Built from the application context, so the kept toast does not hold the caller's
			// context.
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
		}
		toast.show();
	}
}
