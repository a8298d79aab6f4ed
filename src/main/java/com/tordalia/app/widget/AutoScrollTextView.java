/*
 * Draws a row of strings scrolling right to left across the view and reports which string a finger
 * lands on. init measures every string and sets the scroll range, startScroll begins the
 * animation, and each onDraw pass places the strings, records their x spans in postions, then
 * advances step and invalidates again. onTouchEvent reads those recorded spans, so taps can only
 * match a string once a draw has run; init must be called again to change the strings.
 */
package com.tordalia.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

public class AutoScrollTextView extends TextView {
	public static final String TAG = AutoScrollTextView.class.getSimpleName();
	private float textLength = 0f;// 文本长度
	private float viewWidth = 0f;
	private float step = 0f;// 文字滚动的偏移量
	private float y = 0f;// 文字的纵坐标
	private float temp_view_plus_text_length = 0.0f;// 用于计算的临时变量
	private float temp_view_plus_two_text_length = 0.0f;// 用于计算的临时变量
	public boolean isStarting = false;// 是否开始滚动
	private Paint paint = null;// 画笔
	private String[] datas;
	private float[][] postions;
	/**
	 * Gap in pixels drawn between consecutive strings, also counted into textLength.
	 */
	private static final float SPACE = 100;
	private TapTouchListener tapListener;
	private float[] textlengs;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTapTouchListener(TapTouchListener listener) {
		this.tapListener = listener;
	}

	public void init(WindowManager windowManager, String[] data) {
		paint = getPaint();
		paint.setColor(Color.BLACK);
		datas = data;
		if (data != null) {
			postions = new float[datas.length][2];
			textlengs = new float[datas.length];
			String text = "";
			for (int i = 0; i < datas.length; i++) {
				text = text + datas[i]; 
				textlengs[i] = paint.measureText(datas[i]);
			}
			setText(text);
			textLength = paint.measureText(text) + SPACE * (datas.length - 1);
			viewWidth = getWidth();
			// Before layout getWidth() returns 0, so the display width is used instead.
			if (viewWidth == 0 && windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				viewWidth = display.getWidth();
			}
			// Starting step at textLength puts the first string at x = viewWidth, the right edge;
			// with viewWidth 400 and textLength 300 the text starts at x 400 and is reset once
			// step passes 1000, when x is below -300 and fully off the left, after 1400 frames at
			// 0.5 px each.
			step = textLength;
			temp_view_plus_text_length = viewWidth + textLength;
			temp_view_plus_two_text_length = viewWidth + textLength * 2;
			y = getTextSize() + getPaddingTop();
		}
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		Log.i("action", "" + action);
		if (action == MotionEvent.ACTION_DOWN && datas != null) {
			int x = (int) event.getX();

			for (int i = 0; i < datas.length; i++) {
				// Open interval over the spans from the last draw; before any draw every span is 0
				// to 0, so nothing matches.
				if (x > postions[i][0] && x < postions[i][1]) {
					if (tapListener != null) {
						tapListener.tapTouch(i);
					}
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Paints the strings itself without calling super, so the concatenated text set in init is
		// never painted by TextView.
		if (datas != null) {

			float width = temp_view_plus_text_length - step;
			for (int i = 0; i < datas.length; i++) {
				postions[i][0] = width;
				postions[i][1] = width + textlengs[i];
				width = postions[i][1] + SPACE;
				canvas.drawText(datas[i], postions[i][0], y, paint);
			}

			if (!isStarting) {
				return;
			}

			step += .5;// 文字滚动快慢

			if (step > temp_view_plus_two_text_length)
				step = textLength;

			invalidate();
		}
	}

	public interface TapTouchListener {
		public void tapTouch(int pos);
	}
}
