/*
 * Exercises NotificationActivity's list of notices for user 100001. The @Before step starts the
 * server, signs in and waits with waitWithClock until the list shows 7 rows. choose() clicks row
 * 3, which opens a dialog, and then presses one of that dialog's buttons. Each test then reads the
 * list, the server's copy of a post through DoveboxClient, or the activities the screen starts.
 */
package com.l99.dovebox.business.userinfo.activity;

import static android.os.Looper.getMainLooper;
import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.startServer;
import static com.l99.dovebox.TestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
	private NotificationActivity a;
	private ListView list;

	@Before
	public void open() throws Exception {
		startServer();
		signIn(100001, 1001, null, PW);
		a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		list = (ListView) a.findViewById(android.R.id.list);
		waitWithClock(() -> list.getCount() == 7);
	}

	/** Row 3: 大伟's reply 9009 on post 30; the dialog's button. */
	private void choose(int button) {
		shadowOf(list).performItemClick(3);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Idling the main looper runs what the button click posted before the test looks at the
		// result.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void theNextPageAfterTheLastRepeatsItAndEndsTheList() throws Exception {
		// Selecting the last row and letting 100 ms pass before onRefresh asks for the page after
		// it; that page repeats the last notice, so the count grows by one to 8 and a single
		// footer marks the end.
		list.setSelection(6);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		a.onRefresh();
		waitWithClock(() -> list.getFooterViewsCount() == 1);
		assertEquals(8, list.getCount());
	}

	@Test
	public void aReplyReachesTheServer() throws Exception {
		choose(R.id.operate_left_top);
		((EditText) a.findViewById(R.id.operate_dove_edit)).setText("收到");
		a.findViewById(R.id.operate_dove_send).performClick();
		// The reply form sits on the back stack, so an empty back stack means the send has
		// finished.
		waitWithClock(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 0);
		Response[] post = new Response[1];
		// Request 201 fetches post 30 by dashboard_id; a notes_num of 2 shows the reply was added
		// to it.
		DoveboxClient.requestSync(a, null, 201, (api, status, r) -> post[0] = r,
				Collections.<ApiParam<?>>singletonList(new ApiParam<Long>("dashboard_id", 30L)));
		waitWithClock(() -> post[0] != null);
		assertEquals(2, post[0].data.dashboards.get(0).notes_num);
	}

	@Test
	public void viewOpensThePostAndTheAvatarTheUser() throws Exception {
		choose(R.id.operate_right_top);
		Intent post = shadowOf(a).getNextStartedActivity();
		assertEquals(DashboardContent.class.getName(), post.getComponent().getClassName());
		assertEquals(30, post.getLongExtra("dashboard_id", 0));
		shadowOf(list).performItemClick(0); // status 12 opens its post at once
		assertEquals(27, shadowOf(a).getNextStartedActivity().getLongExtra("dashboard_id", 0));
		// operate_bottom on the same row's dialog opens the replier's profile, passing the User as
		// a serializable extra.
		choose(R.id.operate_bottom);
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(UserDomain.class.getName(), user.getComponent().getClassName());
		assertEquals("大伟", ((User) user.getSerializableExtra("user")).name);
	}
}
