/*
 * Static wrapper over the default SharedPreferences. initialize must run before any other method,
 * because all of them use the static prefs and one shared editor. Every put and remove goes
 * through that editor and calls apply, which changes the in-memory values at once and writes to
 * disk in the background.
 */
package com.l99.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings. Every change is visible to get at once (callers often put without
 * committing); commit writes the settings to disk before it returns.
 */
public class ConfigWrapper {
	private static SharedPreferences s_prefs;
	private static SharedPreferences.Editor s_editor;

	public static void initialize(Context context) {
		s_prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// One editor is reused for every change, so no method creates its own.
		s_editor = s_prefs.edit();
	}

	public static String get(String key, String defValue) {
		return s_prefs.getString(key, defValue);
	}

	public static boolean get(String key, boolean defValue) {
		return s_prefs.getBoolean(key, defValue);
	}

	public static void put(String key, String value) {
		s_editor.putString(key, value).apply();
	}

	public static void put(String key, boolean value) {
		s_editor.putBoolean(key, value).apply();
	}

	public static void put(String key, long value) {
		s_editor.putLong(key, value).apply();
	}

	public static void remove(String key) {
		s_editor.remove(key).apply();
	}

	public static void clear() {
		// Removes every key of the default preferences file.
		s_editor.clear().apply();
	}

	public static void commit() {
		s_editor.commit();
	}
}
