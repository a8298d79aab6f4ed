/*
 * Builds and shows dialogs from layout resources, one through an AlertDialog and one through a
 * plain Dialog with the app's dialog style; both are already showing when returned.
 */
package com.tordalia.app.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.tordalia.findta.R;

public class DialogHelper {

	public static AlertDialog showCustomAlertDialog(Context context, int rId) {
		View v = LayoutInflater.from(context).inflate(rId, null);
		AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.setView(v);
		mAlertDialog.show();
		mAlertDialog.setCancelable(true);

		// After show(), the window content is replaced with a second inflation of the same layout,
		// so the displayed view is v1 rather than the v passed to setView.
		View v1 = LayoutInflater.from(context).inflate(rId, null);
		Window window = mAlertDialog.getWindow();
		window.setContentView(v1);
		return mAlertDialog;
	}

	public static Dialog showCustomDialog(Context context, int contentViewId) {
		Dialog dialog = new Dialog(context, R.style.my_dialog_style);
		dialog.setContentView(contentViewId);
		dialog.show();
		return dialog;
	}

}
