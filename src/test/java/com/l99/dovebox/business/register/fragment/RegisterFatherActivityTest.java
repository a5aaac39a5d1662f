/*
 * Drives RegisterFatherActivity under Robolectric against the test server that the server() rule
 * provides, checking what the activity hands back to its caller and what the server or the app
 * holds afterwards. Each test builds the activity with open(), types a name, clicks submit and
 * polls with waitFor until the activity finishes before reading its result through the shadow. The
 * first test then signs in again through DoveboxClient with the same phone and password to prove
 * the account exists. The third seeds the app's current user before opening, so the activity
 * completes that user instead of creating one.
 */
package com.l99.dovebox.business.register.fragment;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.l99.dovebox.TestSupport.chatSignIn;
import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterFatherActivityTest {
	@Rule
	public final TestRule server = server();

	/**
	 * Sets the component on the caller's intent so tests supply only extras; setup() runs the
	 * activity through create, start and resume before it is returned.
	 */
	private static RegisterFatherActivity open(Intent intent) {
		return Robolectric.buildActivity(RegisterFatherActivity.class,
				intent.setClass(DoveboxApp.getInstance(), RegisterFatherActivity.class)).setup().get();
	}

	@Test
	public void aNewUserGoesBackWithThePhoneToSignInWith() throws Exception {
		RegisterFatherActivity a = open(new Intent().putExtra("username", "13900000099").putExtra("password", "pw9999"));
		((EditText) a.findViewById(R.id.register_name)).setText("新朋友");
		a.findViewById(R.id.register_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals(RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13900000099", shadowOf(a).getResultIntent().getStringExtra("register_to_login_phone"));

		Response[] login = new Response[1];
		// Request 2 goes out with the plain password and encrypt_flag false; the callback stores
		// the response in a one-slot array because a lambda cannot assign a local.
		DoveboxClient.requestSync(null, null, 2, (api, status, r) -> login[0] = r, Arrays.<ApiParam<?>>asList(
				new ApiParam<String>("username", "13900000099"), new ApiParam<String>("password", "pw9999"),
				new ApiParam<Boolean>("encrypt_flag", false)));
		waitFor(() -> login[0] != null);
		// 1000 is the code this login answers with on success, and its user name must be the one
		// typed at registration.
		assertEquals(1000, login[0].code);
		assertEquals("新朋友", login[0].data.user.name);
		// The long_no and stored password from the login must also sign in to chat, so the new
		// account works there too.
		chatSignIn(login[0].data.user.long_no, login[0].data.user.password);
	}

	@Test
	public void leavingReturnsToLogin() {
		// With no extras, a back press still gives RESULT_CANCELED plus a returnLogin flag for the
		// caller to read.
		RegisterFatherActivity a = open(new Intent());
		a.onBackPressed();
		assertEquals(RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("returnLogin", false));
	}

	@Test
	public void completingTheDetailsStoresTheWholeUser() throws Exception {
		UserFull me = new UserFull();
		me.long_no = 100028;
		me.account_id = 1028;
		me.status = 2;
		me.password = "e14fcd72fc01736928c70c08a0328de5";
		DoveboxApp.getInstance().setUser(me);
		// key_registerfather 1 with isCheckFlag selects the path that completes the user already
		// set on the app, here with status 2.
		RegisterFatherActivity a = open(new Intent().putExtra("key_registerfather", 1).putExtra("isCheckFlag", true));
		((EditText) a.findViewById(R.id.register_name)).setText("阿新");
		a.findViewById(R.id.register_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals(RESULT_OK, shadowOf(a).getResultCode());
		// This path sets no result intent; the outcome is read from the app's stored user instead,
		// whose status goes from 2 to 0.
		assertNull(shadowOf(a).getResultIntent());
		assertEquals("阿新", DoveboxApp.getInstance().getUserFull().name);
		assertEquals(0, DoveboxApp.getInstance().getUserFull().status);
	}
}
