/*
 * Runs first-launch work once per process, guarded by the static DoveboxApp.isFirst flag. onFirst
 * starts a dedicated HandlerThread and posts one message to it. If the XMPP connection is live,
 * the handler sends API request 101, clears the "com.l99.dovebox.first" preference on status 1,
 * and then stops the thread. Meanwhile the calling thread runs requestOrg, which fetches API 102
 * for the current user unless the "firstorg" preference is already set, and saves the returned
 * users. synchronized keeps two concurrent callers from both passing the flag check.
 */
package com.l99.dovebox.util;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.ConfigWrapper;
import com.l99.utils.Log;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.util.ArrayList;
import java.util.List;

public class GMUtils {
	public static synchronized void onFirst(final Activity activity) {
		if (!DoveboxApp.isFirst) {
			// The flag is set before any work runs, so a later call skips everything even if the
			// requests below fail.
			DoveboxApp.isFirst = true;
			final HandlerThread gmThread = new HandlerThread("GMThread");
			gmThread.start();
			Handler gmHandler = new Handler(gmThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Log.e("GMThread", Thread.currentThread().getName());
					try {
						// Any exception here, XMPP or otherwise, is swallowed so that execution
						// still reaches gmThread.quit().
						XMPPConnection connection = XMPPConnLogic.getInstance().getConnection(null);
						if (connection != null && connection.isConnected()) {
							NYXClient.requestSync(activity, 101, new ApiResponseHandler<NYXResponse>() {

								@Override
								public void onResult(int api, byte status, NYXResponse response) {
									switch (api) {
									case 101:
										switch (status) {
										case 1:
											Log.i("Come in", "send im success !!!!");
											ConfigWrapper.put("com.l99.dovebox.first", false);
											break;
										case 0:
											Log.d("AppLog", "error");
											break;
										default:
											break;
										}
										break;

									default:
										break;
									}
								}
							}, null);
						}
					} catch (XMPPException e) {
						// ignored
					} catch (Exception e) {
						// ignored
					}
					// Quitting from inside the handler ends the looper after this single message,
					// whether the request ran, was skipped or threw.
					gmThread.quit();
				}
			};
			// The message content is unused; it only triggers handleMessage on GMThread.
			gmHandler.sendEmptyMessage(0);
			// Runs immediately on the caller's thread, without waiting for the GMThread work to
			// finish.
			requestOrg(activity);
		}
	}

	private static void requestOrg(Activity activity) {
		if (activity != null) {
			DoveboxApp dove = DoveboxApp.getInstance();
			if (dove != null) {
				// The preference is set only on status 1, so any other status leaves it false and
				// a later call repeats the fetch.
				if (!ConfigWrapper.get("com.l99.dovebox.firstorg", false)) {
					List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
					params.add(new ApiParam("target_id", dove.getUserFull().account_id));
					// Asks for up to 999 entries for the current user's account id.
					params.add(new ApiParam("count", 999));
					NYXClient.requestSync(activity, 102, new ApiResponseHandler<NYXResponse>() {
				
						@Override
						public void onResult(int api, byte status, NYXResponse response) {
							switch (api) {
							case 102:
								switch (status) {
								case 1:
									RecentHelper.saveOrgs(response.data.users);
									ConfigWrapper.put("com.l99.dovebox.firstorg", true);
									break;
								default:

									break;
								}
								break;

							default:
								break;
							}

						}
					}, params);
				}

			}
		}
	}

}
