/*
 * An AdapterView that places every adapter row in one horizontal strip and scrolls the strip with
 * scrollTo. The data observer and setAdapter only set mDataChanged and request a layout. onLayout
 * then rebuilds all children from the adapter, measures them, places them left to right and works
 * out mMaxScrollX, which clamp, fling and selection all rely on. A GestureDetector fed from
 * dispatchTouchEvent drives dragging, flinging through the Scroller, and item taps. Every row is a
 * child at once, so a child index equals its adapter position.
 */
package com.tordalia.oxygen.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * List that lays its adapter's rows out side by side and scrolls sideways.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	private int mMaxScrollX;
	/**
	 * Child index to bring into view; -1 means none.
	 */
	private int mSelection = -1;
	/**
	 * Set when setSelection arrives before a layout has placed the rows; onLayout does the scroll
	 * afterwards.
	 */
	private boolean mSelectionPending;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling, so the strip stays under the finger.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the last step's delta and is positive when the finger moves left,
				// so adding it scrolls toward later rows; clamp keeps the value within 0 to
				// mMaxScrollX.
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling has negative velocity but must
				// raise scrollX. The Scroller is bounded to 0 to mMaxScrollX, and computeScroll
				// applies its positions frame by frame.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The touch x is in view coordinates and children are in content coordinates, so
				// the scroll is added: a tap at 50 with scrollX 300 hits the row that spans 300 to
				// 400.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index serves as the position because every row is a child, in
						// adapter order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Forces onLayout to rebuild the children even when the new adapter has the same count.
		mDataChanged = true;
		// The old rows are dropped here, so none of them is offered as a convertView to the new
		// adapter.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// After a data change mSelection may point past the last child, and getChildAt then gives
		// null.
		return mSelection >= 0 ? getChildAt(mSelection) : null;
	}

	/**
	 * Scrolls so that row position is in view.
	 */
	@Override
	public void setSelection(int position) {
		mSelection = position;
		// Until layout runs, the rows' left and right edges are not final, so the scroll waits for
		// onLayout.
		if (mDataChanged || isLayoutRequested()) {
			mSelectionPending = true;
		} else {
			scrollToSelection();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		// Rows are fetched from the adapter only when the data changed; other passes (e.g. an
		// image arriving in a row) just place the rows again.
		if (mDataChanged) {
			mDataChanged = false;
			// The current children are kept in order so row i can go back to the adapter as the
			// convertView for position i.
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Rows without params get their own width and the full height.
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A fixed width is exact. WRAP_CONTENT and MATCH_PARENT are both measured
			// unconstrained, so the row takes its natural width.
			int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// A fixed height is exact, MATCH_PARENT fills the strip's height, and WRAP_CONTENT may
			// take up to that height.
			int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(height, lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			child.measure(widthSpec, heightSpec);
			// Rows are placed from the top with no gaps: widths 100, 150 and 80 give left edges 0,
			// 100 and 250 and a total x of 330.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Content 330 wide in a 200-wide view gives mMaxScrollX 130; content narrower than the
		// view gives 0, so the strip does not scroll.
		mMaxScrollX = Math.max(0, x - (right - left));
		// Clamping again after a layout pulls the scroll back when the content has become shorter.
		scrollTo(clamp(getScrollX()), 0);
		if (mSelectionPending) {
			mSelectionPending = false;
			scrollToSelection();
		}
	}

	private void scrollToSelection() {
		View child = getChildAt(mSelection);
		if (child == null) {
			return;
		}
		// Scrolls only when needed and by the least amount: a row cut off on the left lines up
		// with the left edge, a row cut off on the right with the right edge.
		if (child.getLeft() < getScrollX()) {
			scrollTo(clamp(child.getLeft()), 0);
		} else if (child.getRight() > getScrollX() + getWidth()) {
			scrollTo(clamp(child.getRight() - getWidth()), 0);
		}
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, mMaxScrollX));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// No clamp is needed here because the fling was already bounded to 0 to mMaxScrollX.
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	/**
	 * The gesture detector sees every touch, also those the rows handle themselves.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The children get the event first, then the detector; returning true if either handled it
		// keeps the rest of the gesture coming here.
		return mGesture.onTouchEvent(ev) || handled;
	}
}
