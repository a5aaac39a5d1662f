/*
 * The parent is android.widget.AdapterView, because the import shadows the class of the same name
 * in this package. setAdapter registers an observer that marks the data as changed and requests a
 * layout. onLayout then rebuilds every child from the adapter, places the children end to end and
 * records how far the content can scroll. Touches scroll the view itself within [0, mMaxScrollX],
 * and a release near the press point is hit-tested against the children.
 */
package com.l99.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right, scrolled by dragging, for short lists such as a post's
 * thumbnails: a view is made for every item whenever the data changes. A tap calls the
 * OnItemClickListener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Set by the observer and cleared by the next onLayout, so several changes cost a single
	 * rebuild.
	 */
	private boolean mDataChanged;
	/**
	 * How much wider the content is than the view; 0 when everything fits.
	 */
	private int mMaxScrollX;
	private float mDownX;
	private float mLastX;
	/**
	 * How far in pixels a finger may move and still count as a tap.
	 */
	private final int mTouchSlop;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidation is handled like a change, so the views are rebuilt from the adapter.
			onChanged();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		// Runs the observer by hand so the new adapter's items are built at the next layout.
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mDataChanged) {
			mDataChanged = false;
			// android.widget.AdapterView refuses addView and removeView, so children go through
			// the InLayout methods, which also request no second layout during this one.
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// No convertView is passed, so every item gets a new view at each rebuild.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null)
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				addViewInLayout(child, -1, params, true);
			}
		}
		int x = 0;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Children are measured here rather than in onMeasure: width at most the view's width
			// and height exactly the view's height, each shaped further by the child's params.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST), 0, params.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Example: three 100 px children in a 250 px view give 300 - 250 = 50.
		mMaxScrollX = Math.max(0, x - (right - left));
		// Pulls the scroll back into range after the content shrinks.
		scrollTo(Math.min(getScrollX(), mMaxScrollX), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down is recorded here because a child may take it, and then onTouchEvent never sees
		// it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownX = mLastX = ev.getX();
		// Once a move passes the slop, the gesture is taken from the child and later moves reach
		// onTouchEvent. mLastX still holds the down point, so the first scroll covers the whole
		// distance since the down.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left raises scrollX: mLastX 200 and x 180 scroll 20 px further,
			// clamped to [0, mMaxScrollX].
			scrollTo(Math.max(0, Math.min(mMaxScrollX, getScrollX() + (int) (mLastX - x))), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
			// A release within the slop of the press counts as a tap.
			if (Math.abs(x - mDownX) <= mTouchSlop) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Adding scrollX turns the touch x into content coordinates: with scrollX 50,
					// a tap at 70 hits the child spanning 100 to 200.
					if (x + getScrollX() >= child.getLeft() && x + getScrollX() < child.getRight())
						performItemClick(child, i, mAdapter.getItemId(i));
				}
			}
			break;
		}
		// Claiming every event keeps the moves and the release coming here after the down.
		return true;
	}
}
