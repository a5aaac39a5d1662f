/*
 * Runs the Login screen against the server rule. Blank or wrong credentials show an alert and
 * store no user. An unknown phone number starts registration with what was typed. A good sign-in
 * stores the user, starts IMConnectionService, returns the caller's tab and fetches the friend
 * list. A separate test checks that onSizeChanged restores the header margin after the keyboard
 * rises and falls. start resets the static Login.changType so each test begins from the same
 * value.
 */
package com.l99.dovebox.business.login.activity;

import static android.app.Activity.RESULT_OK;
import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.widget.EditTextWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final DoveboxApp app = DoveboxApp.getInstance();

	@Rule
	public final TestRule server = server();

	@Before
	public void start() throws Exception {
		Login.changType = false;
	}

	/**
	 * Returns the latest alert's message, or null when there is none or the latest is a
	 * ProgressDialog, so a sign-in spinner never matches a message.
	 */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || d instanceof ProgressDialog ? null : shadowOf(d).getMessage().toString();
	}

	/**
	 * Builds a Login asked to return to tab 56, fills both fields through EditTextWrapper's inner
	 * EditText, and taps sign-in. Results arrive later, so callers must wait.
	 */
	private Login signIn(String name, String password) {
		Login a = Robolectric.buildActivity(Login.class, new Intent(app, Login.class).putExtra("login_tab", 56)).setup().get();
		((EditTextWrapper) a.findViewById(R.id.username_login)).unwrap().setText(name);
		((EditTextWrapper) a.findViewById(R.id.password_login)).unwrap().setText(password);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	@Test
	public void refusedSignIns() throws Exception {
		// A blank name is refused at once, before any request, so the check needs no wait.
		signIn(" ", "123456");
		assertEquals(app.getString(R.string.name_pass_null), alert());
		signIn("100001", "654321");
		// A wrong password does reach the server, and the reply comes back later as an alert.
		waitFor(() -> "密码错误".equals(alert()));
		assertEquals("密码错误", alert());
		assertNull(app.getUserFull());
	}

	@Test
	public void theHeaderMovesBackWhenTheKeyboardCloses() {
		Login a = Robolectric.buildActivity(Login.class).setup().get();
		ViewGroup.MarginLayoutParams top = (ViewGroup.MarginLayoutParams) a.findViewById(R.id.login_tip).getLayoutParams();
		int margin = top.topMargin;
		// The arguments are new width, new height, old width, old height. Height 800 to 100 is the
		// keyboard opening, 100 to 50 a further shrink, and 50 to 800 closing; the margin must end
		// where it started.
		a.onSizeChanged(480, 100, 480, 800);
		a.onSizeChanged(480, 50, 480, 100);
		a.onSizeChanged(480, 800, 480, 50);
		assertEquals(margin, top.topMargin);
	}

	@Test
	public void anUnknownUserIsOfferedRegistration() throws Exception {
		// The server doesn't know this number.
		Login a = signIn("13900000009", "abc123");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterFatherActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000009", next.getStringExtra("username"));
		assertEquals("abc123", next.getStringExtra("password"));
		// Both typed values are handed on to registration under "username" and "password".
		assertEquals(0, next.getIntExtra("key_registerfather", -1));
	}

	@Test
	public void signingInStoresTheUserAndReturnsTheTab() throws Exception {
		Login a = signIn("100001", "123456");
		waitFor(a::isFinishing);
		assertEquals(1001, app.getUserFull().account_id);
		assertEquals("e14fcd72fc01736928c70c08a0328de5", app.getUserFull().password);
		// The IM service is started on the application, not on the activity.
		assertEquals(IMConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(RESULT_OK, shadowOf(a).getResultCode());
		// The 56 passed in by signIn comes back as "account_tab".
		assertEquals(56, shadowOf(a).getResultIntent().getIntExtra("account_tab", 0));
		DoveOpenHelper db = DoveOpenHelper.getInstance(app);
		// The friend list is fetched after sign-in on its own thread, so the test waits for its
		// rows.
		waitFor(() -> db.rawUserByAccountId(1002, DoveOpenHelper.FRIEND_LIST) != null);
		assertNotNull(db.rawUserByAccountId(1003, DoveOpenHelper.FRIEND_LIST));
	}
}
