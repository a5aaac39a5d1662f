/*
 * Supplies Login's extras for the side-panel cover: a Bundle holding login_tab, taken from the tag
 * set through setFragmentTag.
 */
package com.l99.dovebox.business.login.layout;

import android.content.Context;
import android.os.Bundle;

import com.l99.android.activities.R;

/** The sign-in cover of a side panel of Main. */
public class LoginOverLapLeftRight extends AbsLoginOverLap {
	/**
	 * Stays -1 until setFragmentTag is called, and is sent as login_tab unchanged.
	 */
	private int mFragmentTag = -1;

	public LoginOverLapLeftRight(Context context) {
		super(context, R.layout.layout_login_overlap_left_right);
	}

	/** The tab the user signs in from, passed to Login as login_tab. */
	public void setFragmentTag(int tag) {
		mFragmentTag = tag;
	}

	@Override
	protected Bundle getLoginExtras() {
		Bundle bundle = new Bundle();
		bundle.putInt("login_tab", mFragmentTag);
		return bundle;
	}
}
