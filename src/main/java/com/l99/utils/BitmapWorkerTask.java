/*
 * A singleton holding one size limit that decode uses for every file; setMAX_IMAGE_SIZE changes it
 * for all later decodes.
 */
package com.l99.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes image files scaled down so that neither side is over the maximum image size. */
public class BitmapWorkerTask {
	private static final BitmapWorkerTask s_instance = new BitmapWorkerTask();

	private int mMaxSize = 1280;

	public static BitmapWorkerTask getInstance() {
		return s_instance;
	}

	/** true: 1280 px, for large screens; false: 800 px, for screens 480 px wide or less. */
	public void setMAX_IMAGE_SIZE(boolean large) {
		mMaxSize = large ? 1280 : 800;
	}

	/** Null when the file is not an image. */
	public Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// Sampling goes by powers of two. Example: 3000 x 2000 with the 1280 limit tries 3000,
		// then 1500, then 750, and ends at inSampleSize 4, about 750 x 500. A failed bounds read
		// leaves -1, so the loop stays at 1 and the second decode returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > mMaxSize)
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
