/*
 * Opens MembersActivity for an org number against StandInServer, signed in as 100001, and returns
 * once either the member list fills or a toast appears, so both the success and the failure path
 * end loading before asserting. The server is started inside open and stopped after each test.
 */
package com.l99.dovebox.business.chat.activity;

import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.stub.StandInServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MembersActivityTest {
	@After
	public void stop() throws Exception {
		StandInServer.stop();
	}

	private static MembersActivity open(long longNo) throws Exception {
		StandInServer.start();
		signIn(100001, 1001, null, PW);
		Intent intent = new Intent(DoveboxApp.getInstance(), MembersActivity.class).putExtra("long_no", longNo);
		MembersActivity activity = Robolectric.buildActivity(MembersActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.members_list);
		// Waiting on either outcome keeps an unknown org from waiting on a list that stays empty.
		waitFor(() -> list.getCount() > 0 || ShadowToast.shownToastCount() > 0);
		return activity;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theOrgsMembersAreListedAndBroadcast() throws Exception {
		MembersActivity activity = open(900002);
		ListView list = (ListView) activity.findViewById(R.id.members_list);
		assertEquals(3, list.getCount());
		// Items are name strings, so the list shows names, not NYXUser objects.
		assertEquals("大伟", list.getItemAtPosition(1));
		// With a null receiver, registerReceiver only returns the last sticky broadcast for the
		// action, so this reads the member list the activity broadcast sticky.
		Intent sent = activity.registerReceiver(null, new IntentFilter("dovebox_action_orga_members"));
		assertEquals(100005, ((List<NYXUser>) sent.getSerializableExtra("members")).get(2).long_no);

		// Row 2 opens UserDomain with that member in the "user" extra; the class is compared by
		// its name.
		list.performItemClick(null, 2, 2);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.l99.dovebox.base.business.userdomain.activity.UserDomain", page.getComponent().getClassName());
		assertEquals("丽丽", ((NYXUser) page.getSerializableExtra("user")).name);
	}

	@Test
	public void anUnknownOrgSaysSo() throws Exception {
		// For an unknown org the list stays empty and the failure toast shows.
		assertEquals(0, ((ListView) open(123).findViewById(R.id.members_list)).getCount());
		assertEquals("群成员加载失败", ShadowToast.getTextOfLatestToast());
	}
}
