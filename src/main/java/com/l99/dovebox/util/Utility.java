/*
 * Checks a picked image before use by reading only its bounds, so no pixels are allocated.
 */
package com.l99.dovebox.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.l99.android.activities.R;

public class Utility {
	/** True when the file at path decodes as an image; otherwise the user is told it cannot be read. */
	public static boolean checkImage(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With bounds only, BitmapFactory fills outWidth and outHeight. A missing or undecodable
		// file leaves them at -1, which fails the test below.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth > 0 && options.outHeight > 0)
			return true;
		Toast.makeText(context, R.string.image_unreadable, Toast.LENGTH_SHORT).show();
		return false;
	}
}
