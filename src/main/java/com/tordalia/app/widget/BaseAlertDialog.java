/*
 * Subclass of OFAlertDialog in which only the custom-view constructor stops taps outside the
 * dialog from cancelling it.
 */
package com.tordalia.app.widget;

import android.content.Context;

import com.tordalia.oxygen.widget.OFAlertDialog;

public class BaseAlertDialog extends OFAlertDialog {

	public BaseAlertDialog(Context context) {
		super(context);
	}

	public BaseAlertDialog(Context context, int customView) {
		super(context, customView);
		setCanceledOnTouchOutside(false);
	}

}
