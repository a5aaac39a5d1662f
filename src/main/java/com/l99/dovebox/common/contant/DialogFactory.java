/*
 * Builds alert dialogs: one with a text message for the activities' managed dialogs, and one from
 * string resources with a plain OK button.
 */
package com.l99.dovebox.common.contant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.l99.android.activities.R;

/** Alert dialogs built in the screens' onCreateDialog. */
public class DialogFactory {
	/**
	 * The dialog of showDialog(id): OK removes it from the activity, so the next showDialog(id)
	 * builds it again with the message of that time.
	 */
	public static AlertDialog createDialog(final Activity activity, final int id, String message, boolean cancelable) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.prompt)
				.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.removeDialog(id);
					}
				}).create();
		// With cancelable false, Back cannot close the dialog, so it goes away through OK, whose
		// listener calls removeDialog.
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static AlertDialog createDialog(Context context, int icon, int title, int message) {
		// A null listener still closes the dialog on OK, since AlertDialog buttons dismiss it by
		// themselves.
		return new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
