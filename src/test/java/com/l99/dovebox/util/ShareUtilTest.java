/*
 * Checks ShareUtil's share targets for the one post built in setUp. share() calls the instance
 * onShare with a target index and polls until the activity has started something, returning that
 * intent. The static onShare overload, used for targets 2 and 3, reports through
 * WXAPIFactory.lastReq, which setUp clears. Targets 0 and 1 carry a link the server shortens, or
 * LONG when it is down, and target 4 opens FriendListActivity.
 */
package com.l99.dovebox.util;

import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.User;
import com.l99.nyx.data.dto.Content;
import com.l99.stub.StandInServer;
import com.l99.support.SystemSupport.DoveBoxNetState;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
	/**
	 * LONG is the post's full link, built from its dashboard_type 10 and dashboard_data 77.
	 */
	private static final String LONG = "http://www.share.example/view.action?dashboardType=10&dashboardData=77&sourceFlag=true";
	private Activity activity;
	private final Dashboard post = new Dashboard();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// The network state is set to WIFI because with UNKOWN the SDK share sends nothing.
		DoveboxApp.mNetState = DoveBoxNetState.WIFI;
		WXAPIFactory.lastReq = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		post.dashboard_id = 5;
		post.dashboard_type = 10;
		post.dashboard_data = 77;
		post.dashboard_title = "西湖";
		// The content is 31 characters long, so any cut to the abstract shows.
		post.dashboard_content = "0123456789012345678901234567890";
		post.account = new User();
		post.account.name = "小明";
	}

	@After
	public void tearDown() throws Exception {
		StandInServer.stop();
	}

	private Intent share(int which) throws InterruptedException {
		ShareUtil.getInstance().onShare(activity, which, post);
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void mailAndSmsCarryTheShortLink() throws Exception {
		String body = share(0).getStringExtra(Intent.EXTRA_TEXT);
		// The mail body is the author, the title and the shortened link, with blank lines between
		// them.
		assertTrue(body, body.matches("小明\n\n西湖\n\n\n原文链接:http://127.0.0.1:18099/urlshortener/\\w+"));
		// The SMS keeps only the link from the mail body, after a fixed greeting line.
		assertEquals("给你分享一只鸽子\n" + body.substring(body.indexOf("http")), share(1).getStringExtra("sms_body"));
	}

	@Test
	public void theLongLinkGoesWhenShorteningFails() throws Exception {
		// With the server stopped, shortening fails and the SMS carries LONG; the server is
		// started again so tearDown has one to stop.
		StandInServer.stop();
		try {
			assertEquals("给你分享一只鸽子\n" + LONG, share(1).getStringExtra("sms_body"));
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void weChatGetsTheAppMessageOrTheWebPage() throws Exception {
		DoveboxApp.mNetState = DoveBoxNetState.UNKOWN;
		ShareUtil.onShare(activity, 2, null, post);
		assertNull(WXAPIFactory.lastReq);

		DoveboxApp.mNetState = DoveBoxNetState.WIFI;
		ShareUtil.onShare(activity, 2, null, post);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals("doveId=5", ((WXAppExtendObject) req.message.mediaObject).extInfo);

		// isChecked true with target 3 sends a web page to the timeline scene, the long link plus
		// a client key; it is reset at once because it is static and would carry into other tests.
		ShareUtil.isChecked = true;
		ShareUtil.onShare(activity, 3, null, post);
		ShareUtil.isChecked = false;
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(LONG + "&client=key:DoveBoxForGPhone", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void aPhotoSetWithoutPhotosGoesWithoutItsImage() throws Exception {
		// Type 21 with no photos still reaches the SDK through target 3, and target 4 sends an
		// empty icon.
		post.dashboard_type = 21;
		ShareUtil.onShare(activity, 3, null, post);
		assertNotNull(WXAPIFactory.lastReq);
		assertEquals("", ((Content) share(4).getSerializableExtra("share_content")).icon);
	}

	@Test
	public void aFriendInTheAppGetsTheShareThroughTheFriendList() throws Exception {
		Intent pick = share(4);
		assertEquals(FriendListActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(10, pick.getIntExtra("card_pick", 0));
		Content content = (Content) pick.getSerializableExtra("share_content");
		// The abstract keeps the first 28 of the 31 content characters.
		assertEquals("0123456789012345678901234567", content.abstract_text);
		// Every ampersand in the link is escaped as &amp; in the content's url.
		assertEquals(LONG.replace("&", "&amp;") + "&amp;client=key:DoveBoxForGPhone", content.url);
	}
}
