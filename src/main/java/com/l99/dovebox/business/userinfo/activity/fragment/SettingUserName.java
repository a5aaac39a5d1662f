/*
 * Edits the signed-in user's name. The field starts with the stored name, onClick sends the
 * trimmed new one to dovebox api 12, and the handler copies the name the server returns into the
 * stored user. After saving, it calls UserFull.onMyInfoChanged and goes back.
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

/** Changes the signed-in user's name (dovebox 12) and stores it in the stored user. */
public class SettingUserName extends BaseFragment<Setting, DoveboxApp, Response> implements View.OnClickListener {
	private EditText mName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_setting_name, container, false);
		mName = (EditText) view.findViewById(R.id.setting_name_edit);
		mName.setText(mApp.getUserFull().name);
		view.findViewById(R.id.setting_save).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String name = mName.getText().toString().trim();
		// A name of spaces only trims to empty and is refused before any request is made.
		if (name.length() == 0) {
			Toast.makeText(mActivity, R.string.name_not_null, Toast.LENGTH_SHORT).show();
			return;
		}
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(1);
		params.add(new ApiParam<String>("name", name));
		DoveboxClient.requestSync(mActivity, mActivity, 12, mApiResultHandler, params, false, getString(R.string.msg_saving));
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
				UserFull me = mApp.getUserFull();
				// Takes the server's version of the name rather than the typed one, so what is
				// stored matches the answer.
				me.name = response.data.user.name;
				mApp.setUser(me);
				// Called after setUser, so whatever reacts to it reads the new name.
				UserFull.onMyInfoChanged();
				// A failure has already returned above, so the screen stays open.
				mActivity.onBackPressed();
			}
		};
	}
}
