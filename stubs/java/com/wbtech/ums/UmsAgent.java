/* Stand-in for the UMS analytics agent (an outside reporting service): keeps its settings and reports nothing. */
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {
	static String baseURL;
	static int reportPolicy;
	static String userIdentifier;

	public static void setBaseURL(String url) {
		baseURL = url;
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		reportPolicy = policy;
	}

	public static void onError(Context context) {
	}

	public static void bindUserIdentifier(Context context, String identifier) {
		userIdentifier = identifier;
	}
}
