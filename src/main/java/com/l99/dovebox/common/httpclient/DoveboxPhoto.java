/*
 * Builds photo addresses from the photo_host resource, the path, a question mark and a query. url
 * is visible in the package so PhotoAppend can pass its own query.
 */
package com.l99.dovebox.common.httpclient;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;

/** Addresses of a post's photo at the sizes the server keeps. */
public class DoveboxPhoto {
	public static String photoIcon(String path) {
		return url(path, "s=icon");
	}

	public static String photoCommon(String path) {
		return url(path, "s=common");
	}

	static String url(String path, String query) {
		return DoveboxApp.getInstance().getString(R.string.photo_host) + path + "?" + query;
	}
}
