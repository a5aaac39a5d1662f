/*
 * Holds the helper account's fixed ids and avatar file as constants, and reads its display name
 * from string resources through the given Context.
 */
package com.l99.dovebox.base.util;

import android.content.Context;

import com.l99.android.activities.R;

/** The app's helper account, whom a user's feedback chat goes to. */
public class L99Helper {
	public static final long longNO = 3209435;
	public static final long accountId = 1000;
	public static final String photoPath = "yellow.png";

	public static String getName(Context context) {
		return context.getString(R.string.l99_helper_name);
	}
}
