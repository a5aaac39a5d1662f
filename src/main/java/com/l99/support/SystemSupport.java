/*
 * Stateless helpers around system services and intents: the network state mapped from
 * ConnectivitySupport, intents for mail and SMS, the soft keyboard through InputMethodManager, and
 * the file path behind a media uri. Each call fetches the service it needs.
 */
package com.l99.support;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemSupport {
	/** UNKOWN: no network. */
	public enum DoveBoxNetState {
		WIFI, MOBILE, UNKOWN
	}

	public static DoveBoxNetState getNetState(Context context) {
		// NET_NOT_CONNECT falls to default and becomes UNKOWN.
		switch (ConnectivitySupport.getConnectivityState(context)) {
		case NET_WIFI:
			return DoveBoxNetState.WIFI;
		case NET_MOBILE:
			return DoveBoxNetState.MOBILE;
		default:
			return DoveBoxNetState.UNKOWN;
		}
	}

	/** to may be null: the user picks the addressees in the mail app. */
	public static Intent getStartEmailIntent(String[] to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	public static Intent getStartMessageIntent(String body) {
		// An smsto: uri with no number opens a messaging app and leaves the recipient to the user;
		// sms_body fills in the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		return intent;
	}

	/** Whether the input method is active, that is whether the soft keyboard can be shown or hidden now. */
	public static boolean isKeyboardActive(Context context) {
		return imm(context).isActive();
	}

	public static void showSoftKeyboard(Context context, View view) {
		// SHOW_IMPLICIT marks this as a request the user did not make directly, so the system may
		// decline to show the keyboard.
		imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** view is the focused view, which may be null when nothing has focus. */
	public static void hideSoftKeyboard(Context context, View view) {
		if (view != null)
			imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** The file path of a media content uri; a file uri gives its own path. Null when the uri has no file. */
	public static String getRealPathFromURI(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null)
			return uri.getPath();
		try {
			// An empty cursor gives null. The finally closes the cursor even when reading throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
