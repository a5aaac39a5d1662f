/*
 * Lists the search kinds from the search_kinds array in a plain ListView and lets the host Search
 * activity handle the clicks, passing on only the row position. It makes no requests, so it has no
 * result handler.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.l99.android.activities.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.userinfo.activity.Search;
import com.l99.dovebox.common.data.dto.Response;

/** The ways to find friends; a pick goes to Search.onItemClick (0 contacts, 1 name, 2 phone). */
public class SearchMain extends BaseFragment<Search, DoveboxApp, Response> {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(mActivity);
		list.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.search_kinds)));
		// The host activity is the listener, and the click position follows the order of the
		// array.
		list.setOnItemClickListener(mActivity);
		return list;
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}
}
