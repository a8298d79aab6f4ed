/*
 * Wraps DatePickerDialog. showDate opens it on the current date and, when the user confirms,
 * formats the day and passes it to the callback.
 */
package com.tordalia.oxygen.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date dialog that starts at today and hands the chosen day back as yyyy-MM-dd.
 */
public class OFDatePicker {

	public interface DateCallBack {
		void onDateSet(String date);
	}

	private Context mContext;
	private int mTheme;

	/**
	 * @param theme theme of the dialog, 0 for the default one
	 */
	public OFDatePicker(Context context, int theme) {
		mContext = context;
		mTheme = theme;
	}

	public void showDate(final DateCallBack callBack) {
		Calendar today = Calendar.getInstance();
		// The listener pads with zeros under Locale.US so the digits stay ASCII in every device
		// locale; month index 0 and day 5 end in -01-05.
		DatePickerDialog dialog = new DatePickerDialog(mContext, mTheme, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// month is zero-based
				callBack.onDateSet(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		// The callback runs only when a date is set; a cancelled dialog calls nothing.
		dialog.show();
	}
}
