/*
 * Opens FriendListActivity over two stored friends and picks one row in each of two modes chosen
 * by the "card_pick" extra. With 4, the activity returns the picked friend as its result. With 10,
 * it starts ChattingActivity with that friend and passes the share and forward extras through.
 * Both modes finish the activity after the pick.
 */
package com.l99.dovebox.business.friends.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {

	/**
	 * Stores 1003 and then 1002, named 好友 plus their long number, and clicks the given row. The
	 * list shows them in reverse of insertion: 1002 at position 0 and 1003 at position 1, which
	 * both tests rely on.
	 */
	private static FriendListActivity pick(Intent intent, int position) {
		for (long[] f : new long[][] { { 1003, 100003 }, { 1002, 100002 } }) {
			NYXUser u = new NYXUser();
			u.account_id = f[0];
			u.long_no = f[1];
			u.name = "好友" + f[1];
			DoveOpenHelper.getInstance(DoveboxApp.getInstance()).insertUser(u, DoveOpenHelper.FRIEND_LIST);
		}
		FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.friend_list);
		assertEquals(2, list.getCount());
		// No row view is passed, so the pick works from the position alone.
		list.performItemClick(null, position, position);
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void aCardPickReturnsTheFriend() {
		// A "card_pick" of 4 selects the mode that returns a result.
		Intent intent = new Intent(DoveboxApp.getInstance(), FriendListActivity.class).putExtra("card_pick", 4);
		FriendListActivity activity = pick(intent, 1);
		// Position 1 is friend 1003, returned under the "card" extra.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("好友100003", ((NYXUser) shadowOf(activity).getResultIntent().getSerializableExtra("card")).name);
	}

	@Test
	public void aSharePickOpensTheChatWithTheShareOrForward() {
		Content content = new Content();
		content.title = "西湖";
		ChatMessage forward = new ChatMessage();
		forward.msgText = "转给你";
		// A "card_pick" of 10 opens a chat instead of returning, carrying both extras along.
		Intent intent = new Intent(DoveboxApp.getInstance(), FriendListActivity.class).putExtra("card_pick", 10)
				.putExtra("share_content", content).putExtra("forward", forward);
		Intent chat = shadowOf(pick(intent, 0)).getNextStartedActivity();
		assertEquals("com.l99.dovebox.business.chat.activity.ChattingActivity", chat.getComponent().getClassName());
		// The chat gets both the account id and the full user for position 0, friend 1002.
		assertEquals(1002, chat.getLongExtra("account_id", 0));
		assertEquals(100002, ((NYXUser) chat.getSerializableExtra("nyx_account")).long_no);
		assertEquals("西湖", ((Content) chat.getSerializableExtra("share_content")).title);
		assertEquals("转给你", ((ChatMessage) chat.getSerializableExtra("forward")).msgText);
	}
}
