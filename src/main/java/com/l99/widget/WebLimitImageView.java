/*
 * A layout-inflatable ImageView whose loadWebImage hands the URL and the view itself to
 * ImageLoader.start, which loads the image into the view.
 */
package com.l99.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.l99.cache.ImageLoader;

/** An ImageView that shows a web image through ImageLoader, decoded no larger than BitmapWorkerTask's limit. */
public class WebLimitImageView extends ImageView {
	public WebLimitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadWebImage(String url) {
		// The view is passed as the target, so the bitmap ImageLoader produces ends up on this
		// view.
		ImageLoader.start(url, this);
	}
}
