/*
 * Checks VideoUtil.getThumbnailImage through Robolectric's media metadata shadow. A 320x240 clip
 * of 4000 ms with one frame at its midpoint must give a saved image that is 240 wide and 320 tall
 * when the portrait flag is set. A file with no registered frame must give null.
 */
package com.l99.dovebox.business.chat.beans;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilTest {
	@Test
	public void savesAMiddleFrameTurnedUprightForPortrait() throws Exception {
		String video = File.createTempFile("clip", ".mp4").getPath();
		ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_DURATION, "4000");
		// Frame times are in microseconds: 2,000,000 µs is 2000 ms, half of 4000, so the frame is
		// found only if the method asks for the middle.
		ShadowMediaMetadataRetriever.addFrame(video, 2000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the saved image's size is read, without decoding its pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(VideoUtil.getThumbnailImage(video, true), bounds);
		// The 320x240 frame turned a quarter turn becomes 240 wide and 320 tall.
		assertEquals(240, bounds.outWidth);
		assertEquals(320, bounds.outHeight);
	}

	@Test
	public void noFrameNoThumbnail() throws Exception {
		// An empty temp file has no metadata or frames, so no thumbnail path comes back.
		assertNull(VideoUtil.getThumbnailImage(File.createTempFile("broken", ".mp4").getPath(), false));
	}
}
