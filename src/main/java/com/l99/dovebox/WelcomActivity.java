/*
 * Starts Main first, so a post opened from an incoming message sits above it, then finishes so
 * this screen does not stay in the back stack.
 */
package com.l99.dovebox;

import android.app.Activity;
import android.os.Bundle;

import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.support.Start;

/**
 * The launcher: opens Main and closes. Started from WeChat (extras weixin and dashboardId, by
 * WXEntryActivity and WXFriendsActivity) it also opens that post over Main.
 */
public class WelcomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Start.start(this, Main.class);
		Bundle extras = getIntent().getExtras();
		// dashboardId is read only when a weixin extra is present; a launch without extras leaves
		// id null.
		String id = extras == null || extras.getString("weixin") == null ? null : extras.getString("dashboardId");
		// The id comes from a WeChat message: anything but digits opens Main only.
		if (id != null && id.matches("\\d+")) {
			Bundle bundle = new Bundle();
			// Passed as the long extra that DashboardContent sends as its dashboard_id parameter.
			bundle.putLong("dashboard_id", Long.parseLong(id));
			Start.start(this, DashboardContent.class, bundle, com.l99.R.anim.slide_in_from_right,
					com.l99.R.anim.slide_out_to_left);
		}
		// Runs in every case, so this activity never stays on screen.
		finish();
	}
}
