/*
 * A web-loaded ImageView that sizes itself to a square fraction of the screen width, crops the
 * photo to fill it and shows a placeholder colour behind it while loading.
 */
package com.l99.dovebox.business.timeline.adapter;

import android.content.Context;
import android.widget.FrameLayout;

import com.l99.android.activities.R;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

/** A post's photo in a timeline row, cropped to a square; its parent is a FrameLayout. */
public class PhotosItemTimeLine extends WebLimitImageView {
	public PhotosItemTimeLine(Context context) {
		super(context, null);
		setScaleType(ScaleType.CENTER_CROP);
		setBackgroundResource(R.color.photo_placeholder);
	}

	/** A third of the screen wide for a photo of a multi-photo post (type 21), half the screen otherwise. */
	public void setLayoutParams(Dashboard dashboard) {
		// On a 1080-pixel-wide screen, type 21 gives 360 by 360 and any other type gives 540 by
		// 540.
		int side = Utils.getScreenWidthAndHeight(getContext())[0] / (dashboard.dashboard_type == 21 ? 3 : 2);
		setLayoutParams(new FrameLayout.LayoutParams(side, side));
	}

	/** width and height in pixels; 0, 0 keeps the size setLayoutParams gave. */
	public void loadPhoto(int width, int height, String url) {
		// A width or height of 0 or less keeps the current size.
		if (width > 0 && height > 0)
			setLayoutParams(new FrameLayout.LayoutParams(width, height));
		// Cleared so a reused view shows only the placeholder colour until the new photo arrives.
		setImageDrawable(null);
		loadWebImage(url);
	}
}
