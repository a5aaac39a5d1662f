/* Stand-in for the pull-to-refresh library (com.stay.pull.lib, a fork of an outside widget no registry serves):
   a header line over the refreshable view; pulling down at the top, or reaching the end, asks the listener to refresh. */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.android.activities.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Modes: 1 pull down at the top, 2 reach the end, 3 both. */
	private final int mMode;
	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mTouchSlop;
	private final float mPullDistance;
	private OnRefreshListener mListener;
	private boolean mEnabled = true;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	public PullToRefreshBase(Context context, int mode) {
		this(context, null, mode);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, 3);
	}

	private PullToRefreshBase(Context context, AttributeSet attrs, int mode) {
		super(context, attrs);
		mMode = mode;
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = 60 * getResources().getDisplayMetrics().density;
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		int pad = (int) (mPullDistance / 4);
		mHeader.setPadding(pad, pad, pad, pad);
		mHeader.setVisibility(GONE);
		addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context);

	/** True when the view shows its very top, so a downward pull means refresh. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/** Shows the refreshing state; the caller does the loading itself. */
	public void setRefreshing() {
		mRefreshing = true;
		mHeader.setText(R.string.pull_to_refresh_refreshing_label);
		mHeader.setVisibility(VISIBLE);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	/** The subclass calls this when its view has been scrolled to its end. */
	protected void onEndReached() {
		if ((mMode & 2) != 0)
			refresh();
	}

	private void refresh() {
		if (!mEnabled || mRefreshing)
			return;
		setRefreshing();
		if (mListener != null)
			mListener.onRefresh();
	}

	private boolean canPull() {
		return mEnabled && !mRefreshing && (mMode & 1) != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull())
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull())
			return false;
		float distance = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			mHeader.setText(distance > mPullDistance ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			// The header only shows or hides. It does not slide down with the finger, as it does
			// in the pull-to-refresh library.
			mHeader.setVisibility(distance > 0 ? VISIBLE : GONE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			mHeader.setVisibility(GONE);
			if (ev.getAction() == MotionEvent.ACTION_UP && distance > mPullDistance)
				refresh();
			return true;
		}
		return false;
	}
}
