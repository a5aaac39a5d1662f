/*
 * Builds a JPEG thumbnail for a video file and opens a video picker for a chat screen.
 * getThumbnailImage returns the saved image's path, or null when no frame could be had or saving
 * failed. selectVideo only launches the chooser, and the pick comes back to the caller's
 * onActivityResult.
 */
package com.l99.dovebox.business.chat.beans;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.dovebox.business.chat.utils.ChatUtils;
import com.l99.dovebox.common.db.SysDBUtils;
import com.l99.utils.BitmapUtils;

import java.io.IOException;

public class VideoUtil{
	public static String getThumbnailImage(String multiFilePath, final boolean isPortrait) {
		Bitmap bm = SysDBUtils.getVideoThumbnail(multiFilePath);

		// Naming by the current time in milliseconds gives each call its own file unless two calls
		// fall in the same millisecond.
		String thumbNailPath = ChatUtils.CHAT_CACHE_PATH + System.currentTimeMillis() + ".jpg";
		try {
			if(bm == null)
				bm = ThumbnailUtils.createVideoThumbnail(multiFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
			if (bm == null)
				return null;
			// Portrait video has its frame turned by 90 degrees before saving.
			if(isPortrait)
				BitmapUtils.saveBitmap(BitmapUtils.rotate(bm, 90), thumbNailPath);
			else
				BitmapUtils.saveBitmap(bm, thumbNailPath);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return thumbNailPath;
	}
    

	public static void selectVideo(Activity activity){
		try {
		    Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		    innerIntent.setType("video/*");
		    Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		    // Request code 3 is what the caller's onActivityResult sees for this pick.
		    activity.startActivityForResult(wrapperIntent, 3);
		} catch (Exception e) {
			Toast.makeText(activity, R.string.play_erroe, Toast.LENGTH_SHORT).show();
		}
	}
}
