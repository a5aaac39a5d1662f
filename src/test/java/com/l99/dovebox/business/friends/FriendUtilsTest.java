package com.l99.dovebox.business.friends;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.utils.LocationUtils;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.stub.StandInServer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendUtilsTest {
	private DoveOpenHelper db;

	@Before
	public void start() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		db = DoveOpenHelper.getInstance(DoveboxApp.getInstance());
	}

	@After
	public void stop() throws Exception {
		StandInServer.stop();
	}

	private static void signIn(long longNo, long accountId) throws Exception {
		UserFull me = new UserFull();
		me.long_no = longNo;
		me.account_id = accountId;
		me.password = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("123456".getBytes("UTF-8"))));
		DoveboxApp.getInstance().setUser(me);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	private static NYXUser user(long accountId) {
		NYXUser u = new NYXUser();
		u.account_id = accountId;
		return u;
	}

	@Test
	public void theFriendListReplacesTheStoredOne() throws Exception {
		signIn(100001, 1001);
		db.insertUser(user(1009), "dovebox_friendlist");
		FriendUtils.getFriendList(DoveboxApp.getInstance(), 1001);
		await(() -> db.rawUserByAccountId(1002, "dovebox_friendlist") != null);
		assertEquals("小红", db.rawUserByAccountId(1002, "dovebox_friendlist").name);
		assertEquals(2, db.rawUserByAccountId(1003, "dovebox_friendlist").relationship);
		assertNull(db.rawUserByAccountId(1009, "dovebox_friendlist"));
	}

	@Test
	public void aRequestAnsweredByARequestMakesFriends() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		signIn(100001, 1001);
		FriendUtils.addFriend(activity, user(1004));
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());

		signIn(100004, 1004);
		FriendUtils.addFriend(activity, user(1001));
		await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("你们已经是好友了", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", db.rawUserByAccountId(1001, "dovebox_friendlist").name);

		FriendUtils.addFriend(activity, user(1004));
		await(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("好友请求发送失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePlaceNearestAPointNamesIt() throws Exception {
		signIn(100001, 1001);
		assertEquals("断桥", LocationUtils.getAddrByLatLng("30.262", "120.151"));
	}
}
