package com.l99.dovebox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void start() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		UserFull u = new UserFull();
		u.long_no = 100001;
		u.account_id = 1001;
		u.name = "小明";
		u.password = "e10adc3949ba59abbe56e057f20f883e";
		DoveboxApp.getInstance().setUser(u);
	}

	@After
	public void stop() throws Exception {
		StandInServer.stop();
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
		for (int i = 0; i < 300 && list.getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(18, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("周五啦", ((Dashboard) list.getItemAtPosition(list.getHeaderViewsCount())).dashboard_content);
	}
}
