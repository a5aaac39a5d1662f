/*
 * Draws on its own canvas from the list's current child rows. For each row it finds the post by
 * position and puts a dot 16dp below the row's top, moved into this view's coordinates using the
 * window locations of both views. While attached, it listens to its view tree's scroll and layout
 * events and only invalidates, so every scroll or layout of the list causes a full redraw.
 * setListView must be called before any drawing or touch, and setInterface before a tap.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.l99.android.activities.R;
import com.l99.dovebox.base.interfaces.FlyInterface;
import com.l99.dovebox.common.data.dao.Dashboard;

import java.util.List;

/**
 * The dove's column beside a timeline list: a dot at the height of each post row the list shows,
 * on a time shaft labelled with the posts' dates when that is on, redrawn whenever the list
 * scrolls or lays out. Dragging over it scrolls the list; a tap hands the post whose row is under
 * the finger to the FlyInterface. It has no children: it draws itself. Rows map to posts by
 * position, past the list's header views.
 */
public class DoveboxFlyViewGroup extends ViewGroup implements ViewTreeObserver.OnScrollChangedListener,
		ViewTreeObserver.OnGlobalLayoutListener {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private final int mTouchSlop;
	private final int[] mLocation = new int[2];
	private ListView mList;
	private FlyInterface mInterface;
	private List<Dashboard> mDashboards;
	private boolean mTimeShaft;
	private boolean mUserDomain;
	private float mDownY;
	private float mLastY;

	public DoveboxFlyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw by default; without this call the dots and the shaft are never
		// drawn.
		setWillNotDraw(false);
		mDensity = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Text size in scaled pixels follows the user's font scale; the stroke width in dp does
		// not.
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setStrokeWidth(2 * mDensity);
	}

	public void setListView(ListView list) {
		mList = list;
	}

	public void setInterface(FlyInterface flyInterface) {
		mInterface = flyInterface;
	}

	public void setDashboards(List<Dashboard> dashboards) {
		mDashboards = dashboards;
		invalidate();
	}

	/** true: a shaft line and each post's date beside its dot; false: the dots only. */
	public void setTimeShaftData(boolean timeShaft) {
		mTimeShaft = timeShaft;
		invalidate();
	}

	/** In a user's space a label repeating the one of the post above is left out (one date a day). */
	public void setUserDomain(boolean userDomain) {
		mUserDomain = userDomain;
		invalidate();
	}

	/** Catches up with the list, for when the view has just been shown. */
	public void setUserDomain() {
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on attach and removed on detach, so the tree observer does not keep a
		// detached view.
		getViewTreeObserver().addOnScrollChangedListener(this);
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(this);
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onScrollChanged() {
		invalidate();
	}

	@Override
	public void onGlobalLayout() {
		invalidate();
	}

	/**
	 * There are no children, so layout has nothing to place.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/** The post shown by the list's child row i, or null for header, footer and rows past the data. */
	private Dashboard dashboardAt(int i) {
		// Example: first visible position 5, one header and child 2 give post index 6. Child 0 at
		// position 0 with one header gives -1, which is the header.
		int index = mList.getFirstVisiblePosition() + i - mList.getHeaderViewsCount();
		return mDashboards != null && index >= 0 && index < mDashboards.size() ? mDashboards.get(index) : null;
	}

	/** How far the list's top lies below this view's top. */
	private int listOffset() {
		mList.getLocationInWindow(mLocation);
		int listTop = mLocation[1];
		getLocationInWindow(mLocation);
		// Both locations are in window coordinates, so the difference holds however the two views
		// are nested. mLocation is reused so that onDraw allocates nothing.
		return listTop - mLocation[1];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no list there are no rows to line up with, so nothing is drawn.
		if (mList == null)
			return;
		float x = 10 * mDensity;
		if (mTimeShaft) {
			mPaint.setColor(getResources().getColor(R.color.dove_shaft));
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		int offset = listOffset();
		String last = null;
		for (int i = 0; i < mList.getChildCount(); i++) {
			Dashboard dashboard = dashboardAt(i);
			if (dashboard == null)
				continue;
			// Example: density 2, offset 40 and row top 100 give y = 40 + 100 + 32 = 172.
			float y = offset + mList.getChildAt(i).getTop() + 16 * mDensity;
			mPaint.setColor(getResources().getColor(R.color.dove_shaft));
			canvas.drawCircle(x, y, 4 * mDensity, mPaint);
			if (!mTimeShaft)
				continue;
			// dashboard_time is passed to DateUtils as milliseconds since the epoch; the label is
			// the numeric date.
			String label = DateUtils.formatDateTime(getContext(), dashboard.dashboard_time, DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_NUMERIC_DATE);
			// In a user's space, a label equal to the previous post's label is skipped. last is
			// updated even when the label is skipped, so a run of same-day posts shows one label.
			// Header rows continue before last is set, so they do not break the run.
			if (!(mUserDomain && label.equals(last))) {
				mPaint.setColor(getResources().getColor(R.color.dove_shaft_text));
				// Adding a third of the text size lines the text up roughly with the dot's centre.
				canvas.drawText(label, x + 8 * mDensity, y + mPaint.getTextSize() / 3, mPaint);
			}
			last = label;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Scrolls the list by the finger's movement since the last event: dragging up by 10 px
			// passes 10.
			mList.scrollListBy((int) (mLastY - y));
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// A finger that moved farther than the touch slop since going down counts as a drag,
			// not a tap.
			if (Math.abs(y - mDownY) > mTouchSlop)
				break;
			int offset = listOffset();
			for (int i = 0; i < mList.getChildCount(); i++) {
				View row = mList.getChildAt(i);
				// Every row under the finger that maps to a post is handed on. Rows are stacked
				// without overlapping, so that is at most one.
				if (y >= offset + row.getTop() && y < offset + row.getBottom() && dashboardAt(i) != null)
					mInterface.onOpeData(dashboardAt(i));
			}
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}
}
