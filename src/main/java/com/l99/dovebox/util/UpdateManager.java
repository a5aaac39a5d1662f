/*
 * checkUpdate sends request 11 with no activity and no params. When the answer arrives, it
 * compares the server's versionCode with the installed package's. A higher one shows a dialog
 * whose download button opens the version's url. In every other case a toast is shown only when
 * mSayNone is set.
 */
package com.l99.dovebox.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;

/**
 * Asks the dovebox server for the app's latest version (api 11) and offers it when it is newer than the installed
 * one: accepting opens its url. With sayNone the user also hears when there is none, or the check failed.
 */
public class UpdateManager {
	private final Context mContext;
	private final boolean mSayNone;

	public UpdateManager(Context context, boolean sayNone) {
		mContext = context;
		mSayNone = sayNone;
	}

	/** From any thread: the answer is handled on the main thread. */
	public void checkUpdate() {
		DoveboxClient.requestSync(null, null, 11, new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// Any status other than 1 counts as a failed check: latest is then null, and the
				// toast says the check failed.
				final Response.Version latest = status == 1 ? response.data.version : null;
				// Only a strictly higher versionCode is offered; an equal one means the app is up
				// to date.
				if (latest != null && latest.versionCode > installed()) {
					new AlertDialog.Builder(mContext).setTitle(R.string.update_title)
							.setMessage(mContext.getString(R.string.update_message, latest.versionName))
							.setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latest.url)));
								}
							}).setNegativeButton(R.string.update_later, null).show();
				} else if (mSayNone) {
					// A non-null latest here means the server answered, but its version is not
					// newer.
					Toast.makeText(mContext, latest != null ? R.string.update_none : R.string.update_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}

	private int installed() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// MAX_VALUE makes no server version newer, so nothing is offered when the package
			// cannot be found.
			return Integer.MAX_VALUE;
		}
	}
}
