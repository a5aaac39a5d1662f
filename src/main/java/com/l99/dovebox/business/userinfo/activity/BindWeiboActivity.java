/*
 * Sends the Weibo account and password typed in to dovebox api 10 and reports the outcome in the
 * weibo_state text view. onClick checks the fields and makes the request. The handler of
 * getApiResultHandler writes the answer into that same view, so a failed try leaves the fields
 * filled and can simply be repeated with another click.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * Ties a Sina Weibo account to the signed-in user (dovebox api 10), after which it signs in through LoginPartner.
 * Its one caller, My info, opens it with "panduan" false: from the user's own page, so it just goes back there.
 */
public class BindWeiboActivity extends BaseActivity<DoveboxApp, Response> implements View.OnClickListener {
	private EditText mAccount;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bind_weibo);
		mAccount = (EditText) findViewById(R.id.weibo_account);
		mPassword = (EditText) findViewById(R.id.weibo_password);
		findViewById(R.id.weibo_bind).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the account is trimmed; the password is sent exactly as typed, so spaces in it are
		// kept.
		String account = mAccount.getText().toString().trim(), password = mPassword.getText().toString();
		// An empty field stops here with a message in weibo_state, and no request is made.
		if (account.isEmpty() || password.isEmpty()) {
			((TextView) findViewById(R.id.weibo_state)).setText(R.string.account_fields_empty);
			return;
		}
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
		params.add(new ApiParam<String>("account", account));
		params.add(new ApiParam<String>("password", password));
		DoveboxClient.requestSync(this, null, 10, mApiResultHandler, params, false, getString(R.string.bind_weibo_binding));
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			// Status 1 reports the bound account, reading it again from the field, and 0 shows the
			// server's message. Any other status counts as a network failure.
			@Override
			public void onResult(int api, byte status, Response response) {
				((TextView) findViewById(R.id.weibo_state)).setText(status == 1
						? getString(R.string.bind_weibo_done, mAccount.getText().toString().trim())
						: status == 0 ? response.msg : getString(R.string.account_net_failed));
			}
		};
	}
}
