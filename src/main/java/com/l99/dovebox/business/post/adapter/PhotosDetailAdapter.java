/*
 * Binds each LocalPhoto to an item_photo_detail cell. The thumbnail comes through
 * LocalPhotoAdapter.showThumb, and the select icon is shown only while isSelected is true.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.l99.android.activities.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.common.data.dao.LocalPhoto;

/** The photos of one folder as grid cells, a picked photo marked by photo_detail_select_icon. */
public class PhotosDetailAdapter extends ArrayAdapter<LocalPhoto> {
	public PhotosDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(Context context, LocalPhoto data, ViewGroup parent, int type) {
		return LayoutInflater.from(context).inflate(R.layout.item_photo_detail, parent, false);
	}

	@Override
	public void bindView(View view, int position, LocalPhoto data) {
		LocalPhotoAdapter.showThumb((ImageView) view.findViewById(R.id.photo_detail_img), data.path);
		// Set on every bind, so a recycled cell never keeps another photo's mark. GONE removes the
		// icon's space rather than only hiding it.
		view.findViewById(R.id.photo_detail_select_icon).setVisibility(data.isSelected ? View.VISIBLE : View.GONE);
	}
}
