/*
 * Checks the two list tabs of AboutDoveboxActivity2, the user's own posts and their replies,
 * against the test server. open() signs in as the given long number and starts on the chosen tab.
 * The tests then poll the activity's last_dashboard_id_send or last_dashboard_id_reply field,
 * which stays 0 until a page has loaded and then holds the id that the next page continues from.
 * Rows are counted on the adapter wrapped by the ListView's HeaderViewListAdapter, so header and
 * footer views are left out of the count.
 */
package com.l99.dovebox.business.userinfo;

import static android.os.Looper.getMainLooper;
import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.stay.pull.lib.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDoveboxActivity2Test {
	@Rule
	public final TestRule server = server();

	private AboutDoveboxActivity2 open(long no, int tab) {
		// The account id is derived from the long number: 100001 - 99000 = 1001, and 100005 gives
		// 1005.
		signIn(no, no - 99000, null, PW);
		return Robolectric.buildActivity(AboutDoveboxActivity2.class, new Intent().putExtra("myinfo", tab)).setup().get();
	}

	/**
	 * Each tab is a fragment found by its tag, and its pull-to-refresh wrapper holds the real
	 * ListView.
	 */
	private static ListView list(AboutDoveboxActivity2 a, String tag) {
		return ((PullToRefreshListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.pull_refresh_list))
				.getRefreshableView();
	}

	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void bothTabsListAndPageAfterTheLastRow() throws Exception {
		AboutDoveboxActivity2 a = open(100001, AboutDoveboxActivity2.TAR_MY_SEND);
		waitFor(() -> a.last_dashboard_id_send != 0);
		ListView sends = list(a, "aboutsendfragment");
		assertEquals(18, rows(sends)); // 小明's 25 posts, newest first
		assertEquals("小明", ((TextView) sends.getAdapter().getView(1, null, sends).findViewById(R.id.name_about)).getText().toString());
		// After the first page of 18 rows the send cursor is 9; the second page below brings the
		// count to 25 and the cursor to 1.
		assertEquals(9, a.last_dashboard_id_send);

		// The list is scrolled down and the test waits for the first visible position to move
		// before onRefresh, which then loads the next page rather than the first again.
		sends.setSelection(10);
		waitFor(() -> sends.getFirstVisiblePosition() > 0);
		((AboutSendFragment) a.getSupportFragmentManager().findFragmentByTag("aboutsendfragment")).onRefresh();
		waitFor(() -> a.last_dashboard_id_send == 1);
		assertEquals(25, rows(sends));

		// The reply list loads only after its tab is clicked, so the test waits on the reply
		// cursor, which is kept apart from the send cursor.
		a.findViewById(R.id.tabbar_myreplies_dove).performClick();
		waitFor(() -> a.last_dashboard_id_reply != 0);
		ListView replies = list(a, "aboutreplayfragment");
		assertEquals(5, rows(replies));
		assertEquals(9001, a.last_dashboard_id_reply);
		TextView name = (TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.name_about);
		// A reply row's name shows the replier, 回复, then the person replied to.
		assertEquals("小明 回复 阿诚", name.getText().toString());
	}

	@Test
	public void aRowOpensThePostFetchedById() throws Exception {
		AboutDoveboxActivity2 a = open(100001, AboutDoveboxActivity2.TAR_MY_SEND);
		waitFor(() -> a.last_dashboard_id_send != 0);
		ListView sends = list(a, "aboutsendfragment");
		// Clicking a row's right-hand item starts DashboardContent with only the post id, 29; the
		// opened screen fetches the rest itself, so the test waits for its name before checking
		// text, reply count and three photos.
		sends.getAdapter().getView(1, null, sends).findViewById(R.id.timeline_right_item_about).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(29L, next.getLongExtra("dashboard_id", 0));
		DashboardContent post = Robolectric.buildActivity(DashboardContent.class, next).setup().get();
		TextView name = (TextView) post.findViewById(R.id.dashboard_name);
		waitFor(() -> name.length() > 0);
		assertEquals("小明", name.getText().toString());
		assertEquals("加班到很晚", ((TextView) post.findViewById(R.id.dashboard_content)).getText().toString());
		assertEquals("1 条回复", ((TextView) post.findViewById(R.id.dashboard_reply_num)).getText().toString());
		assertEquals(3, ((ViewGroup) post.findViewById(R.id.dashboard_photos)).getChildCount());
	}

	@Test
	public void anEmptyListShowsTheEmptyText() throws Exception {
		// User 100005 has no posts, so the empty layout becomes visible once the first load
		// returns.
		AboutDoveboxActivity2 a = open(100005, AboutDoveboxActivity2.TAR_MY_SEND);
		View empty = a.findViewById(R.id.layout_timeline_empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("还没有放飞过鸽子", ((TextView) a.findViewById(R.id.layout_timeline_empty_text1)).getText().toString());
		// to the other tab and back: its list once
		for (int tab : new int[] { R.id.tabbar_myreplies_dove, R.id.tabbar_mysends_dove, R.id.tabbar_myreplies_dove }) {
			a.findViewById(tab).performClick();
			shadowOf(getMainLooper()).idle();
		}
		// Three tab switches leave two children under about_father, not four, so returning to a
		// tab reuses its fragment.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.about_father)).getChildCount());
	}
}
