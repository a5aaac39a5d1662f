/*
 * Looks up a MIME type from the text after the last dot of a path, in a fixed table filled once
 * when the class loads. isVideoFileType then tests such a type by its prefix.
 */
package com.l99.support;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Tells a media file's type from its extension. */
public class MediaFile {
	public static class MediaFileType {
		/** The MIME type, such as "video/mp4"; null for an unknown extension. */
		public final String fileType;

		MediaFileType(String fileType) {
			this.fileType = fileType;
		}
	}

	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static {
		// Pairs of extension then type. The loop below reads index i and i + 1, so the array's
		// length must stay even.
		String[] types = { "mp3", "audio/mpeg", "m4a", "audio/mp4", "wav", "audio/x-wav", "amr", "audio/amr",
				"ogg", "audio/ogg", "aac", "audio/aac", "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp",
				"3gpp", "video/3gpp", "3g2", "video/3gpp2", "mkv", "video/x-matroska", "webm", "video/webm",
				"avi", "video/avi", "wmv", "video/x-ms-wmv", "mov", "video/quicktime", "flv", "video/x-flv",
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/x-ms-bmp",
				"webp", "image/webp" };
		for (int i = 0; i < types.length; i += 2)
			TYPES.put(types[i], types[i + 1]);
	}

	public static MediaFileType getFileType(String path) {
		// Lower-cased in Locale.US, so "PHOTO.JPG" finds "jpg". A path with no dot uses the whole
		// path as its extension, which normally finds nothing.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		// Always a new object and never null, so callers test fileType instead.
		return new MediaFileType(TYPES.get(ext));
	}

	public static boolean isVideoFileType(String fileType) {
		// A null type, as from an unknown extension, gives false.
		return fileType != null && fileType.startsWith("video/");
	}
}
