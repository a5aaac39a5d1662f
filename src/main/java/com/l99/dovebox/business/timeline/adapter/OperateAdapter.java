/*
 * Adapter over parallel arrays of labels and icon resource ids, one row each. getView sets the
 * label text and left icon, then moves the message_icon1 id onto the badge of the single row that
 * should carry it, so a findViewById on the list finds only that badge. icons needs at least as
 * many entries as labels, because getCount counts labels only.
 */
package com.l99.dovebox.business.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.android.activities.R;

import java.util.List;

/**
 * A list of actions, each a label with its icon. In style 1 (MyInfo's list) the notifications row
 * (icon btn_message) carries the unread badge, id message_icon1, that MyInfo finds and sets.
 */
public class OperateAdapter extends BaseAdapter {
	private final Context mContext;
	private final String[] mLabels;
	private final List<Integer> mIcons;
	private final int mStyle;

	public OperateAdapter(Context context, String[] labels, List<Integer> icons, int style) {
		mContext = context;
		mLabels = labels;
		mIcons = icons;
		mStyle = style;
	}

	@Override
	public int getCount() {
		return mLabels.length;
	}

	@Override
	public Object getItem(int position) {
		return mLabels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_operate_list, parent, false);
			// Only the notifications row keeps the badge's id, so the badge is kept in the tag.
			view.setTag(view.findViewById(R.id.message_icon1));
		}
		TextView label = (TextView) view.findViewById(R.id.operate_label);
		label.setText(mLabels[position]);
		label.setCompoundDrawablesWithIntrinsicBounds(mIcons.get(position), 0, 0, 0);
		// The badge is read from the tag because an earlier bind may have cleared its id, which
		// would make a findViewById miss it.
		View badge = (View) view.getTag();
		// mIcons holds Integers, so == against an int unboxes and compares values. In any style
		// but 1, no row is the messages row.
		boolean messages = mStyle == 1 && mIcons.get(position) == R.drawable.btn_message;
		// Other rows hide the badge. The messages row's visibility is left for whatever finds it
		// by id.
		if (!messages)
			badge.setVisibility(View.INVISIBLE);
		// Without clearing the id, a recycled view that once held the messages row would keep it,
		// and two views could answer findViewById.
		badge.setId(messages ? R.id.message_icon1 : View.NO_ID);
		return view;
	}
}
