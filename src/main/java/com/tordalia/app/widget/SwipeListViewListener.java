/*
 * Callback interface through which a swipe-enabled list reports item swipes opening and closing,
 * moves, clicks on front and back views, multi-choice changes, reaching the list ends, list
 * changes and dismissals.
 */
package com.tordalia.app.widget;

public interface SwipeListViewListener {

    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    void onStartOpen(int position, int action, boolean right);
    
    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);

    void onListChanged();

    void onMove(int position, float x);

	int onChangeSwipeMode(int position);
	
	void onFirstListItem();
    
    void onLastListItem();

	void onChoiceChanged(int position, boolean selected);

	void onChoiceStarted();

	void onChoiceEnded();
	
	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);
}
