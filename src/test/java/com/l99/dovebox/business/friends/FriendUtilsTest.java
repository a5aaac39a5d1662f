/*
 * Checks FriendUtils and LocationUtils against the server that the server() rule runs, signed in
 * through TestSupport.signIn. getFriendList replaces the stored friend table as a whole. Two users
 * asking to add each other become friends. A coordinate lookup returns the name of the nearest
 * place. Friend calls finish on other threads, so each assertion first polls with waitFor.
 */
package com.l99.dovebox.business.friends;

import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.utils.LocationUtils;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.nyx.data.dto.NYXUser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendUtilsTest {
	/**
	 * This is the shared DoveOpenHelper singleton that the code under test writes into.
	 */
	private DoveOpenHelper db;

	@Rule
	public final TestRule server = server();

	@Before
	public void start() throws Exception {
		db = DoveOpenHelper.getInstance(DoveboxApp.getInstance());
	}

	private static NYXUser user(long accountId) {
		NYXUser u = new NYXUser();
		u.account_id = accountId;
		return u;
	}

	@Test
	public void theFriendListReplacesTheStoredOne() throws Exception {
		signIn(100001, 1001, null, PW);
		// The server's list doesn't hold this row, so its absence afterwards shows the fetched
		// list replaces the table rather than merging into it.
		db.insertUser(user(1009), "dovebox_friendlist");
		FriendUtils.getFriendList(DoveboxApp.getInstance(), 1001);
		// The fetch is asynchronous, so the test waits until a server row appears before reading.
		waitFor(() -> db.rawUserByAccountId(1002, "dovebox_friendlist") != null);
		assertEquals("小红", db.rawUserByAccountId(1002, "dovebox_friendlist").name);
		assertEquals(2, db.rawUserByAccountId(1003, "dovebox_friendlist").relationship);
		assertNull(db.rawUserByAccountId(1009, "dovebox_friendlist"));
	}

	@Test
	public void aRequestAnsweredByARequestMakesFriends() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		signIn(100001, 1001, null, PW);
		// Signed in as 1001, this sends a request to 1004, which the first toast confirms.
		FriendUtils.addFriend(activity, user(1004));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());

		// Switching to 1004 and asking for 1001 answers the pending request, so 1001 is stored in
		// the friend list.
		signIn(100004, 1004, null, PW);
		FriendUtils.addFriend(activity, user(1001));
		// The test counts toasts rather than checking text, because the latest text is already
		// non-null from the first request.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("你们已经是好友了", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", db.rawUserByAccountId(1001, "dovebox_friendlist").name);

		// Still signed in as 1004, asking to add 1004 itself fails.
		FriendUtils.addFriend(activity, user(1004));
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("好友请求发送失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePlaceNearestAPointNamesIt() throws Exception {
		signIn(100001, 1001, null, PW);
		// This returns its result directly, so no waiting is needed.
		assertEquals("断桥", LocationUtils.getAddrByLatLng("30.262", "120.151"));
	}
}
