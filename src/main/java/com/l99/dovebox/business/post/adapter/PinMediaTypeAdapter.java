/*
 * Adapter over a caller-owned list of PinMediaType, where each cell is rebuilt in getView with its
 * tag, name, activated state and enabled state, so the shared click listener reads the clicked
 * type from the tag. After changing a selection or calling setFlag, callers must call
 * notifyDataSetChanged for the cells to redraw.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.common.data.dao.PinMediaType;

import java.util.List;

/**
 * Post categories as grid cells (TextViews tagged with their PinMediaType, clicks to the listener),
 * picked ones shown activated (a grid resets the selected state). With the flag set (the limit is
 * reached) the others are disabled.
 */
public class PinMediaTypeAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Held by reference, not copied, so changes to the caller's list show on the next redraw.
	 */
	private final List<PinMediaType> mTypes;
	private final View.OnClickListener mListener;
	private boolean mFlag;

	public PinMediaTypeAdapter(Context context, List<PinMediaType> types, View.OnClickListener listener) {
		mContext = context;
		mTypes = types;
		mListener = listener;
	}

	public void setFlag(boolean flag) {
		mFlag = flag;
	}

	@Override
	public int getCount() {
		return mTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return mTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_pin_media_type, parent, false);
			// The listener is set once per new view and survives reuse. The tag set below tells it
			// which type was clicked.
			view.setOnClickListener(mListener);
		}
		PinMediaType type = mTypes.get(position);
		view.setTag(type);
		view.setText(type.media_type_name);
		view.setActivated(type.isSelected());
		// With the flag set, a picked type stays enabled so it can be unpicked, while an unpicked
		// one is disabled. With the flag clear, every cell is enabled.
		view.setEnabled(!mFlag || type.isSelected());
		return view;
	}
}
