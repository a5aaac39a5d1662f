/*
 * Example: path p.jpg at 300 by 200 gives the photo host followed by p.jpg?w=300&h=200, built
 * through DoveboxPhoto.url.
 */
package com.l99.dovebox.common.httpclient;

/** A photo's address scaled to width by height for the timeline; 0, 0 is the photo as stored. */
public class PhotoAppend {
	public static String getTimeLinePhotoUrl(String path, int width, int height) {
		return DoveboxPhoto.url(path, "w=" + width + "&h=" + height);
	}
}
