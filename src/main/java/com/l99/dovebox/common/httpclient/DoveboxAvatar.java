/*
 * Joins the avatar_host string resource, the stored path and a size query. Example: path a.jpg
 * gives the host followed by a.jpg?s=50.
 */
package com.l99.dovebox.common.httpclient;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;

/** Addresses of a user's avatar at the sizes the server keeps. */
public class DoveboxAvatar {
	public static String avatar50(String path) {
		return url(path, "50");
	}

	public static String avatar200(String path) {
		return url(path, "200");
	}

	private static String url(String path, String size) {
		return DoveboxApp.getInstance().getString(R.string.avatar_host) + path + "?s=" + size;
	}
}
