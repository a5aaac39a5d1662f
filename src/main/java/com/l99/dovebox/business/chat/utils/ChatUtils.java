/*
 * Shared chat helpers: the folder for chat files, created as soon as the class loads; the unread
 * badge, kept in step with the database total; and two small screen helpers for the keyboard and
 * the add menu.
 */
package com.l99.dovebox.business.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.db.DoveOpenHelper;

import java.io.File;

public class ChatUtils {
	/** The folder of the chat's own files (voice recordings, video thumbnails), ending with a separator. */
	public static final String CHAT_CACHE_PATH = DoveboxApp.getInstance().getSavePath() + "chat" + File.separator;

	static {
		// Runs once, on first use of the class, so the folder exists before any take or thumbnail
		// is written into it.
		new File(CHAT_CACHE_PATH).mkdirs();
	}

	/** Lowers the total of unread messages by n. */
	public static void lower(int n) {
		// The result of addUnread(-n) is what gets shown; for example, a total of 5 lowered by 2
		// shows 3.
		unreadChanged(DoveOpenHelper.getInstance(DoveboxApp.getInstance()).addUnread(-n));
	}

	/** Shows the new total on the message badge, on the main thread. */
	static void unreadChanged(final int total) {
		// Posting to the main looper lets callers on the connection or sending threads use this;
		// the first argument is false whenever the total is 0 or less.
		new Handler(Looper.getMainLooper()).post(() -> Notifies.getInstance().MessageChanged(total > 0, total));
	}

	public static void hideInputKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view of the window gives the window's token, and the decor view always exists.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/** Slides the menu in when it is hidden, out when it is shown. */
	public static void showOrHideAddMenu(Activity activity, View menu) {
		boolean show = menu.getVisibility() != View.VISIBLE;
		menu.startAnimation(AnimationUtils.loadAnimation(activity,
				show ? android.R.anim.slide_in_left : android.R.anim.slide_out_right));
		// Visibility flips at once, so the next call does the opposite.
		menu.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
