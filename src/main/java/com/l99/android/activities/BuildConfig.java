package com.l99.android.activities;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
