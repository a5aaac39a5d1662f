/*
 * The overloads fill in defaults and all funnel into one method, which builds an explicit Intent
 * for the class and calls startActivityForResult. The animation variants call that method and then
 * override the transition.
 */
package com.l99.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts an activity of the app. A request code of -1 asks for no result; the two anim ids are
 * the enter and exit transitions.
 */
public class Start {
	public static void start(Activity activity, Class<?> cls) {
		start(activity, cls, null, -1);
	}

	public static void start(Activity activity, Class<?> cls, Bundle extras) {
		start(activity, cls, extras, -1);
	}

	public static void start(Activity activity, Class<?> cls, int enterAnim, int exitAnim) {
		start(activity, cls, null, -1, enterAnim, exitAnim);
	}

	public static void start(Activity activity, Class<?> cls, Bundle extras, int enterAnim, int exitAnim) {
		start(activity, cls, extras, -1, enterAnim, exitAnim);
	}

	public static void start(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (extras != null)
			intent.putExtras(extras);
		// startActivityForResult with -1 behaves as startActivity, so one call covers both cases.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity activity, Class<?> cls, Bundle extras, int requestCode, int enterAnim, int exitAnim) {
		start(activity, cls, extras, requestCode);
		// overridePendingTransition applies to the activity start made just before it, so it must
		// follow that call.
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
