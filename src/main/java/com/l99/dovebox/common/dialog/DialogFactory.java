/*
 * Builds AlertDialogs with the platform builder. The int arguments are string and drawable
 * resource ids, and the createDialog overload with an int message only turns it into text before
 * delegating.
 */
package com.l99.dovebox.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.l99.android.activities.R;
import com.l99.dovebox.base.interfaces.OnConfirmListener;

/** Alert dialogs of the screens; the caller shows them, except the exit dialog, which shows itself. */
public class DialogFactory {
	/** One button (its text is button) that just closes the dialog. */
	public static Dialog createDialog(Context context, int icon, int title, int button, int message) {
		return createDialog(context, icon, title, button, context.getString(message));
	}

	public static Dialog createDialog(Context context, int icon, int title, int button, String message) {
		// A null click listener on the positive button still closes the dialog.
		return new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(button, null).create();
	}

	/** OK runs confirm, cancel runs cancel when one is given; both close the dialog. */
	public static Dialog createCommDialog(Context context, String title, String message, int icon,
			final OnConfirmListener confirm, final OnConfirmListener cancel) {
		return new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// confirm is called without a null check, unlike cancel, so it must not be
						// null.
						confirm.confirmListener();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Back and touches outside the dialog also cancel it, but they do not call
						// cancel, because only the button's listener is set.
						if (cancel != null)
							cancel.confirmListener();
					}
				}).create();
	}

	/** Shows an OK / cancel question; OK runs positive. */
	public static Dialog createExitUserDialog(Context context, String message, DialogInterface.OnClickListener positive) {
		Dialog dialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.prompt)
				.setMessage(message).setPositiveButton(android.R.string.ok, positive).setNegativeButton(android.R.string.cancel, null)
				.create();
		// Shown here, so the caller gets back a dialog that is already on screen. The context must
		// be able to host a window.
		dialog.show();
		return dialog;
	}
}
