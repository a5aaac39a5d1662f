/*
 * Looks a video file up by its exact path in the external MediaStore video table, using the app's
 * content resolver, and reads one column of the matching row as a long.
 */
package com.l99.dovebox.common.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.l99.dovebox.DoveboxApp;

/** What the system media database knows of a video file. */
public class SysDBUtils {
	/** The database's thumbnail of the video, or null. */
	public static Bitmap getVideoThumbnail(String path) {
		long id = find(path, MediaStore.Video.Media._ID);
		// A negative result means there is no row, so the thumbnail call is skipped rather than
		// being given -1.
		return id < 0 ? null : MediaStore.Video.Thumbnails.getThumbnail(resolver(), id,
				MediaStore.Video.Thumbnails.MINI_KIND, null);
	}

	/** The video's length in milliseconds; 0 when the database does not know the file. */
	public static long queryVideoDuration(String path) {
		// find's -1 is clamped to 0, so a stored duration of 0 looks the same as an unknown file.
		return Math.max(0, find(path, MediaStore.Video.Media.DURATION));
	}

	/** The column of the file's row as a number; -1 without a row. */
	private static long find(String path, String column) {
		Cursor c = resolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { column },
				MediaStore.Video.Media.DATA + " = ?", new String[] { path }, null);
		if (c == null) {
			return -1;
		}
		try {
			// If several rows share the path, only the first one is read.
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	private static ContentResolver resolver() {
		return DoveboxApp.getInstance().getContentResolver();
	}
}
