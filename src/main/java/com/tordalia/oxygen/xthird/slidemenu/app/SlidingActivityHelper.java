/*
 * Holds the activity's SlidingMenu and, in onPostCreate, moves either the activity's whole window
 * or only its registered content into it. The result depends on two earlier calls.
 * setSlidingActionBarEnabled chooses the branch. registerAboveContentView supplies the view the
 * second branch moves. After that, the public methods pass straight on to the SlidingMenu. The
 * menu's open state goes into the saved Bundle and comes back when the activity is recreated.
 */
package com.tordalia.oxygen.xthird.slidemenu.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tordalia.oxygen.xthird.slidemenu.SlidingMenu;

/**
 * Does the work for an activity with a sliding menu. The activity calls onCreate before its
 * setContentView, hands the content over through registerAboveContentView and the menu through
 * setBehindContentView, and calls onPostCreate, where the SlidingMenu takes the content's place
 * in the window.
 */
public class SlidingActivityHelper {

	/**
	 * Bundle key under which onSaveInstanceState stores whether the menu was open; onPostCreate
	 * reads the same key.
	 */
	private static final String KEY_OPEN = "SlidingActivityHelper.open";

	private Activity mActivity;
	private SlidingMenu mSlidingMenu;
	private View mViewAbove;
	/**
	 * Chooses the branch in onPostCreate; false unless set, so only the registered content slides.
	 */
	private boolean mEnableSlide;

	public SlidingActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Every other method here uses mSlidingMenu, so they all need this call to have run first.
		mSlidingMenu = new SlidingMenu(mActivity);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		if (mEnableSlide) {
			// The whole window slides, title or action bar included.
			ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
			// The decor view's first child holds the title or action bar and the content, so
			// moving it makes the whole window slide; the menu is put back at index 0 to take its
			// place.
			View decorChild = decor.getChildAt(0);
			decor.removeView(decorChild);
			decor.addView(mSlidingMenu, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			setWindowBackground(decorChild);
			mSlidingMenu.setContent(decorChild);
		} else {
			// This branch needs registerAboveContentView to have been called with a view that is
			// already attached to a parent.
			ViewGroup parent = (ViewGroup) mViewAbove.getParent();
			parent.removeView(mViewAbove);
			parent.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			setWindowBackground(mViewAbove);
			mSlidingMenu.setContent(mViewAbove);
		}
		// Reopens the menu after recreation when onSaveInstanceState recorded it as showing.
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN)) {
			mSlidingMenu.showMenu(false);
		}
	}

	/**
	 * The content gets the window's background where it has none, so the menu does not show
	 * through it while it slides.
	 */
	private void setWindowBackground(View content) {
		if (content.getBackground() != null) {
			return;
		}
		TypedArray a = mActivity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		// getResourceId gives the fallback 0 when the theme's window background is not a resource
		// reference, and then the content is left without a background.
		int background = a.getResourceId(0, 0);
		a.recycle();
		if (background != 0) {
			content.setBackgroundResource(background);
		}
	}

	/**
	 * Must be called before onPostCreate. true makes the title or action bar slide with the
	 * content; by default only the content slides.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mEnableSlide = slidingActionBarEnabled;
	}

	/**
	 * Looks in the sliding menu: the menu (behind view), and the content too once onPostCreate has
	 * put it there. null when the id is not found.
	 */
	public View findViewById(int id) {
		return mSlidingMenu.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_OPEN, mSlidingMenu.isMenuShowing());
	}

	public void registerAboveContentView(View view, ViewGroup.LayoutParams layoutParams) {
		mViewAbove = view;
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		mSlidingMenu.setMenu(view, layoutParams);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/**
	 * There is no secondary (right) menu in the LEFT mode, so this shows the content.
	 */
	public void showSecondaryMenu() {
		mSlidingMenu.showContent();
	}
}
