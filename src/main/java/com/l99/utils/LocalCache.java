/*
 * Empties the app's cache dir by depth-first deletion and keeps the dir itself.
 */
package com.l99.utils;

import android.content.Context;

import java.io.File;

/** The files the app caches under its cache dir (the web images of ImageLoader among them). */
public class LocalCache {
	public static void clear(Context context) {
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a plain file, which ends the recursion there.
		if (files == null)
			return;
		for (File file : files) {
			// The contents go first, because a directory must be empty before it can be deleted.
			deleteContents(file);
			file.delete();
		}
	}
}
