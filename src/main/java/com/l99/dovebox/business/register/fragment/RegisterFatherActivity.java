/*
 * One form that runs in two modes, chosen by key_registerfather. onCreate hides or prefills
 * fields. onClick collects the trimmed values into ApiParams, refuses if any is empty and sends
 * the request. onResult either hands the completed user to the app or returns the new phone.
 * onBackPressed also finishes with a result, so a back press always returns returnLogin.
 */
package com.l99.dovebox.business.register.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.base.BaseActivity;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;

import java.util.ArrayList;
import java.util.List;

/**
 * key_registerfather 0: signing up (dovebox api 1), with Login's "username" (into the phone field when it is digits,
 * else the name field) and "password" filled in; the new user's phone goes back as "register_to_login_phone" for
 * Login to sign in with. 1: the name a status 2 account lacks (api 3); the completed user is stored and RESULT_OK
 * goes back without data. Leaving gives RESULT_CANCELED with returnLogin, so Login stays open (and, in 1, signed out).
 */
public class RegisterFatherActivity extends BaseActivity<DoveboxApp, Response> implements View.OnClickListener {
	private boolean mComplete;
	private EditText mName;
	private EditText mPhone;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		// Any value but 1, including a missing extra, means signing up.
		mComplete = getIntent().getIntExtra("key_registerfather", 0) == 1;
		mName = (EditText) findViewById(R.id.register_name);
		mPhone = (EditText) findViewById(R.id.register_phone);
		mPassword = (EditText) findViewById(R.id.register_password);
		findViewById(R.id.register_submit).setOnClickListener(this);
		if (mComplete) {
			((TextView) findViewById(R.id.register_title)).setText(R.string.register_complete_title);
			mPhone.setVisibility(View.GONE);
			mPassword.setVisibility(View.GONE);
		} else {
			String username = getIntent().getStringExtra("username");
			if (username != null) {
				(username.matches("\\d+") ? mPhone : mName).setText(username);
			}
			// A missing password extra gives null, which shows as an empty field.
			mPassword.setText(getIntent().getStringExtra("password"));
		}
	}

	@Override
	public void onClick(View v) {
		// The name comes first, then phone and password only when signing up, so completing sends
		// the name alone.
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(3);
		params.add(new ApiParam<String>("name", mName.getText().toString().trim()));
		if (!mComplete) {
			params.add(new ApiParam<String>("mobile_phone", mPhone.getText().toString().trim()));
			params.add(new ApiParam<String>("password", mPassword.getText().toString().trim()));
		}
		// The first empty value stops the request with a single toast. For example, a name of only
		// spaces trims to empty and is refused.
		for (ApiParam<?> p : params) {
			if (p.getValue().isEmpty()) {
				Toast.makeText(this, R.string.account_fields_empty, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		DoveboxClient.requestSync(this, null, mComplete ? 3 : 1, mApiResultHandler, params, false,
				getString(R.string.register_submitting));
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// Status 0 shows the server's msg, other failures show the network message, and in
				// both cases the form stays open.
				if (status != 1) {
					Toast.makeText(RegisterFatherActivity.this, status == 0 ? response.msg : getString(R.string.account_net_failed),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (mComplete) {
					// The completed user from the answer is handed to mApp before RESULT_OK is
					// set.
					mApp.setUser(response.data.user);
					setResult(RESULT_OK);
				} else {
					// Only the new user's mobile_phone is returned; the password is not sent back.
					setResult(RESULT_OK, new Intent().putExtra("register_to_login_phone", response.data.user.mobile_phone));
				}
				finish();
			}
		};
	}

	@Override
	public void onBackPressed() {
		if (mComplete) {
			// Leaving before the name is completed drops the incomplete user from the app, so
			// Login is left signed out.
			mApp.clearUser();
		}
		setResult(RESULT_CANCELED, new Intent().putExtra("returnLogin", true));
		finish();
	}
}
