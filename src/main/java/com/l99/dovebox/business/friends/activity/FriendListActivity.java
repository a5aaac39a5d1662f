/*
 * Reads the stored friend list once into mFriends and a matching list of names for the list view.
 * A tap picks by position and always finishes the screen; what happens to the pick depends only on
 * card_pick.
 */
package com.l99.dovebox.business.friends.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.l99.android.activities.R;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.nyx.data.dto.NYXUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a friend of the local friend list. card_pick 4: the friend goes back to the caller as "card";
 * card_pick 10: the chat with the friend opens, carrying the "share_content" or the "forward" message to send there.
 */
public class FriendListActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Kept in the order of the names shown, so a row's position indexes its friend.
	 */
	private final List<NYXUser> mFriends = new ArrayList<NYXUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friend_list);
		List<String> names = new ArrayList<String>();
		// Read once; a friend list refreshed in the meantime shows only when the screen opens
		// again.
		mFriends.addAll(DoveOpenHelper.getInstance(this).rawUsers(DoveOpenHelper.FRIEND_LIST));
		for (NYXUser friend : mFriends) {
			names.add(friend.name);
		}
		ListView list = (ListView) findViewById(R.id.friend_list);
		list.setEmptyView(findViewById(R.id.friend_list_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NYXUser friend = mFriends.get(position);
		// Any value other than 10, including a missing extra (read as 0), returns the friend to
		// the caller.
		if (getIntent().getIntExtra("card_pick", 0) == 10) {
			Intent chat = new Intent(this, ChattingActivity.class);
			chat.putExtra("account_id", friend.account_id);
			chat.putExtra("nyx_account", friend);
			// Either extra may be absent; it is then passed on as null.
			chat.putExtra("share_content", getIntent().getSerializableExtra("share_content"));
			chat.putExtra("forward", getIntent().getSerializableExtra("forward"));
			startActivity(chat);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("card", friend));
		}
		// Ends the picker in both cases, so going back from the chat does not return to it.
		finish();
	}
}
