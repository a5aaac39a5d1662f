/*
 * Turns the address book into a search. Once the contacts permission is held, load reads every
 * phone number, normalizes it and passes the joined list to the inherited search, whose results
 * fill the inherited list. onResume drives this; it loads at most once per fragment and asks for
 * the permission at most once.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.l99.android.activities.R;

/** Users whose mobile phone is in the address book: all its numbers go to dovebox 7 as one comma separated key. */
public class SearchContacts extends SearchName {
	private boolean mAsked, mLoaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The key comes from the contacts rather than from typing, so the search bar is hidden.
		view.findViewById(R.id.search_bar).setVisibility(View.GONE);
		return view;
	}

	/** Also runs when the activity comes back from asking for the contacts permission. */
	@Override
	public void onResume() {
		super.onResume();
		if (mLoaded) {
			return;
		}
		if (Build.VERSION.SDK_INT < 23
				|| mActivity.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			mLoaded = true;
			load();
		} else if (!mAsked) {
			mAsked = true;
			mActivity.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
		}
	}

	private void load() {
		StringBuilder key = new StringBuilder();
		Cursor c = mActivity.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					// digits only, without the country code of +86 138...
					String number = String.valueOf(c.getString(0)).replaceAll("\\D", "").replaceFirst("^(00)?86(?=\\d{11}$)", "");
					// A null number becomes "null" through String.valueOf, then empty, so it is
					// skipped. For example, "+86 138 0000 0000" gives 8613800000000, whose 86 is
					// dropped because 11 digits follow it.
					if (number.length() > 0) {
						key.append(',').append(number);
					}
				}
			} finally {
				c.close();
			}
		}
		if (key.length() == 0) {
			Toast.makeText(mActivity, R.string.contacts_none, Toast.LENGTH_SHORT).show();
		} else {
			// substring(1) drops the comma in front of the first number.
			search(key.substring(1));
		}
	}
}
