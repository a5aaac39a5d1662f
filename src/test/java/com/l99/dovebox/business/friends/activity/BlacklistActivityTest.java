/*
 * Blocks one user with a raw NYXClient call, then opens BlacklistActivity. The test checks that
 * the blocked user is listed and that tapping the row starts an activity carrying that user as a
 * UserFull.
 */
package com.l99.dovebox.business.friends.activity;

import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.httpclient.NYXClient;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {
	@Rule
	public final TestRule server = server();

	@Test
	public void aBlockedUserIsListed() throws Exception {
		signIn(100001, 1001, null, PW);
		// The callback writes into this holder; a non-null value means the block call has
		// finished.
		NYXResponse[] block = new NYXResponse[1];
		// Request 42 with these three parameters puts 1002 on 1001's blacklist, as the listing
		// below shows.
		NYXClient.requestSync(null, 42, (api, status, r) -> block[0] = r, Arrays.<ApiParam<?>>asList(
				new ApiParam<Long>("target_id", 1001L), new ApiParam<Long>("request_id", 1002L), new ApiParam<Integer>("block", 1)));
		waitFor(() -> block[0] != null);

		BlacklistActivity a = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.blacklist_list);
		// The list loads asynchronously, so the test waits for its single row.
		waitFor(() -> list.getCount() == 1);
		// The adapter item is the name string itself, not a user object.
		assertEquals("小红", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		// The click passes the full user on under the "user" extra.
		assertEquals("小红", ((UserFull) shadowOf(a).getNextStartedActivity().getSerializableExtra("user")).name);
	}
}
