/*
 * Checks that RecentHelper's recent chats, and the unread badge Notifies reports, survive closing
 * the DoveOpenHelper singleton. The first test saves two person messages and one group message,
 * closes the database and reads them back through findRecent. findRecent keys a chat by account id
 * plus a group flag. ChatUtils.lower then drains the unread total, which reaches the listener only
 * after the main looper is idled. The second test shows that friend rows and org read state
 * outlive a close, that deleting a user also drops its recent chat, and that onRefresh clears the
 * orgs.
 */
package com.l99.dovebox.business.chat.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.nyx.data.dto.NYXUser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentHelperTest {
	/**
	 * The name comes from the account id, so user(1003, ...) is named "u1003"; the friend-row
	 * assertion below relies on that.
	 */
	static NYXUser user(long accountId, long longNo) {
		NYXUser u = new NYXUser();
		u.account_id = accountId;
		u.long_no = longNo;
		u.name = "u" + accountId;
		return u;
	}

	private static ChatMessage text(String s) {
		ChatMessage m = new ChatMessage();
		m.setMsgText(s);
		return m;
	}

	@Test
	public void savedMessagesAndUnreadCountsOutliveTheHelper() {
		// A one-element array lets the lambda write the value; -1 means the listener never fired.
		int[] badge = { -1 };
		// A hidden badge is reported as 0, so a final 0 covers both a hidden badge and an emptied
		// one.
		Notifies.getInstance().addMessageListener((shown, num) -> badge[0] = shown ? num : 0);
		RecentHelper.saveMessage(user(1002, 100002), text("你好"), false, true);
		RecentHelper.saveMessage(user(1002, 100002), text("在吗"), false, true);
		// This is the group chat for 5001; it reads back with zero unread, while the two person
		// messages above count two.
		RecentHelper.saveMessage(user(5001, 900001), text("大家好"), true, false);
		// Closing the shared helper means the reads below must come from a reopened database.
		DoveOpenHelper.getInstance(DoveboxApp.getInstance()).close();

		NYXUser chat = RecentHelper.findRecent(1002, false);
		assertEquals(2, chat.un_read_count);
		assertEquals("在吗", chat.chatMessages.get(1).msgText);
		assertEquals(0, RecentHelper.findRecent(5001, true).un_read_count);
		// The same id without the group flag finds nothing, so person and group recents are kept
		// apart.
		assertNull(RecentHelper.findRecent(5001, false));
		// Badge changes are delivered through the main looper, so the listener sees nothing until
		// the looper is idled.
		shadowOf(getMainLooper()).idle();
		assertEquals(2, badge[0]);

		ChatUtils.lower(1);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, badge[0]);
		// Lowering by more than remains stops at zero: 1 - 5 gives 0, and adding zero then reads
		// the stored total back as 0.
		ChatUtils.lower(5);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, badge[0]);
		assertEquals(0, DoveOpenHelper.getInstance(DoveboxApp.getInstance()).addUnread(0));
	}

	@Test
	public void friendsAndOrgsStayUntilDeletedOrSignedOut() {
		// This is a separate instance rather than getInstance; it is closed before the singleton
		// reads the rows back.
		DoveOpenHelper db = new DoveOpenHelper(DoveboxApp.getInstance());
		db.insertUser(user(1003, 100003), "dovebox_friendlist");
		RecentHelper.saveRecent(user(1003, 100003), 1);
		RecentHelper.saveOrgs(Arrays.asList(user(5001, 900001)));
		// Marking the org found by its long number leaves it read after reopening; the null call
		// after it must not throw.
		RecentHelper.updateOrg(RecentHelper.findOrg(900001));
		RecentHelper.updateOrg(null);
		db.close();

		db = DoveOpenHelper.getInstance(DoveboxApp.getInstance());
		assertEquals("u1003", db.rawUserByAccountId(1003, "dovebox_friendlist").name);
		assertTrue(RecentHelper.findOrg(900001).isRead);
		// Deleting the user removes both its friend row and the recent chat saved for it, but
		// leaves the org alone.
		db.delete(user(1003, 100003));
		assertNull(db.rawUserByAccountId(1003, "dovebox_friendlist"));
		assertNull(RecentHelper.findRecent(1003, false));
		assertNotNull(RecentHelper.findOrg(900001));
		// onRefresh removes the org that the delete left in place.
		db.onRefresh();
		assertNull(RecentHelper.findOrg(900001));
	}
}
