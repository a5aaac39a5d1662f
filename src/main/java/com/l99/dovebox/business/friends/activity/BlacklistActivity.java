/*
 * onCreate binds an empty list to mAdapter. onResume asks for the blocked users, and the handler
 * from getApiResultHandler fills mUsers and the adapter's names together. A tap finds the user by
 * position in mUsers, so both must keep the same length and order.
 */
package com.l99.dovebox.business.friends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.base.BaseActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the signed-in user blocked (NYX api 43). A row opens the user's page, where the block is lifted; the
 * list loads again each time this screen shows.
 */
public class BlacklistActivity extends BaseActivity<DoveboxApp, NYXResponse> implements AdapterView.OnItemClickListener {
	/**
	 * Index i here and row i of the adapter are the same user.
	 */
	private final List<NYXUser> mUsers = new ArrayList<NYXUser>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_blacklist);
		ListView list = (ListView) findViewById(R.id.blacklist_list);
		// The empty view shows while no user is listed, including before the first answer.
		list.setEmptyView(findViewById(R.id.blacklist_empty));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume drops a user who was unblocked on their page.
		NYXClient.requestSync(this, 43, mApiResultHandler, null);
	}

	@Override
	protected ApiResponseHandler<NYXResponse> getApiResultHandler() {
		return new ApiResponseHandler<NYXResponse>() {
			@Override
			public void onResult(int api, byte status, NYXResponse response) {
				if (status != 1) {
					// Status 0 shows the server's own message; any other failure shows the network
					// error text. The current rows stay as they were.
					Toast.makeText(BlacklistActivity.this, status == 0 ? response.msg : getString(R.string.account_net_failed),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Both are cleared before filling, so a reload replaces the rows instead of adding
				// to them.
				mUsers.clear();
				mAdapter.clear();
				for (NYXUser u : response.data.users) {
					mUsers.add(u);
					mAdapter.add(u.name);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The whole user goes to UserDomain as the "user" extra.
		startActivity(new Intent(this, UserDomain.class)
				.putExtra("user", mUsers.get(position)));
	}
}
