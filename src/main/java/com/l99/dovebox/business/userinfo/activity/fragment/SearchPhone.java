/*
 * Reuses the name search unchanged and only switches the key field to a phone keypad with its own
 * hint. The typed number is sent as the key.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.android.activities.R;

/** Users by their mobile phone number (dovebox 7 matches it too). */
public class SearchPhone extends SearchName {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mKey.setInputType(InputType.TYPE_CLASS_PHONE);
		// Set after super, replacing the name or org hint chosen there.
		mKey.setHint(R.string.hint_search_phone);
		return view;
	}
}
