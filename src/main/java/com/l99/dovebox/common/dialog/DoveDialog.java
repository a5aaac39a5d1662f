/*
 * Shows a list dialog of actions for one post and runs the one chosen. View and edit open other
 * screens with the post's data in a Bundle; any other row goes to ShareUtil with its share index.
 * mActions is filled in the same order as the labels, so a row's position maps straight to its
 * action. setDashboard must be called before initView, and the post's account must be set.
 */
package com.l99.dovebox.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.business.post.activity.EditDoveAction;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.util.ShareUtil;
import com.l99.support.Start;

import java.util.ArrayList;
import java.util.List;

/**
 * The operations on a post: view it, edit it (only the signed-in user's own), and share it to
 * ShareUtil's targets 0 e-mail, 1 SMS, 2 WeChat message, 3 WeChat web page, 4 a friend. The context
 * must be an Activity; it toasts WeChat's answer, which WXEntryActivity broadcasts sticky.
 */
public class DoveDialog implements DialogInterface.OnClickListener {
	/**
	 * These are negative so they never clash with the share targets 0 to 4, which mActions stores
	 * as the SHARES index itself.
	 */
	private static final int VIEW = -1, EDIT = -2;
	private static final int[] SHARES = { R.string.share_by_email, R.string.share_by_sms, R.string.share_to_weixin,
			R.string.share_to_weixin_page, R.string.share_to_friend };

	private final Activity mActivity;
	private Dashboard mDashboard;
	/** What each row of the list does: VIEW, EDIT or a share target. */
	private final List<Integer> mActions = new ArrayList<Integer>();

	public DoveDialog(Context context) {
		mActivity = (Activity) context;
	}

	public void setDashboard(Dashboard dashboard) {
		mDashboard = dashboard;
	}

	/** Builds the list for the post set and shows it. */
	public void initView() {
		List<CharSequence> labels = new ArrayList<CharSequence>();
		mActions.add(VIEW);
		labels.add(mActivity.getString(R.string.btn_view));
		// Compares the post's author with the signed-in account. When they differ, the edit row is
		// left out and every later row moves up one place, which mActions follows.
		if (mDashboard.account.account_id == DoveboxApp.getInstance().getUserFull().account_id) {
			mActions.add(EDIT);
			labels.add(mActivity.getString(R.string.btn_edit));
		}
		for (int i = 0; i < SHARES.length; i++) {
			mActions.add(i);
			labels.add(mActivity.getString(SHARES[i]));
		}
		new AlertDialog.Builder(mActivity).setItems(labels.toArray(new CharSequence[0]), this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the row's position; mActions turns it into VIEW, EDIT or a share index.
		int action = mActions.get(which);
		Bundle extras = new Bundle();
		if (action == VIEW) {
			extras.putLong("dashboard_id", mDashboard.dashboard_id);
			extras.putInt("dashboard_type", mDashboard.dashboard_type);
			extras.putLong("dashboard_data", mDashboard.dashboard_data);
			Start.start(mActivity, DashboardContent.class, extras, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
		} else if (action == EDIT) {
			extras.putSerializable("dashboard", mDashboard);
			Start.start(mActivity, EditDoveAction.class, extras, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		} else {
			if (action == 2 || action == 3) {
				// For the two WeChat targets, a one-shot receiver is registered before sharing so
				// it is in place when the answer arrives. On the first delivery it unregisters
				// itself and removes the sticky broadcast, so a later share does not get this
				// stale answer straight away.
				mActivity.registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						mActivity.unregisterReceiver(this);
						mActivity.removeStickyBroadcast(intent);
						// The weixinmessage extra is used as a string resource id for the toast.
						Toast.makeText(mActivity, intent.getIntExtra("weixinmessage", 0), Toast.LENGTH_SHORT).show();
					}
				}, new IntentFilter("wexinbroadcast"));
			}
			ShareUtil.getInstance().onShare(mActivity, action, mDashboard);
		}
	}
}
