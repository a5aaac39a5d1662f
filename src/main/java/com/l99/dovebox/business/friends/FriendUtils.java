/*
 * Two NYX calls about friends, both sending the other user's account id as "target_id". Api 30
 * refreshes the stored friend list; api 31 asks for a friendship and reports the outcome in a
 * toast. Only a status of 1 counts as success.
 */
package com.l99.dovebox.business.friends;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;

import java.util.ArrayList;
import java.util.List;

public class FriendUtils {
	/** Fetches the user's friends into the local friend list, in place of the stored ones. */
	public static void getFriendList(Context context, long accountId) {
		final DoveOpenHelper db = DoveOpenHelper.getInstance(context);
		// Called with a null context; a failed status leaves the stored list untouched.
		NYXClient.requestSync(null, 30, new ApiResponseHandler<NYXResponse>() {
			@Override
			public void onResult(int api, byte status, NYXResponse response) {
				if (status == 1) {
					// The whole returned list is handed to saveUsers for FRIEND_LIST.
					db.saveUsers(response.data.users, DoveOpenHelper.FRIEND_LIST);
				}
			}
		}, params(accountId));
	}

	/** Asks the user to be a friend; when they had asked first, they are a friend at once. */
	public static void addFriend(final Activity activity, NYXUser user) {
		NYXClient.requestSync(activity, 31, new ApiResponseHandler<NYXResponse>() {
			@Override
			public void onResult(int api, byte status, NYXResponse response) {
				int text = R.string.friend_request_error;
				// relationship 2 in the answer means the friendship holds now, so the user goes
				// straight into the local list.
				if (status == 1 && response.data.user.relationship == 2) {
					DoveOpenHelper.getInstance(activity).insertUser(response.data.user, DoveOpenHelper.FRIEND_LIST);
					text = R.string.friend_added;
				} else if (status == 1) {
					// Any other success means the request now waits on the other side.
					text = R.string.friend_request_sent;
				}
				// The error text stays for every status other than 1.
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		}, params(user.account_id));
	}

	private static List<ApiParam<?>> params(long targetId) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		params.add(new ApiParam<Long>("target_id", targetId));
		return params;
	}
}
