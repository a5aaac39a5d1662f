/*
 * Signs in through LoginPartner with a third-party account. Login type 1 gives the QQ screen.
 * Submitting the account and password that the server ties to 100001 finishes the activity with
 * RESULT_OK and leaves that user stored on DoveboxApp.
 */
package com.l99.dovebox.business.login.activity;

import static android.app.Activity.RESULT_OK;
import static com.l99.dovebox.TestSupport.server;
import static com.l99.dovebox.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPartnerTest {
	@Rule
	public final TestRule server = server();

	@Test
	public void aQQAccountSignsInTheUserItIsTiedTo() throws Exception {
		// The extra carries the login type; 1 selects QQ, as the title check below confirms.
		LoginPartner a = Robolectric.buildActivity(LoginPartner.class, new Intent(DoveboxApp.getInstance(), LoginPartner.class)
				.putExtra("com.l99.wwere.activity.thirdpartyloginactivity.logintype", 1)).setup().get();
		((EditText) a.findViewById(R.id.partner_account)).setText("qq_xiaoming");
		((EditText) a.findViewById(R.id.partner_password)).setText("qq123456");
		a.findViewById(R.id.partner_login).performClick();
		assertEquals("用QQ账号登录", ((TextView) a.findViewById(R.id.partner_title)).getText().toString());
		// Sign-in completes off the main thread, so the test polls until the activity closes
		// itself.
		waitFor(a::isFinishing);
		assertEquals(RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(100001, DoveboxApp.getInstance().getUserFull().long_no);
		// The stored password is not the partner password typed above but a fixed 32-character hex
		// value, the same one a direct sign-in stores.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", DoveboxApp.getInstance().getUserFull().password);
	}
}
