/*
 * Two bitmap helpers: writing a bitmap to a JPEG file and making a rotated copy.
 */
package com.l99.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	/** Writes the bitmap as a JPEG file. */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// Quality is 90 of 100. The stream is closed in finally even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	/** A copy turned clockwise by the given degrees. */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		// filter true smooths the turned pixels. A 90 degree turn swaps the width and the height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
