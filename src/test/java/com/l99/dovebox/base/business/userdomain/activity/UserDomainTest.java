/*
 * Drives UserDomain under Robolectric against the server kept by the server() rule, with a session
 * signed in before each test. open builds the activity from an intent, and the other helpers read
 * header texts, tap views and reach the post list's own adapter. view asks the server directly for
 * one account's relation, so a test can check that a tap changed server state and not only the
 * button. The tests cover opening a space by number and filtering it by month, running with the
 * server down, and unfollowing then following again.
 */
package com.l99.dovebox.base.business.userdomain.activity;

import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.TestSupport;
import com.l99.dovebox.base.business.userdomain.widget.DropDownMenu;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.User;
import com.l99.stub.StandInServer;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserDomainTest {
	/**
	 * Used as is as the password half of the Basic credentials in view.
	 */
	private static final String PW = "e10adc3949ba59abbe56e057f20f883e";
	/**
	 * Set by open and read by every helper, so each test must call open before it reads a view.
	 */
	private UserDomain a;

	@Rule
	public final TestRule server = server();

	@Before
	public void signIn() throws Exception {
		TestSupport.signIn();
	}

	private void open(Intent intent) {
		// setClass points the intent at UserDomain, so callers only supply extras; setup() runs
		// the lifecycle through resume, so views exist when get() returns.
		a = Robolectric.buildActivity(UserDomain.class, intent.setClass(DoveboxApp.getInstance(), UserDomain.class)).setup().get();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private ListAdapter posts() {
		// The refreshable ListView carries header views, so its adapter is a
		// HeaderViewListAdapter; unwrapping it gives counts and positions that start at the first
		// post.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_userdomain_list)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/** What the server says 100001 sees of the account. */
	private static String view(long accountId) {
		try {
			// Bypasses the app and authenticates as 100001 with PW in a Basic header; the raw body
			// is returned, and tests match substrings such as "follow":1 in it.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18099/nyx/user/view?target_id=" + accountId).openConnection();
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(("100001:" + PW).getBytes()));
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			// Rethrown unchecked so callers need not declare IOException; a failed request fails
			// the test.
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void aNumberOpensTheSpaceAndAMonthFiltersIt() throws Exception {
		open(new Intent().putExtra("long_no", 100002L));
		// Waits for every value the assertions below read, so none of them sees a screen that is
		// still loading.
		waitFor(() -> posts().getCount() == 3 && a.findViewById(R.id.user_add_friend).getVisibility() == View.GONE
				&& text(R.id.userDomaintimeFileterTextView).length() > 0 && text(R.id.layout_userdomain_header_my_location).length() > 0);
		assertEquals("小红", text(R.id.layout_userdomain_header_user_name));
		assertEquals("鸽子号：100002", text(R.id.layout_userdomain_header_user_number));
		assertEquals("南京路步行街", text(R.id.layout_userdomain_header_my_location));
		assertEquals("已关注", text(R.id.user_add_attention));
		assertEquals(20, ((Dashboard) posts().getItem(0)).dashboard_id);
		// 903: posts in 2012-11, 2013-02 and 2013-04; the tip points at the years until the picker is opened
		assertEquals("2012  2013", text(R.id.userDomaintimeFileterTextView));
		// Until the picker is opened, the tooltip frame holds exactly one child, the tip.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.userdomain_tooltipframelayout)).getChildCount());

		// Tapping the layout opens the date picker dialog; two month-minus taps and OK apply a
		// month two steps back from the picker's start, which leaves one post, id 15.
		click(R.id.layout_userdomain);
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.dateslider_month_minus).performClick();
		picker.findViewById(R.id.dateslider_month_minus).performClick();
		picker.findViewById(R.id.dateslider_ok).performClick();
		waitFor(() -> posts().getCount() == 1);
		assertEquals(15, ((Dashboard) posts().getItem(0)).dashboard_id);
		// A refresh with the month filter active must keep the filter, so the count stays 1; the
		// list's first child is watched, and its hiding marks the end of the refresh.
		a.onRefresh();
		View refreshing = ((ViewGroup) a.findViewById(R.id.pull_refresh_userdomain_list)).getChildAt(0);
		waitFor(() -> refreshing.getVisibility() == View.GONE);
		assertEquals(1, posts().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.userdomain_filter).getVisibility());
		assertTrue(text(R.id.userdomain_filter_text).startsWith("2013年"));

		// Closing the filter reloads all three posts and hides the filter bar.
		click(R.id.userdomain_close_timefilter);
		waitFor(() -> posts().getCount() == 3);
		assertEquals(View.GONE, a.findViewById(R.id.userdomain_filter).getVisibility());

		// the screen reused for another space: that space's months
		a.onNewIntent(new Intent().putExtra("long_no", 100003L));
		// The tip now shows a single year, so the months are loaded again for the new space and
		// not kept from the old one.
		waitFor(() -> text(R.id.userDomaintimeFileterTextView).equals("2013"));
	}

	/**
	 * Passed whole in the "user" extra instead of a "long_no"; its account_id 1004 is the one
	 * view(1004) asks about.
	 */
	private static User dawei() {
		User dawei = new User();
		dawei.account_id = 1004;
		dawei.long_no = 100004;
		dawei.name = "大伟";
		return dawei;
	}

	@Test
	public void withoutTheServerNothingIsSentNorShown() throws Exception {
		// The server stops before the screen opens, so loading the relation fails with a toast;
		// the two taps that follow must leave the list empty.
		StandInServer.stop();
		open(new Intent().putExtra("user", dawei()));
		waitFor(() -> "获取你们的关系失败".equals(ShadowToast.getTextOfLatestToast()));
		click(R.id.user_add_attention);
		click(R.id.user_add_friend);
		assertEquals(0, posts().getCount());
	}

	@Test
	public void unfollowThenFollowChangeTheServer() throws Exception {
		open(new Intent().putExtra("user", dawei()));
		// Waits for both the follow label and the empty-list text, since the assertions read both.
		waitFor(() -> text(R.id.user_add_attention).equals("已关注") && text(R.id.layout_userdomain_empty_text1).length() > 0);
		assertEquals("TA还没有放飞过鸽子", text(R.id.layout_userdomain_empty_text1));
		// The server reports the follow before any tap, so the later "follow":0 can only come from
		// the menu action.
		assertTrue(view(1004).contains("\"follow\":1"));

		click(R.id.user_add_more);
		// The more button shows a DropDownMenu in a PopupWindow whose content is a ListView; the
		// loop looks up itemId 3 by search, so the test does not depend on item order.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getCount(); i++) {
			if (((DropDownMenu.Menu) menu.getItemAtPosition(i)).itemId == 3)
				menu.performItemClick(null, i, 3);
		}
		waitFor(() -> text(R.id.user_add_attention).equals("关注"));
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertTrue(view(1004).contains("\"follow\":0"));

		// refused (no server): the button is back
		StandInServer.stop();
		// With the server stopped, the follow request fails and the button must return to its
		// unfollowed label.
		click(R.id.user_add_attention);
		waitFor(() -> text(R.id.user_add_attention).equals("关注"));
		StandInServer.start();
		click(R.id.user_add_attention);
		// The label flips at once, before the request is answered, while the server's change is
		// awaited separately just below.
		assertEquals("已关注", text(R.id.user_add_attention));
		waitFor(() -> view(1004).contains("\"follow\":1"));
		assertTrue(view(1004).contains("\"follow\":1"));
	}
}
