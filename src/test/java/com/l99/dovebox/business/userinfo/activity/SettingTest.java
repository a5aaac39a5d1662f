/*
 * Checks how the Setting activity changes the avatar, the password and the name against the
 * server, which @After resets so other tests see user 100001 unchanged. save() opens a sub-screen
 * by clicking its row (row 0 stays on the screen shown), copies values into the given EditTexts in
 * order, and clicks the shared save button. Local validation failures show a toast at once, while
 * answers from the server are awaited with waitWithClock.
 */
package com.l99.dovebox.business.userinfo.activity;

import static android.os.Looper.getMainLooper;
import static com.l99.dovebox.TestSupport.chatSignIn;
import static com.l99.dovebox.TestSupport.PW;
import static com.l99.dovebox.TestSupport.signIn;
import static com.l99.dovebox.TestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.support.ConfigWrapper;
import com.l99.stub.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private Setting a;

	@Before
	public void open() throws Exception {
		StandInServer.start();
		signIn(100001, 1001, null, PW);
		a = Robolectric.buildActivity(Setting.class).setup().get();
	}

	@After
	public void restore() throws Exception {
		StandInServer.reset(); // 小明's password and name back for the other tests
	}

	/** Opens the row's screen (0: the one shown), fills its fields and saves. */
	private void save(int row, int[] fields, String... values) {
		// values must be at least as long as fields, since each fields[i] gets values[i].
		if (row != 0) {
			a.findViewById(row).performClick();
			shadowOf(getMainLooper()).idle();
		}
		for (int i = 0; i < fields.length; i++) {
			((EditText) a.findViewById(fields[i])).setText(values[i]);
		}
		a.findViewById(R.id.setting_save).performClick();
	}

	@Test
	public void anAttachedImageBecomesTheStoredUsersAvatar() throws Exception {
		// The encoded bytes are written to dot.png in the cache directory and passed with a 1x1
		// bitmap to onAttachImage, as an image picker would.
		File png = new File(a.getCacheDir(), "dot.png");
		Files.write(png.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		a.onAttachImage(png, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		waitWithClock(a::isFinishing);
		String path = DoveboxApp.getInstance().getUserFull().photo_path;
		// The uploaded path must start with u/ and also appear in the user record saved under
		// com.l99.dovebox.user, so both the in-memory user and the stored copy were updated.
		assertTrue(path.startsWith("u/") && ConfigWrapper.get("com.l99.dovebox.user", "").contains(path));
	}

	@Test
	public void aNewPasswordMustBeGivenTwiceAndThenSignsIn() throws Exception {
		int[] fields = { R.id.password_old, R.id.password_new, R.id.password_again };
		// The checks come in order: an empty new password fails first, then two new passwords that
		// differ, both without the server; a wrong old password fails only once the server
		// answers.
		save(R.id.item_password, fields, "123456", "", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		save(0, fields, "123456", "654321", "654320");
		assertEquals("两次输入的新密码不一样", ShadowToast.getTextOfLatestToast());
		save(0, fields, "000000", "654321", "654321");
		waitWithClock(() -> "原密码不对".equals(ShadowToast.getTextOfLatestToast()));
		save(0, fields, "123456", "654321", "654321");
		// Success closes the password screen back to the settings list, where item_password can be
		// found again.
		waitWithClock(() -> a.findViewById(R.id.item_password) != null);
		// The app's user now holds the new stored password string, the one chat sign-in accepts
		// below.
		assertEquals("c3a5d5e3db1f84500ea96e43e1d80fe1", DoveboxApp.getInstance().getUserFull().password);
		byte[] status = { 0 };
		// Signing in through request 2 with the new plain password must end with status 1; the
		// callback keeps only that status byte.
		DoveboxClient.requestSync(a, null, 2, (api, s, r) -> status[0] = s, Arrays.asList(
				new ApiParam<>("username", "100001"), new ApiParam<>("password", "654321")));
		waitWithClock(() -> status[0] == 1);
		chatSignIn(100001, "c3a5d5e3db1f84500ea96e43e1d80fe1");
	}

	@Test
	public void aNewNameIsStoredAndShown() throws Exception {
		save(R.id.item_name, new int[] { R.id.setting_name_edit }, "大明");
		// The name screen likewise returns to the list, whose setting_name then shows the saved
		// name.
		waitWithClock(() -> a.findViewById(R.id.setting_name) != null);
		assertEquals("大明", DoveboxApp.getInstance().getUserFull().name);
		assertEquals("大明", ((TextView) a.findViewById(R.id.setting_name)).getText().toString());
	}
}
