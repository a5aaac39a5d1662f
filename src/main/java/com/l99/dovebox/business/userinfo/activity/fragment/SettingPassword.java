/*
 * Checks the three password fields with check and, when they pass, sends the old and the new
 * password to dovebox api 13. The handler either shows the failure in a toast, or writes the
 * answer's password into the stored user through mApp.setUser and leaves the screen.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes the password (dovebox 13: the old one and the new one, typed twice). The answer's user carries the new
 * password's MD5, which the stored user takes, as the requests sign in with it.
 */
public class SettingPassword extends BaseFragment<Setting, DoveboxApp, Response> implements View.OnClickListener {
	private EditText mOld, mNew, mAgain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_setting_password, container, false);
		mOld = (EditText) view.findViewById(R.id.password_old);
		mNew = (EditText) view.findViewById(R.id.password_new);
		mAgain = (EditText) view.findViewById(R.id.password_again);
		view.findViewById(R.id.setting_save).setOnClickListener(this);
		return view;
	}

	/** 0 when the passwords may be sent, otherwise Setting.PASSWORD_NOT_NULL or PASSWORD_NOT_SAME. */
	static int check(String old, String password, String again) {
		// Empty fields are checked first: ("", "a", "b") gives PASSWORD_NOT_NULL even though the
		// new passwords also differ.
		if (old.length() == 0 || password.length() == 0 || again.length() == 0) {
			return Setting.PASSWORD_NOT_NULL;
		}
		// ("x", "ab", "ab") gives 0 and ("x", "ab", "ac") gives PASSWORD_NOT_SAME. The new
		// password may equal the old one.
		return password.equals(again) ? 0 : Setting.PASSWORD_NOT_SAME;
	}

	@Override
	public void onClick(View v) {
		// Passwords are not trimmed, so spaces count as characters.
		String old = mOld.getText().toString(), password = mNew.getText().toString();
		int refused = check(old, password, mAgain.getText().toString());
		if (refused != 0) {
			// Any result other than 0 and PASSWORD_NOT_NULL means the two new passwords differ.
			Toast.makeText(mActivity, refused == Setting.PASSWORD_NOT_NULL ? R.string.password_not_null
					: R.string.password_not_same, Toast.LENGTH_SHORT).show();
			return;
		}
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
		params.add(new ApiParam<String>("old", old));
		// The repeated password is only checked here and is never sent.
		params.add(new ApiParam<String>("new", password));
		DoveboxClient.requestSync(mActivity, mActivity, 13, mApiResultHandler, params, false, getString(R.string.msg_saving));
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				if (status != 1) {
					Toast.makeText(mActivity, response == null ? getString(R.string.exception_string) : response.msg,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Changes the user object held by mApp, then stores it again with setUser.
				UserFull me = mApp.getUserFull();
				me.password = response.data.user.password;
				mApp.setUser(me);
				Toast.makeText(mActivity, R.string.password_changed, Toast.LENGTH_SHORT).show();
				// The screen is left only after success; a failure keeps the fields for another
				// try.
				mActivity.onBackPressed();
			}
		};
	}
}
