/*
 * Turns the stock SeekBar upright by measuring and sizing it with the axes swapped and rotating
 * the canvas before it draws. Touches are handled here instead of by SeekBar: the y position maps
 * to progress, and the stored listener gets the start and stop tracking calls directly.
 * setProgress runs size handling again so the thumb follows changes made in code.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged bottom to top: the bottom end is 0 and the top end is the maximum.
 * It still reports through its OnSeekBarChangeListener.
 */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured as a horizontal bar lying on its side, so width and height are swapped.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// SeekBar lays out its track as if it were horizontal, so it is given the height as the
		// width and the width as the height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// The canvas turns a quarter turn counter-clockwise and shifts by the height, so the
		// horizontal drawing falls inside the upright bounds with its start at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// A copy is kept because onTouchEvent must call the tracking methods itself.
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The thumb position is computed from the size, so it is laid out again for the new value.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setProgressFromY(event.getY());
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		// Every touch is consumed while the bar is enabled, so the parent never sees the drag.
		return true;
	}

	private void setProgressFromY(float y) {
		int height = getHeight();
		// Before layout the height is 0; returning keeps the division below defined.
		if (height <= 0) {
			return;
		}
		// y grows downward, so the fraction is inverted. With max 100 and height 400, y 100 gives
		// 100 - 25 = 75. A y above the top or below the bottom goes out of range and is clamped on
		// the next line.
		int progress = getMax() - (int) (getMax() * y / height);
		setProgress(Math.max(0, Math.min(getMax(), progress)));
	}
}
