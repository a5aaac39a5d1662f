/*
 * Runs a search for a key and shows the users found in a FollowAdapter list. onClick, or a
 * subclass, calls search, which picks the NYX or the dovebox client by the host's isMuc flag. Both
 * answers end in show, which refills mUsers in place, so the adapter holding that same list only
 * needs notifyDataSetChanged. A row click reads mUsers at the clicked position and starts the chat
 * or profile screen.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.friends.adapter.FollowAdapter;
import com.l99.dovebox.business.userinfo.activity.Search;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.Start;

import java.util.ArrayList;
import java.util.List;

/**
 * Users whose name (or long_no) holds the key typed in (dovebox 7), opening their profile; in muc mode orgs
 * (NYX 104), opening their group chat. SearchPhone and SearchContacts look up other keys the same way.
 */
public class SearchName extends BaseFragment<Search, DoveboxApp, Response>
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected EditText mKey;
	/**
	 * Shared with mAdapter and never replaced, only cleared and refilled.
	 */
	private final List<NYXUser> mUsers = new ArrayList<NYXUser>();
	private FollowAdapter mAdapter;

	/**
	 * A handler of its own, because NYX answers come as NYXResponse rather than Response.
	 */
	private final ApiResponseHandler<NYXResponse> mOrgHandler = new ApiResponseHandler<NYXResponse>() {
		@Override
		public void onResult(int api, byte status, NYXResponse response) {
			show(status, status == 1 ? response.data.users : null, response == null ? null : response.msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_search, container, false);
		mKey = (EditText) view.findViewById(R.id.search_key);
		mKey.setHint(mActivity.isMuc ? R.string.hint_search_org : R.string.hint_search_name);
		view.findViewById(R.id.search_go).setOnClickListener(this);
		ListView list = (ListView) view.findViewById(R.id.search_list);
		mAdapter = new FollowAdapter(mActivity, mUsers, null, 0);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String key = mKey.getText().toString().trim();
		// An empty or blank key sends nothing and leaves the list as it is.
		if (key.length() > 0) {
			search(key);
		}
	}

	/**
	 * Protected so that subclasses can search with a key they build themselves, as SearchContacts
	 * does.
	 */
	protected void search(String key) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(3);
		params.add(new ApiParam<String>("key", key));
		if (mActivity.isMuc) {
			NYXClient.requestSync(mActivity, 104, mOrgHandler, params);
		} else {
			// The dovebox search asks only for the first page, of at most 50 users; the org search
			// sends the key alone.
			params.add(new ApiParam<Integer>("nowpage", 1));
			params.add(new ApiParam<Integer>("limit", 50));
			DoveboxClient.requestSync(mActivity, mActivity, 7, mApiResultHandler, params);
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				show(status, status == 1 ? response.data.users : null, response == null ? null : response.msg);
			}
		};
	}

	private void show(byte status, List<NYXUser> users, String msg) {
		// Cleared first, so a failure also empties the list shown before.
		mUsers.clear();
		if (status == 1) {
			mUsers.addAll(users);
		} else {
			// Without a server message, the generic exception text is shown.
			Toast.makeText(mActivity, msg == null ? getString(R.string.exception_string) : msg, Toast.LENGTH_SHORT).show();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mUsers directly, since the list has no header rows.
		NYXUser user = mUsers.get(position);
		Bundle extras = new Bundle();
		// The chat screen gets the org's account_id and the whole user; the profile gets only the
		// user.
		if (mActivity.isMuc) {
			extras.putBoolean("muc", true);
			extras.putLong("account_id", user.account_id);
			extras.putSerializable("nyx_account", user);
		} else {
			extras.putSerializable("user", user);
		}
		Start.start(mActivity, mActivity.isMuc ? ChattingActivity.class : UserDomain.class, extras,
				com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}
}
