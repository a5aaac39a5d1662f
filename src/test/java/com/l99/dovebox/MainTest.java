package com.l99.dovebox;

import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.l99.dovebox.common.data.dao.Dashboard;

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
		signIn();
	}

	@Test
	public void theLauncherReachesMainWithMyPosts() throws Exception {
		DoveboxApp app = DoveboxApp.getInstance();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class, launch).setup().get();
		assertTrue(welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() > 0);
		assertEquals(18, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("周五啦", ((Dashboard) list.getItemAtPosition(list.getHeaderViewsCount())).dashboard_content);
	}
}
