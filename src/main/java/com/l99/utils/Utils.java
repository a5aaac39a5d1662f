/*
 * Helpers for screen sizes, a relative or absolute time text for posts, an mm:ss duration, and a
 * scaled-down JPEG copy of an image file.
 */
package com.l99.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

public class Utils {
	/** {width, height} of the screen in pixels. */
	public static int[] getScreenWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** Scales a size given for a 320 dip wide screen to this screen's width in pixels. */
	public static int dip2DeviceWidthPx(Context context, float dip) {
		// Example: 10 dip on a 720 px wide screen is 10 * 720 / 320 = 22.5, and adding 0.5 before
		// truncating rounds it to 23.
		return (int) (dip * context.getResources().getDisplayMetrics().widthPixels / 320f + 0.5f);
	}

	/** "5 minutes ago" within the last day, the date and time before that. time is in ms. */
	public static CharSequence formatToDoveBoxDate(Context context, long time) {
		long now = System.currentTimeMillis();
		// A time in the future also lands here and reads as a relative time such as "in 5
		// minutes".
		if (now - time < DateUtils.DAY_IN_MILLIS)
			return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
	}

	/** mm:ss, e.g. 75 gives "01:15". */
	public static String getVideoTimeFormatString(int seconds) {
		// Minutes are not capped at 59: 3725 gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Saves a scaled-down JPEG copy of the image (see BitmapWorkerTask) in dir, which ends with a
	 * separator, and returns its path; null when the image cannot be read or written.
	 */
	public static String createSmallImage(String path, String dir) {
		String small = dir + System.currentTimeMillis() + ".jpg";
		try {
			// decode gives null for a non-image, and compress on that null throws, so the catch
			// returns null.
			BitmapUtils.saveBitmap(BitmapWorkerTask.getInstance().decode(path), small);
			return small;
		} catch (Exception e) {
			return null;
		}
	}
}
