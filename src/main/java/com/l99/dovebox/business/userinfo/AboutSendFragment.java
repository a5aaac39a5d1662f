/*
 * Pages through dovebox api 203 in a pull-to-refresh list. onCreateView builds the list and asks
 * for the first page. Each pull goes through onRefresh, which uses the scroll position to choose
 * between a reload and the next page, then calls onLoadData. The answer reaches the handler of
 * getApiResultHandler, which shows an error dialog or the empty state, or passes the rows to
 * onData. onData replaces or extends mySendList, hands it to AboutLineAdapter and stores the last
 * row's id on the activity, where the next onLoadData reads it.
 */
package com.l99.dovebox.business.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list of the user's own posts, the twin of AboutReplayFragment. The paging position
 * (the last row's dashboard_id) lives in the host activity's last_dashboard_id_send.
 */
public class AboutSendFragment extends BaseFragment<AboutDoveboxActivity2, DoveboxApp, Response> implements PullToRefreshBase.OnRefreshListener {
	private View view;
	private PullToRefreshListView mPullList;
	private ImageView foot;
	private AboutLineAdapter mAdapter;
	private ArrayList<Dashboard> mySendList;
	/** true replaces the list with the answer, false appends it as the next page. */
	private boolean isUpRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_aboutdove, null);
		mPullList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// A cache color hint of 0 keeps the list background transparent while it scrolls.
		mPullList.getRefreshableView().setCacheColorHint(0);
		mPullList.getRefreshableView().setSelector(R.drawable.list_noitem_selector);
		view.findViewById(R.id.dove).setVisibility(View.GONE);
		foot = new ImageView(getActivity());
		foot.setImageResource(R.drawable.foot_empty);
		mPullList.setOnRefreshListener(this);
		mAdapter = new AboutLineAdapter(getActivity());
		// The footer is added before setAdapter, as older ListView versions require. It stays
		// hidden until a next-page request comes back empty.
		mPullList.getRefreshableView().addFooterView(foot);
		foot.setVisibility(View.GONE);
		mPullList.getRefreshableView().setAdapter(mAdapter);
		// isUpRefresh starts true, so this first answer replaces the list.
		onLoadData(true);
		return view;
	}

	private void onLoadData(boolean refresh) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(3);
		// Without start_id the request asks for the first page; with it, it asks for the page that
		// follows the row saved by onData.
		if (!refresh) {
			params.add(new ApiParam<Long>("start_id", mActivity.last_dashboard_id_send));
		}
		params.add(new ApiParam<String>("limit", "18"));
		params.add(new ApiParam<Boolean>("smart_flag", true));
		// The indicator also shows for the initial load, which no pull started; the handler always
		// ends it.
		mPullList.setRefreshing();
		DoveboxClient.requestSync(getActivity(), null, 203, mApiResultHandler, params, true);
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// The answer can arrive after the fragment has left its activity; then there are
				// no views to update.
				if (getActivity() == null) {
					return;
				}
				mPullList.onRefreshComplete();
				if (status != 1) {
					DialogFactory.createDialog(getActivity(), android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title,
							android.R.string.ok, response == null ? getString(R.string.load_failed) : response.msg).show();
				} else if (response.data.dashboards.isEmpty() && (mySendList == null || mySendList.isEmpty())) {
					showEmptyBack();
				} else {
					onData(response.data.dashboards);
				}
			}
		};
	}

	private void onData(List<Dashboard> rows) {
		if (isUpRefresh) {
			foot.setVisibility(View.GONE);
			// A fresh copy, so the later addAll calls for next pages never write into the answer's
			// own list.
			mySendList = new ArrayList<Dashboard>(rows);
		} else {
			mySendList.addAll(rows);
			if (rows.isEmpty()) {
				foot.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), R.string.last_page, Toast.LENGTH_SHORT).show();
			}
		}
		mAdapter.updateData(mySendList);
		// The last row's id becomes the start_id of the next page: rows ending with id 500 make
		// the next request send start_id 500.
		mActivity.last_dashboard_id_send = mySendList.get(mySendList.size() - 1).dashboard_id;
	}

	/**
	 * The empty state replaces both the timeline and the list; nothing in this class shows them
	 * again.
	 */
	private void showEmptyBack() {
		view.findViewById(R.id.timeline).setVisibility(View.GONE);
		mPullList.setVisibility(View.GONE);
		view.findViewById(R.id.layout_timeline_empty).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.layout_timeline_empty_text1)).setText(R.string.empty_mysends_title);
		((TextView) view.findViewById(R.id.layout_timeline_empty_text2)).setText(R.string.empty_mysends_subtitle);
	}

	/** A pull at the top of the list reloads the first page; anywhere else it loads the next one. */
	@Override
	public void onRefresh() {
		// A pull while the first row is visible counts as a reload. Otherwise the list is scrolled
		// down, so the pull loads the next page.
		isUpRefresh = mPullList.getRefreshableView().getFirstVisiblePosition() == 0;
		if (isUpRefresh) {
			// Reset because a reload starts paging over; onLoadData(true) leaves start_id out in
			// any case.
			mActivity.last_dashboard_id_send = 0;
		}
		onLoadData(isUpRefresh);
	}
}
