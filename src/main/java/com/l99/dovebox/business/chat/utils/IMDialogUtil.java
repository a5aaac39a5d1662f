/*
 * Builds the chat screen's alert dialogs: a send-or-cancel prompt for a shared post, a two-item
 * video chooser, and one confirm dialog shared by resending and forwarding. Answers go back
 * through the activity (shareContent, or an activity result) or through the listeners the caller
 * passes.
 */
package com.l99.dovebox.business.chat.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.l99.android.activities.R;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.activity.VideoRecorderActivity;
import com.l99.dovebox.business.chat.beans.VideoUtil;
import com.l99.nyx.data.dto.Content;

/** The chat screen's dialogs. */
public class IMDialogUtil {
	/** Asks once whether to send the shared post into this chat. */
	public static void createShareDialog(final ChattingActivity chat, final Content content) {
		// Set as soon as the prompt is built, whether the user then sends or cancels.
		chat.shareSend = true;
		new AlertDialog.Builder(chat).setTitle(R.string.chat_share_title).setMessage(content.title)
				.setPositiveButton(R.string.btn_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button sends; cancel just closes, since its listener
						// is null.
						chat.shareContent(content);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Record a video (request code 2) or pick one (request code 3). */
	public static void createVideoDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setItems(R.array.chat_video_items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is recording; every other item picks a stored video.
				if (which == 0) {
					// The recorder's answer comes back to the activity's onActivityResult under
					// request code 2.
					activity.startActivityForResult(new Intent(activity, VideoRecorderActivity.class), 2);
				} else {
					VideoUtil.selectVideo(activity);
				}
			}
		}).show();
	}

	public static void reSendDialog(Activity activity, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
		// Differs from forwardDialog only in its message text.
		confirm(activity, R.string.chat_resend, yes, no);
	}

	public static void forwardDialog(Activity activity, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
		confirm(activity, R.string.chat_forward, yes, no);
	}

	private static void confirm(Activity activity, int message, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
		// A null listener for either button just closes the dialog.
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.btn_send, yes)
				.setNegativeButton(android.R.string.cancel, no).show();
	}
}
