/*
 * Shows the user's replies as a pull-to-refresh list, requested from API 205 through
 * DoveboxClient.requestSync with a limit of 18. onRefresh chooses the direction. At the top of the
 * list it reloads from scratch; scrolled down, it asks for the next page starting at the parent
 * activity's last_dashboard_id_reply. The result handler shows an error dialog for status -1 or 0,
 * and an empty screen when nothing has ever loaded. Otherwise onReplyData replaces or appends to
 * myReplyList, hands it to the adapter and stores the last row's comment_id as the next start
 * point. isUpRefresh carries the chosen direction from request to result.
 */
package com.l99.dovebox.business.userinfo;

import android.os.Bundle;
import android.util.Log;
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

public class AboutReplayFragment extends BaseFragment<AboutDoveboxActivity2,DoveboxApp,Response> implements PullToRefreshBase.OnRefreshListener {
	private ImageView foot;
	private AboutLineAdapter mAdapter;
	/**
	 * True means the next result replaces the list and false means it is appended; onRefresh sets
	 * it before each load, and the first load uses the initial true.
	 */
	private boolean isUpRefresh=true;
	private ArrayList<Dashboard> myReplyList;
	private PullToRefreshListView mPullList;
	/**
	 * Root of the inflated layout; onCreateView returns it, and showEmptyBack later looks up the
	 * empty-state views inside it.
	 */
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initView must run before initData, which uses mPullList and foot.
		initView( inflater);
		initData();
		return view;
	}

	public void initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.layout_aboutdove, null);
		mPullList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mPullList.getRefreshableView().setCacheColorHint(0x000000);
		mPullList.getRefreshableView().setSelector(R.drawable.list_noitem_selector);
		view.findViewById(R.id.dove).setVisibility(View.GONE);// title
		// Footer image that appears only after a page request returns no rows.
		foot=new ImageView(getActivity());
		foot.setImageResource(R.drawable.foot_empty);
	} 
	
	private void initData() {
		mPullList.setOnRefreshListener(this);
		if (mAdapter == null) {
			mAdapter = new AboutLineAdapter(getActivity());
		}
		
		// The footer is added before setAdapter, which older ListView versions require.
		mPullList.getRefreshableView().addFooterView(foot);
		foot.setVisibility(View.GONE);
    	mPullList.getRefreshableView().setAdapter(mAdapter);
   
		// The first load is a refresh, so it sends no start_id.
		onLoadData(true);
	}
	
	private void onLoadData(boolean refresh) {
		if (getActivity() != null) {
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(4);
			// Only a page request sends start_id; a refresh sends just limit and smart_flag, so it
			// has no start point.
			if(!refresh){
				params.add(new ApiParam("start_id", ((AboutDoveboxActivity2) getActivity()).last_dashboard_id_reply));
			}
			params.add(new ApiParam("limit", "18"));
			params.add(new ApiParam("smart_flag", true));
			// Shows the refresh indicator, which onResult clears for every status.
			mPullList.setRefreshing();
			DoveboxClient.requestSync(getActivity(), null, 205, mApiResultHandler, params, true);
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// The fragment may have been detached while the request ran; in that case the
				// result is dropped without touching views.
				if (getActivity() != null) {
					mPullList.onRefreshComplete();
					switch (status) {
					// Statuses -1 and 0 both show an alert dialog built from response.msg.
					case -1:
						Log.d("l99", "exception");
						DialogFactory.createDialog(
								getActivity(),
								android.R.drawable.ic_dialog_alert,
								android.R.string.dialog_alert_title,
								android.R.string.ok,
								response.msg).show();
						break;
					case 0:
						Log.d("l99", "failure");
						DialogFactory.createDialog(
								getActivity(),
								android.R.drawable.ic_dialog_alert,
								android.R.string.dialog_alert_title,
								android.R.string.ok,
								response.msg).show();
						break;
					case 1:
						// An empty result shows the empty screen only when no rows were loaded
						// before; otherwise it falls through to onReplyData, where a page request
						// shows the last-page footer.
						if (response.data.dashboards == null
								|| response.data.dashboards.size() == 0) {
							if (myReplyList == null
									|| myReplyList.size() == 0) {
								showEmptyBack();
								return;
							}
						}
						onReplyData(status, response);
						break;
					}
				}
			}
		};
	}
	
	protected void onReplyData(byte status, Response response) {
		if(getActivity()!=null&&response!=null&&response.data!=null&&response.data.dashboards!=null){
			if(isUpRefresh){
				if(foot.getVisibility()==View.VISIBLE){
					foot.setVisibility(View.GONE);
				}
				// A refresh replaces the whole list with the response's list, which the cast
				// expects to be an ArrayList, and hides any last-page footer.
				myReplyList = (ArrayList<Dashboard>) response.data.dashboards;
				mAdapter.updateData(myReplyList);
			}else{
				// A page request can arrive before any list exists, so an empty one is created to
				// append to.
				if(myReplyList==null) {
					myReplyList=new ArrayList<Dashboard>();
				}
				myReplyList.addAll(response.data.dashboards); // 用下拉后，上拉加载记录                                                                       
				// A page with no rows leaves the list unchanged but shows the footer and the
				// last_page toast.
				if(response.data.dashboards.size() == 0){
                	foot.setVisibility(View.VISIBLE);
                	Toast.makeText(getActivity(), getString(R.string.last_page), Toast.LENGTH_SHORT).show();
				}
				mAdapter.updateData(myReplyList);
			}
			// The cursor stores the last row's comment_id; for example, if the list ends with
			// comment_id 33, the next page request sends start_id 33.
			if(myReplyList!=null&&myReplyList.size()!=0&&getActivity()!=null)
				((AboutDoveboxActivity2) getActivity()).last_dashboard_id_reply=myReplyList.get(myReplyList.size()-1).comment_id;
		}
	}

	 protected void showEmptyBack() {
			if (getActivity() != null) {
				String empty_text1 = getString(R.string.empty_myreplies_title);
				String empty_text2 = getString(R.string.empty_myreplies_subtitle);
				// Hides the title, the list and the dove header, then shows the empty layout with
				// the empty_myreplies texts.
				view.findViewById(R.id.timeline).setVisibility(View.GONE);// 有数据时显示
				view.findViewById(R.id.pull_refresh_list).setVisibility(View.GONE);
				view.findViewById(R.id.dove).setVisibility(View.GONE);
				view.findViewById(R.id.layout_timeline_empty).setVisibility(View.VISIBLE);// 无数据时显示
				((TextView) view.findViewById(R.id.layout_timeline_empty_text1)).setText(empty_text1);
				((TextView) view.findViewById(R.id.layout_timeline_empty_text2)).setText(empty_text2);
			}
	 }

	@Override
	public void onRefresh() {
		mPullList.computeScroll();
		// First visible position 0 means the user pulled at the top, so this is a reload; any
		// other position is treated as paging further down.
		if(mPullList.getRefreshableView().getFirstVisiblePosition() == 0)
		{
			if(getActivity()!=null)
				((AboutDoveboxActivity2) getActivity()).last_dashboard_id_reply=0;
			isUpRefresh=true;
			onLoadData(true);
		} else
		{
			isUpRefresh=false;
			onLoadData(false);

		}
	}

}
