/*
 * A ListView whose adapter calls recycle on each reused row, so a row left swiped open does not
 * appear open at a new position.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.tordalia.findta.R;

/**
 * List for rows with a front layer (id front) that a swipe moves sideways.
 */
public class SwipeListView extends ListView {

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Puts a reused row back in its closed state before the adapter fills it for this position.
	 */
	public void recycle(View convertView, int position) {
		// Both kinds of shift are reset: the row's own scroll and the front layer's translation.
		// Rows without a front view only have their scroll reset.
		convertView.scrollTo(0, 0);
		View front = convertView.findViewById(R.id.front);
		if (front != null) {
			front.setTranslationX(0);
		}
	}
}
