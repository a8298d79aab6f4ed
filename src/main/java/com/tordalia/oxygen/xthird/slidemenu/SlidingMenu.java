/*
 * A FrameLayout holding two full-size frames: the menu frame underneath and the content frame on
 * top. Opening and closing only animate the content frame's translationX between 0 and menuWidth.
 * updateBehind derives the menu's own translation from that value, and drawChild uses it for the
 * fade over the menu and the shadow at the content's left edge. mMenuShowing is set when a slide
 * starts, settle hides the menu once the content is back at 0, and onLayout places an open menu
 * again after a size change.
 */
package com.tordalia.oxygen.xthird.slidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu (behind view) on the left, under the content (above view). Showing the menu slides the
 * content to the right until only the behind offset of it stays in view; a tap on that part
 * slides it back.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * The only value setMode accepts.
	 */
	public static final int LEFT = 0;
	/**
	 * The content never opens the menu by a swipe; it opens only through showMenu/toggle. It is the
	 * only touch mode there is.
	 */
	public static final int TOUCHMODE_NONE = 2;

	/**
	 * Slide duration in milliseconds.
	 */
	private static final int DURATION = 250;

	private FrameLayout mViewBehind;
	private FrameLayout mViewAbove;
	private boolean mMenuShowing;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private float mBehindScrollScale;
	private int mTouchModeAbove = TOUCHMODE_NONE;
	/**
	 * Reused for every fade, so drawChild allocates nothing.
	 */
	private Paint mFadePaint = new Paint();

	public SlidingMenu(Context context) {
		super(context);
		mViewBehind = new FrameLayout(context);
		// The menu starts hidden, so while it is closed it is not drawn and takes no touches.
		mViewBehind.setVisibility(INVISIBLE);
		mViewAbove = new FrameLayout(context);
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added second, so the content draws over the menu and gets touches first.
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		mViewAbove.removeAllViews();
		mViewAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view, ViewGroup.LayoutParams params) {
		mViewBehind.removeAllViews();
		mViewBehind.addView(view, params);
	}

	/**
	 * How much of the content stays in view while the menu shows.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) mViewBehind.getLayoutParams();
		// The right margin stops the menu frame short of the right edge by the offset, so its
		// width equals menuWidth, the distance the content slides.
		lp.rightMargin = mBehindOffset;
		mViewBehind.setLayoutParams(lp);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		// Context.getDrawable needs API level 21 or higher.
		mShadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	/**
	 * Darkness (0..1) laid over the menu while it is closed; it lightens as the menu opens.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("only the LEFT mode is supported");
		}
	}

	/**
	 * How far the menu moves along with the content (0 = it stays put, 1 = it moves as far).
	 */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		updateBehind();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		mViewBehind.setVisibility(VISIBLE);
		// The menu is made visible before the slide so it appears as the content moves away.
		slideTo(menuWidth(), animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mMenuShowing = false;
		// The menu stays visible during the slide back; settle hides it at the end.
		slideTo(0, animate);
	}

	private int menuWidth() {
		// A width of 1080 and a behind offset of 200 give 880; an offset wider than the view gives
		// 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(int x, boolean animate) {
		// Cancelling first makes a new slide start from wherever a running one stopped.
		mViewAbove.animate().cancel();
		// Before the first layout the width is 0, so the position is set at once and onLayout
		// later moves an open menu to its real width.
		if (animate && getWidth() > 0) {
			// Calling updateBehind on every frame keeps the menu's movement and the fade in step
			// with the content.
			mViewAbove.animate().translationX(x).setDuration(DURATION).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					updateBehind();
				}
			}).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					settle();
				}
			});
		} else {
			mViewAbove.setTranslationX(x);
			settle();
		}
	}

	private void settle() {
		// The menu is hidden once the content covers it again, so it takes no touches.
		if (!mMenuShowing && mViewAbove.getTranslationX() == 0) {
			mViewBehind.setVisibility(INVISIBLE);
		}
		updateBehind();
	}

	private void updateBehind() {
		// Fully open, the content sits at menuWidth and the menu at 0. Closed, the menu sits at
		// -menuWidth×scale, so width 880 and scale 0.25 put it at -220.
		mViewBehind.setTranslationX((mViewAbove.getTranslationX() - menuWidth()) * mBehindScrollScale);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A menu shown before the first layout (or before a size change) is placed now.
		if (changed && mMenuShowing) {
			// A slide in progress is dropped and the content jumps to the new open width.
			mViewAbove.animate().cancel();
			mViewAbove.setTranslationX(menuWidth());
			updateBehind();
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		float x = mViewAbove.getTranslationX();
		if (child == mViewBehind && mFadeDegree > 0 && menuWidth() > 0) {
			// open runs from 0 when closed to 1 when fully open. With degree 0.35 and the content
			// halfway, the alpha is 0.35×0.5×255, cast to 44.
			float open = Math.min(1f, x / menuWidth());
			mFadePaint.setColor(Color.argb((int) (mFadeDegree * (1 - open) * 255), 0, 0, 0));
			// The fade covers only the strip the content has uncovered, from 0 to the content's
			// left edge.
			canvas.drawRect(0, 0, x, getHeight(), mFadePaint);
		} else if (child == mViewAbove && mShadowDrawable != null) {
			// The shadow is mShadowWidth wide and sits just left of the content's edge.
			mShadowDrawable.setBounds((int) x - mShadowWidth, 0, (int) x, getHeight());
			mShadowDrawable.draw(canvas);
		}
		return more;
	}

	private boolean onContent(MotionEvent ev) {
		// Only touches on the uncovered strip of content count; touches over the menu go to the
		// menu.
		return mMenuShowing && ev.getX() >= mViewAbove.getTranslationX();
	}

	/**
	 * While the menu shows, touches on the content do not reach it: a tap there closes the menu.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!onContent(ev)) {
			// Touches outside that strip are declined, so they are not consumed here.
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The menu closes on release; returning true for the down event above is what lets the
			// up event arrive here.
			showContent();
		}
		return true;
	}
}
