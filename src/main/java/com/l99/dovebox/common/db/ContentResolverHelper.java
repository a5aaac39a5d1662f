/*
 * Reads image paths and their bucket names from the external MediaStore images table, newest
 * modification first. Both public queries go through query and differ only in the selection they
 * pass.
 */
package com.l99.dovebox.common.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;

import com.l99.dovebox.common.data.dao.LocalPhoto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The images on the device, from the system media database. */
public class ContentResolverHelper {
	/** One entry for each folder of images: the folder's name and its newest image. */
	public static ArrayList<LocalPhoto> queryLocalImageDir(Context context) {
		Map<String, LocalPhoto> dirs = new LinkedHashMap<String, LocalPhoto>();
		// The full list comes newest first, and only the first photo of each bucket is kept, so
		// that photo is the folder's newest image. The LinkedHashMap keeps the folders in the
		// order of their newest images. Two folders in different places that share a display name
		// merge into one entry.
		for (LocalPhoto photo : query(context, null, null)) {
			if (!dirs.containsKey(photo.dir)) {
				dirs.put(photo.dir, photo);
			}
		}
		return new ArrayList<LocalPhoto>(dirs.values());
	}

	/** The images of the folder, newest first. */
	public static ArrayList<LocalPhoto> queryLocalImage(Context context, String dir) {
		return query(context, Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { dir });
	}

	private static ArrayList<LocalPhoto> query(Context context, String selection, String[] args) {
		ArrayList<LocalPhoto> photos = new ArrayList<LocalPhoto>();
		Cursor c = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { Images.Media.DATA, Images.Media.BUCKET_DISPLAY_NAME }, selection, args,
				Images.Media.DATE_MODIFIED + " DESC");
		// ContentResolver.query can return null; that case gives an empty list instead of failing.
		if (c == null) {
			return photos;
		}
		try {
			while (c.moveToNext()) {
				LocalPhoto photo = new LocalPhoto();
				// The column indexes follow the projection order: 0 is DATA and 1 is
				// BUCKET_DISPLAY_NAME.
				photo.path = c.getString(0);
				photo.dir = c.getString(1);
				photos.add(photo);
			}
		} finally {
			c.close();
		}
		return photos;
	}
}
