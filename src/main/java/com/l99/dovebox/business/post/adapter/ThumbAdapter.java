/*
 * Binds each string to an item_thumb view, whose root must itself be a WebLimitImageView. Local
 * paths go through LocalPhotoAdapter.showThumb, and web addresses go through loadWebImage after
 * the old image is cleared.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.android.activities.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.widget.WebLimitImageView;

/** A post's photos as thumbnails, for a HorizontialListView; the items are web addresses or, with setPhotoLocal(true), file paths. */
public class ThumbAdapter extends ArrayAdapter<String> {
	private boolean mPhotoLocal;

	public ThumbAdapter(Context context) {
		super(context);
	}

	/**
	 * Applies to every item. Set it before binding, or call notifyDataSetChanged after changing
	 * it.
	 */
	public void setPhotoLocal(boolean local) {
		mPhotoLocal = local;
	}

	@Override
	public View newView(Context context, String data, ViewGroup parent, int type) {
		return LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false);
	}

	@Override
	public void bindView(View view, int position, String data) {
		WebLimitImageView image = (WebLimitImageView) view;
		if (mPhotoLocal) {
			LocalPhotoAdapter.showThumb(image, data);
		} else {
			// Cleared so a recycled thumbnail does not show the previous image until the new one
			// loads.
			image.setImageDrawable(null);
			image.loadWebImage(data);
		}
	}
}
