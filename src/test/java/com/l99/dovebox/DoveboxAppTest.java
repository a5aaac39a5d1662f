/*
 * Checks what the DoveboxApp application sets up on start (folders, screen size and the default
 * stored location) and that setUser persists the user across new instances until clearUser removes
 * it.
 */
package com.l99.dovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.support.ConfigWrapper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoveboxAppTest {

	@Test
	public void startMakesTheAppFoldersAndKeepsTheSignedInUser() {
		DoveboxApp app = (DoveboxApp) RuntimeEnvironment.getApplication();
		// The running application and getInstance must be the same object.
		assertSame(app, DoveboxApp.getInstance());
		assertEquals("l99", DoveboxApp.L99);
		assertTrue(DoveboxApp.screenWidth > 0 && DoveboxApp.screenHeight > 0);
		assertTrue(new File(app.getSaveImagePath()).isDirectory());
		assertTrue(new File(app.getSaveVideoPath()).isDirectory());
		// Nothing is signed in until setUser runs.
		assertNull(app.getUserFull());
		// this build runs against the stand-in servers: a test build, with the default location
		assertEquals("{\"lat\":\"40.01406\",\"lng\":\"116.46263\"}", ConfigWrapper.get("l99.com.key_latlng", null));

		UserFull user = new UserFull();
		user.long_no = 1001;
		user.name = "小鸽";
		app.setUser(user);
		// another start finds the user in the stored config
		UserFull restored = new DoveboxApp().getUserFull();
		assertEquals(1001, restored.long_no);
		assertEquals("小鸽", restored.name);

		app.clearUser();
		assertNull(app.getUserFull());
		// clearUser removes the stored copy as well, so a new instance finds nothing.
		assertNull(new DoveboxApp().getUserFull());
	}
}
