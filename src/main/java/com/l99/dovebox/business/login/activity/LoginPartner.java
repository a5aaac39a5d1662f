/*
 * Collects a partner account and password, posts them with the partner type to the dovebox server
 * through DoveboxClient, and on success stores the returned user and finishes with RESULT_OK. A
 * click validates the fields and starts the request. The answer arrives in onResult, which either
 * shows a toast or saves the user, notifies UserFull and closes the screen.
 */
package com.l99.dovebox.business.login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.base.BaseActivity;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.support.ConfigWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Signing in with a partner's account: logintype 1 QQ, 2 Sina Weibo, 3 Tencent Weibo. The partners' sign-in services
 * are stood in for by this form; the account goes to the dovebox server as the partner's token (api 4), which answers
 * with the user it is tied to. That user is stored as Login stores it, and RESULT_OK goes back.
 */
public class LoginPartner extends BaseActivity<DoveboxApp, Response> implements View.OnClickListener {
	/**
	 * Indexed by logintype minus one, so type 1 picks the first title.
	 */
	private static final int[] PARTNERS = { R.string.partner_qq, R.string.partner_sina, R.string.partner_tencent };
	private int mType;
	private EditText mAccount;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_partner);
		// Defaults to 1. A value outside 1 to 3 makes the PARTNERS lookup below throw.
		mType = getIntent().getIntExtra("com.l99.wwere.activity.thirdpartyloginactivity.logintype", 1);
		((TextView) findViewById(R.id.partner_title)).setText(getString(R.string.partner_title, getString(PARTNERS[mType - 1])));
		mAccount = (EditText) findViewById(R.id.partner_account);
		mPassword = (EditText) findViewById(R.id.partner_password);
		findViewById(R.id.partner_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The account is trimmed but the password is not, so spaces in a password are sent as
		// typed.
		String account = mAccount.getText().toString().trim(), password = mPassword.getText().toString();
		if (account.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, R.string.account_fields_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(3);
		params.add(new ApiParam<Integer>("type", mType));
		params.add(new ApiParam<String>("token", account));
		params.add(new ApiParam<String>("password", password));
		// The request carries the progress message, and its answer reaches onResult below.
		DoveboxClient.requestSync(this, null, 4, mApiResultHandler, params, false, getString(R.string.partner_logging_in));
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// Status 0 is a server refusal whose msg is shown. Any other status but 1 is shown
				// as a network failure, and the form stays open.
				if (status != 1) {
					Toast.makeText(LoginPartner.this, status == 0 ? response.msg : getString(R.string.account_net_failed),
							Toast.LENGTH_SHORT).show();
					return;
				}
				ConfigWrapper.put("com.l99.dovebox.user", new Gson().toJson(response.data.user));
				ConfigWrapper.commit();
				// Called after the commit, so whatever it notifies reads the newly stored user.
				UserFull.onMyInfoChanged();
				setResult(RESULT_OK);
				finish();
			}
		};
	}
}
