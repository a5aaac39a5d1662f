/* Stand-in for the pull-to-refresh library's list (com.stay.pull.lib, an outside widget no registry serves). */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	public PullToRefreshListView(Context context, int mode) {
		super(context, mode);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		list.setOnScrollListener(this);
		return list;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		return list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/** Shown by the list while its adapter is empty. */
	public void setEmptyView(View view) {
		getRefreshableView().setEmptyView(view);
	}

	/** A scroll that stops on the last row, away from the top, asks for more. */
	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		if (state == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() > 0 && view.getLastVisiblePosition() == view.getCount() - 1)
			onEndReached();
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
