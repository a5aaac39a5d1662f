/*
 * Posts and clears status bar notifications through the system NotificationManager. From Android 8
 * on, each post first registers the "dovebox" channel and builds on it; below that the plain
 * builder is used. Callers choose the id, so posting again with the same id replaces the earlier
 * notification.
 */
package com.l99.dovebox.business.chat.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;

/** The app's notifications in the status bar; a tap opens the app. */
public class NotificationUtil {
	private static final String CHANNEL = "dovebox";

	public static void showNotification(int id, int icon, String title, String text) {
		Context context = DoveboxApp.getInstance();
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel that already exists leaves it as it is, so doing this on every
			// post changes nothing after the first time.
			manager().createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// Auto-cancel removes the notification once it is tapped.
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setTicker(text).setAutoCancel(true);
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// An app without a launch activity gets a notification that opens nothing.
		if (open != null) {
			// Recent Android versions require a pending intent to state its mutability; this one
			// is immutable.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
		}
		manager().notify(id, builder.build());
	}

	public static void clearNotification(int id) {
		manager().cancel(id);
	}

	public static void clearNotifications() {
		// Removes every notification of this app, not only the chat ones.
		manager().cancelAll();
	}

	private static NotificationManager manager() {
		return (NotificationManager) DoveboxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
