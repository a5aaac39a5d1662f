/*
 * Robolectric tests for what WeChat sends to the app. welcome builds an entry screen from an
 * intent, checks that it finishes at once and forwards to WelcomActivity with the post's id, then
 * returns that intent so a test can follow the chain to DashboardContent and Main. The last test
 * signs in, starts a share from a plain Activity, then delivers a cancel code and checks the
 * toast.
 */
package com.l99.android.activities.wxapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Main;
import com.l99.dovebox.TestSupport;
import com.l99.dovebox.WelcomActivity;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.dialog.DoveDialog;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What WeChat hands the app: a shared post's message or link, and the answer to a share. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	private final DoveboxApp app = DoveboxApp.getInstance();

	/**
	 * Shared check for both entry screens: whatever arrives must become a WelcomActivity start
	 * that carries weixin and the dashboardId given as id.
	 */
	private Intent welcome(Class<? extends Activity> screen, Intent intent, String id) {
		Activity a = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WelcomActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("weixin", next.getStringExtra("weixin"));
		assertEquals(id, next.getStringExtra("dashboardId"));
		return next;
	}

	@Test
	public void aMessageFromWeChatOpensItsPostOverMain() {
		// The ext info's doveId value, here 28, is what becomes the dashboardId string.
		Intent next = welcome(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND, 4)
				.putExtra(WXAPIFactory.EXTRA_EXT_INFO, "doveId=28"), "28");
		WelcomActivity w = Robolectric.buildActivity(WelcomActivity.class, next).setup().get();
		// getNextStartedActivity hands back the latest start first, so DashboardContent was
		// started after Main and opens over it.
		Intent post = shadowOf(w).getNextStartedActivity();
		assertEquals(DashboardContent.class.getName(), post.getComponent().getClassName());
		// The id arrives as a string but reaches DashboardContent as the long extra dashboard_id.
		assertEquals(28L, post.getLongExtra("dashboard_id", 0));
		assertEquals(Main.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		// An empty doveId still forwards to WelcomActivity, with an empty dashboardId.
		welcome(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND, 4)
				.putExtra(WXAPIFactory.EXTRA_EXT_INFO, "doveId="), "");
	}

	@Test
	public void aLinkInWeChatOpensItsPost() {
		// A viewed link's dashboardid query parameter, here 30, becomes the dashboardId; the
		// client parameter does not take part.
		welcome(WXFriendsActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://127.0.0.1:18099/dove?dashboardid=30&client=x")), "30");
	}

	@Test
	public void theAnswerToAShareIsToastedOnTheScreenItStartedFrom() {
		// A signed-in user and a post with an account let the share dialog set itself up before
		// its WeChat entry is clicked.
		TestSupport.signIn();
		Dashboard post = new Dashboard();
		post.account = new User();
		DoveDialog share = new DoveDialog(Robolectric.buildActivity(Activity.class).setup().get());
		share.setDashboard(post);
		share.initView();
		share.onClick(null, 4); // view, e-mail, SMS, WeChat message, WeChat web page
		// The entry screen gets only an error code, the user-cancel one, and must still finish at
		// once.
		Activity a = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get();
		assertTrue(a.isFinishing());
		// Runs the main looper's posted work so the toast is shown before it is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(app.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
	}
}
