/*
 * Drives the Search activity as user 100001. open() starts the server, signs in and builds the
 * activity. find() types a key into whichever fragment is current, presses search, waits for rows,
 * clicks the first one and returns the intent that click started. The user test picks a search
 * mode through onItemClick before each search, while the muc extra makes the screen search orgs,
 * whose rows open a group chat.
 */
package com.l99.dovebox.business.userinfo.activity;

import static android.os.Looper.getMainLooper;
import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.l99.android.activities.R;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.common.data.dao.User;
import com.l99.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private static Search open(Intent intent) throws Exception {
		StandInServer.start();
		signIn(100001, 1001, null, PW);
		return Robolectric.buildActivity(Search.class, intent).setup().get();
	}

	/** Searches key in the fragment shown; opens the first row found. */
	private static Intent find(Search a, String key) throws InterruptedException {
		// Idling first lets a fragment swapped in by the previous step attach before mCurrFragment
		// is read.
		shadowOf(getMainLooper()).idle();
		View v = a.mCurrFragment.getView();
		((EditText) v.findViewById(R.id.search_key)).setText(key);
		v.findViewById(R.id.search_go).performClick();
		ListView list = (ListView) v.findViewById(R.id.search_list);
		waitWithClock(() -> list.getCount() > 0);
		// The click goes to the ListView itself with a null view, which is enough to reach the
		// fragment's item listener.
		list.performItemClick(null, 0, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void findsUsersByNameAndByPhoneAndOpensTheirProfile() throws Exception {
		Search a = open(new Intent());
		// Positions 1 and 2 select search by name and by phone; both must lead to the same user,
		// 100002.
		for (Object[] way : new Object[][] { { 1, "小红" }, { 2, "13800000002" } }) {
			a.onItemClick(null, null, (Integer) way[0], 0);
			Intent profile = find(a, (String) way[1]);
			assertEquals(UserDomain.class.getName(), profile.getComponent().getClassName());
			assertEquals(100002, ((User) profile.getSerializableExtra("user")).long_no);
			// Back leaves the search fragment before the next mode is chosen.
			a.onBackPressed();
		}
	}

	@Test
	public void mucModeFindsOrgsAndOpensTheirGroupChat() throws Exception {
		Intent chat = find(open(new Intent().putExtra("muc", true)), "西湖");
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getBooleanExtra("muc", false));
		// The chat opens with muc true and the org's account_id 5001 in place of a user's.
		assertEquals(5001, chat.getLongExtra("account_id", 0));
	}
}
