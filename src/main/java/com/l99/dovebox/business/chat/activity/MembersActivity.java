/*
 * onCreate sets up an ArrayAdapter of names, then asks NYXClient for the members of the org given
 * by the long_no extra. The result handler fills mMembers and the adapter in the same order, so a
 * row's position indexes its NYXUser. It then sends the whole list in the sticky broadcast.
 * onItemClick relies on that shared order to pick the member to open.
 */
package com.l99.dovebox.business.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group chat's org (its "long_no"), from the chat server (api 103). Once loaded they also go
 * out as the sticky "dovebox_action_orga_members" broadcast ("members"), which the group chat screen listens
 * for. Tapping a member opens their page.
 */
public class MembersActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Kept in step with mAdapter: the n-th name shown belongs to the n-th user here.
	 */
	private final ArrayList<NYXUser> mMembers = new ArrayList<NYXUser>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_members);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.members_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		// Without the extra, 0 is sent as long_no.
		params.add(new ApiParam<Long>("long_no", getIntent().getLongExtra("long_no", 0)));
		NYXClient.requestSync(this, 103, new ApiResponseHandler<NYXResponse>() {
			@Override
			public void onResult(int api, byte status, NYXResponse response) {
				// Any status other than 1 shows the error and leaves the list empty, and no
				// broadcast is sent.
				if (status != 1) {
					Toast.makeText(MembersActivity.this, R.string.members_load_error, Toast.LENGTH_SHORT).show();
					return;
				}
				for (NYXUser member : response.data.users) {
					mMembers.add(member);
					mAdapter.add(member.name);
				}
				// The broadcast is sticky, so a receiver registered after it still gets the latest
				// list.
				sendStickyBroadcast(new Intent("dovebox_action_orga_members").putExtra("members", mMembers));
			}
		}, params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mMembers directly, since users and names were added in the same
		// order.
		startActivity(new Intent(this, UserDomain.class)
				.putExtra("user", mMembers.get(position)));
	}
}
