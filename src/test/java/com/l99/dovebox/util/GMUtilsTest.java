/*
 * Checks that GMUtils.onFirst keeps the user's orgs only once the server gives them. onFirst()
 * signs in as 100001 with the given password hash, clears DoveboxApp.isFirst, runs GMUtils.onFirst
 * on a bare activity and polls until the done flag is set or the first flag is false while
 * firstorg is true. With a wrong password the login-change listener sets the flag and both first
 * flags stay as they were; with the right one the orgs appear in RecentHelper.
 */
package com.l99.dovebox.util;

import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.stub.StandInServer;
import com.l99.support.ConfigWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Needs prosody (stubs/prosody/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class GMUtilsTest {
	private static boolean onFirst(String passwordMd5, boolean[] done) throws Exception {
		signIn(100001, 1001, null, passwordMd5);
		DoveboxApp.isFirst = false;
		GMUtils.onFirst(Robolectric.buildActivity(Activity.class).setup().get());
		// |= keeps done true once set, so a refusal ends the wait as surely as success does.
		waitFor(() -> done[0] |= !ConfigWrapper.get("com.l99.dovebox.first", true) && ConfigWrapper.get("com.l99.dovebox.firstorg", false));
		return done[0];
	}

	@Test
	public void theOrgsAreKeptOnceTheServerGivesThem() throws Exception {
		StandInServer.start();
		ConfigWrapper.put("com.l99.dovebox.first", true);
		boolean[] refused = { false };
		UserFull.addLoginChangeListener(() -> refused[0] = true);
		try {
			assertTrue(onFirst("wrong", refused));
			assertFalse(ConfigWrapper.get("com.l99.dovebox.firstorg", false));
			assertNull(RecentHelper.findOrg(900001));
			assertTrue(ConfigWrapper.get("com.l99.dovebox.first", false));

			assertTrue(onFirst("e10adc3949ba59abbe56e057f20f883e", new boolean[1]));
			assertEquals("西湖摄影群", RecentHelper.findOrg(900001).name);
			assertEquals(5002, RecentHelper.findOrg(900002).account_id);
		} finally {
			// The chat connection and the server are closed even when an assertion fails.
			XMPPConnLogic.disconnect();
			StandInServer.stop();
		}
	}
}
