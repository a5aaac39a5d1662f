/*
 * Checks UpdateManager.checkUpdate against the server, which offers version 1.1. When the
 * installed version is older, a dialog offers the download, and its positive button starts a VIEW
 * intent on the apk URL. When the installed versionCode is raised to 2 and the manager was built
 * with true, a toast says the app is current and no dialog appears.
 */
package com.l99.dovebox.util;

import static android.os.Looper.getMainLooper;
import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private Activity activity;

	@Rule
	public final TestRule server = server();

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void aNewerVersionIsOfferedAndOpensItsUrl() throws Exception {
		new UpdateManager(activity, false).checkUpdate();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本 1.1，现在下载吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the button's handler before the started intent is read.
		shadowOf(getMainLooper()).idle();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1:18099/download/dovebox-1.1.apk", open.getDataString());
	}

	@Test
	public void theLatestInstalledSaysSoWhenAsked() throws Exception {
		// Raising the installed versionCode to 2 means the server's offer no longer counts as
		// newer.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		new UpdateManager(activity, true).checkUpdate();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
