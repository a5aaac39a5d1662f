package com.l99.dovebox.base.activity.fragment;

import static android.os.Looper.getMainLooper;
import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.support.ConfigWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
	private Main main;

	@Rule
	public final TestRule server = server();

	@Before
	public void start() throws Exception {
		signIn();
		// Main is built after signIn, so the menu sees the user.
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void itsEntriesOpenTheirScreens() {
		ListView list = (ListView) main.findViewById(R.id.myinfo_oper_list);
		// Positions 1 to 5, with the same value as the id.
		for (int i = 1; i <= 5; i++)
			list.performItemClick(null, i, i);
		// Four views inside the list, each looked up by id and clicked.
		for (int id : new int[] { R.id.user_avatar_click, R.id.tan_second, R.id.tan_forth, R.id.tan_five })
			list.findViewById(id).performClick();
		String opened = "";
		// getNextStartedActivity returns the latest start first; prepending each short class name
		// puts them back in start order, which leaves the trailing space.
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;)
			opened = next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + opened;
		// Nine starts: the five list items first, then the four views in the order clicked.
		assertEquals("AboutDoveboxActivity2 AboutDoveboxActivity2 NotificationActivity BindWeiboActivity Setting "
				+ "UserDomain ChattingActivity About BlacklistActivity ", opened);
	}

	@Test
	public void signingOutClearsTheUserAndOpensLogin() {
		main.findViewById(R.id.exit).performClick();
		// Sign-out asks first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirmation posted before its effects are checked.
		shadowOf(getMainLooper()).idle();
		assertNull(DoveboxApp.getInstance().getUserFull());
		// Sign-out also stores l99.update as true.
		assertTrue(ConfigWrapper.get("l99.update", false));
		assertEquals(IMConnectionService.class.getName(),
				shadowOf(DoveboxApp.getInstance()).getNextStoppedService().getComponent().getClassName());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra("can_return", true));
		// Login.changType is static, so it is reset at the end to keep it from leaking into later
		// tests.
		assertTrue(Login.changType);
		assertTrue(main.isFinishing());
		Login.changType = false;
	}

	@Test
	public void aClosedScreensMenuHearsNoMore() {
		// A second Main goes through its whole lifecycle to destruction before the re-login signal
		// is sent.
		Robolectric.buildActivity(Main.class).setup().pause().stop().destroy();
		UserFull.onReLogined();
		// The signal still leaves no signed-in user after that Main has been destroyed.
		assertNull(DoveboxApp.getInstance().getUserFull());
	}

	@Test
	public void theBadgeShowsTheNewNotifications() throws Exception {
		TextView badge = (TextView) main.findViewById(R.id.menu_frame).findViewById(R.id.message_icon1);
		// The count comes from the server after start, so the test waits until the badge is shown;
		// the seed data gives 7.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("7", badge.getText().toString());
		// A count of 3 in the third argument replaces the badge text with 3.
		Notifies.getInstance().onNotify(true, 0, 3, 0);
		shadowOf(getMainLooper()).idle();
		assertEquals("3", badge.getText().toString());
		Notifies.getInstance().onNotify(true, 0, 0, 0);
		shadowOf(getMainLooper()).idle();
		// When every count is zero the badge is hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}
}
