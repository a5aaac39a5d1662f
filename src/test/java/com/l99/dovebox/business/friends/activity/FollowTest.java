/*
 * Drives the Follow activity on its follower and following tabs. open starts the server, signs in,
 * and waits with the clock advancing until the first page shows. The follower test pages by
 * scrolling to the end and calling onRefresh. The following test unfollows from edit mode, then
 * polls the server until the count reflects it. Each test must call open first, because the fields
 * a and list are only set there.
 */
package com.l99.dovebox.business.friends.activity;

import static android.os.Looper.getMainLooper;
import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.startServer;
import static com.l99.dovebox.TestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {
	private Follow a;
	private ListView list;

	private void open(int tab, int rows) throws Exception {
		startServer();
		UserFull me = signIn(100001, 1001, null, PW);
		a = Robolectric.buildActivity(Follow.class, new Intent().putExtra("follow", tab).putExtra("user", me)).setup().get();
		list = (ListView) a.findViewById(android.R.id.list);
		waitWithClock(() -> list.getCount() == rows);
	}

	/**
	 * The title shows the tab label with the total in full-width parentheses, for example 粉丝（26）.
	 */
	private String title() {
		return ((TextView) a.findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void followersComeInPagesOf18UntilTheLastPageRepeats() throws Exception {
		open(Follow.TAB_FOLLOWER, 18);
		assertEquals("粉丝（26）", title());
		// With 26 followers, the first page shows 18 and the next brings the remaining 8; one more
		// request only ends the list.
		for (int rows : new int[] { 26, 27 }) { // 27: the footer that ends the list
			// The test scrolls to the last row before asking for more, as a user reaching the
			// bottom would.
			list.setSelection(list.getCount() - 1);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			a.onRefresh();
			waitWithClock(() -> list.getCount() == rows);
			assertEquals(rows, list.getCount());
		}
		// Exactly one footer marks the end; it is the 27th row counted above.
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void unfollowingInEditModeReachesTheServer() throws Exception {
		open(Follow.TAB_FOLLOWING, 4);
		// This enters edit mode; the 100 ms idle lets the rows redraw with their edit controls.
		a.findViewById(R.id.edit_following).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = list.getChildAt(0);
		// Tapping the status icon reveals that row's delete icon, and tapping that removes the row
		// at once, before the server has answered.
		row.findViewById(R.id.icon_statue).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_icon).getVisibility());
		row.findViewById(R.id.delete_icon).performClick();
		assertEquals(3, list.getCount());
		assertEquals("关注（3）", title());

		Response[] ing = new Response[1]; // asked until the unfollow, sent on its own thread, has landed
		// Up to 20 attempts: each asks request 102 for 1001's following count and stops once it
		// reads 3.
		for (int i = 0; i < 20 && (ing[0] == null || ing[0].data.number != 3); i++) {
			ing[0] = null;
			DoveboxClient.requestSync(a, null, 102, (api, status, r) -> ing[0] = r,
					Collections.<ApiParam<?>>singletonList(new ApiParam<Long>("target_id", 1001L)));
			waitWithClock(() -> ing[0] != null);
		}
		assertEquals(3, ing[0].data.number);
	}
}
