/*
 * Fills the about screen from the app's own package info: its label as the name, and its
 * versionName placed into the about_version string.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.l99.android.activities.R;

/** The app's name and version, as its package info gives them. */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		PackageManager pm = getPackageManager();
		try {
			// Flags 0 asks for the basic package info only, which already holds the application
			// info and versionName.
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.about_name)).setText(info.applicationInfo.loadLabel(pm));
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// an app always finds its own package
		}
	}
}
