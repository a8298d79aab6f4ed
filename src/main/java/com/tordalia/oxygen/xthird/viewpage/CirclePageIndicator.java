/*
 * Draws a row of dots, one per page of the attached ViewPager's adapter, and fills the dot of the
 * current page. It takes the pager's single page listener, so it learns of each page selection and
 * then passes every event on to the one listener set on it. It sizes its height to fit one dot and
 * draws nothing until it has a pager with an adapter.
 */
package com.tordalia.oxygen.xthird.viewpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled. It takes the pager's page
 * listener and hands every page event on to the listener given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the filled dot; it follows the pager's current item and every onPageSelected.
	 */
	private int mCurrentPage;
	private float mRadius;
	private Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Radius and stroke scale with density; at density 2 a dot has an 8 px radius and a 2 px
		// outline.
		mRadius = 4 * density;
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setStrokeWidth(density);
		mPaintPage.setColor(0xFFBBBBBB);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFF3399FF);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This replaces any listener already on the pager, so other code must register through
		// setOnPageChangeListener to keep getting page events.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// One dot's diameter plus its outline, the padding and one spare pixel; at density 2 with
		// no padding that is 8*2 + 2 + 1 = 19 px.
		int height = (int) (2 * mRadius + mPaintPage.getStrokeWidth()) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without a pager or adapter there is no page count, so only the background is drawn.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// dots are 3 radii apart, centred in the view
		float step = 3 * mRadius;
		// x is the first dot's centre. With width 100, three pages and step 24 it is (100 - 48) /
		// 2 = 26, so the centres are at 26, 50 and 74.
		float x = (getWidth() - (count - 1) * step) / 2f;
		// Centres the dots vertically inside the padding.
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}
}
