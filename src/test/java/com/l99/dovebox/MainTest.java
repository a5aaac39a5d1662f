package com.l99.dovebox;

import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.l99.android.activities.R;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.userinfo.activity.Search;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Rule
	public final TestRule server = server();

	@Before
	public void start() throws Exception {
		// With a user already signed in, WelcomActivity goes straight on to Main.
		signIn();
	}

	@Test
	public void theLauncherReachesMainWithMyPosts() throws Exception {
		DoveboxApp app = DoveboxApp.getInstance();
		// Uses the launch intent from the app's manifest, the same one the home screen sends.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class, launch).setup().get();
		assertTrue(welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The posts arrive from the server asynchronously, so the looper is run until the list
		// fills.
		waitFor(() -> list.getCount() > 0);
		// Headers and footers are subtracted so only posts are counted: one page of 18.
		assertEquals(18, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first post sits just after the headers, at position getHeaderViewsCount().
		assertEquals("周五啦", ((Dashboard) list.getItemAtPosition(list.getHeaderViewsCount())).dashboard_content);

		// MyInfo's entries: groups to search, the user's own followings
		main.findViewById(R.id.entry_groups).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(Search.class.getName(), search.getComponent().getClassName());
		// The groups entry opens Search with muc set.
		assertTrue(search.getBooleanExtra("muc", false));
		main.findViewById(R.id.entry_following).performClick();
		Intent follow = shadowOf(main).getNextStartedActivity();
		assertEquals(Follow.TAB_FOLLOWING, follow.getIntExtra("follow", -1));
		// The user passed on is the one signIn stored, long_no 100001.
		assertEquals(100001, ((User) follow.getSerializableExtra("user")).long_no);
	}
}
