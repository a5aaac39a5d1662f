/*
 * Static wrappers that each compare the level set by setLogLevel with their own level before
 * passing the message through. The level is one shared static, so a change applies to the whole
 * process.
 */
package com.l99.utils;

/**
 * android.util.Log, writing only messages at or above the level set by setLogLevel (the
 * android.util.Log levels: 2 VERBOSE writes everything, 8 writes nothing).
 */
public class Log {
	private static int s_level = android.util.Log.VERBOSE;

	public static void setLogLevel(int level) {
		s_level = level;
	}

	public static void v(String tag, String msg) {
		// Example: after setLogLevel(4), which is INFO, v and d write nothing while i, w and e
		// still do.
		if (s_level <= android.util.Log.VERBOSE)
			android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (s_level <= android.util.Log.DEBUG)
			android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (s_level <= android.util.Log.INFO)
			android.util.Log.i(tag, msg);
	}

	/**
	 * w takes only a Throwable, which is logged with its stack trace.
	 */
	public static void w(String tag, Throwable tr) {
		if (s_level <= android.util.Log.WARN)
			android.util.Log.w(tag, tr);
	}

	public static void e(String tag, String msg) {
		if (s_level <= android.util.Log.ERROR)
			android.util.Log.e(tag, msg);
	}
}
