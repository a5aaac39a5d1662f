/*
 * Measures a file's picture size with a bounds-only decode, and falls back to the size passed in.
 */
package com.l99.dovebox.business.chat.beans;

import android.graphics.BitmapFactory;

/** The picture size of a file to send, as text. */
public class UploadFile {
	public String width;
	public String height;

	/** An image file gives its own size; another file keeps the size given, where "0" means none (null). */
	public UploadFile(String path, String width, String height) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		// A file that is not an image, or is missing, leaves outWidth not above 0, so the given
		// values are kept.
		if (bounds.outWidth > 0) {
			width = String.valueOf(bounds.outWidth);
			height = String.valueOf(bounds.outHeight);
		}
		// A 640×480 image gives "640" and "480"; a video passed "0" and "0" gives null and null.
		this.width = "0".equals(width) ? null : width;
		this.height = "0".equals(height) ? null : height;
	}
}
