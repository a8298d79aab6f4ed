/*
 * Declares the calls an activity with a sliding menu makes public: three ways to set the menu
 * view, access to the SlidingMenu itself, moves between content, menu and secondary menu, and the
 * choice of whether the title bar slides too.
 */
package com.tordalia.oxygen.xthird.slidemenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.tordalia.oxygen.xthird.slidemenu.SlidingMenu;

/**
 * What an activity with a sliding menu offers; it forwards each call to a SlidingActivityHelper.
 */
public interface SlidingActivityBase {

	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	void setBehindContentView(View view);

	void setBehindContentView(int layoutResID);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
