/*
 * A LinearLayout that implements Checkable so a single-choice ListView can mark the row; it only
 * stores the flag.
 */
package com.tordalia.app.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Row layout of the slide menu. It keeps the checked state the menu list's single choice gives
 * it, and SlideListAdapter styles the row from it.
 */
public class SlideItemCheckedLayout extends LinearLayout implements Checkable {
	private boolean checked;

	public SlideItemCheckedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Only the flag changes; no drawable state is refreshed and no redraw is requested here.
		this.checked = checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
