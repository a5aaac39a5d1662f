/*
 * Adapter over a caller-owned list of IVillage. getView shows each name, and shows the
 * village_selected mark only at the position stored by setSelectedItem.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.base.interfaces.IVillage;

import java.util.List;

/** Nearby places by name; the selected one (-1: none) is checked. */
public class VillageAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<IVillage> mVillages;
	/**
	 * A position, not an item, so it does not follow its place if the list changes order. Callers
	 * set it and then call notifyDataSetChanged to redraw the mark.
	 */
	private int mSelected = -1;

	public VillageAdapter(Context context, List<IVillage> villages) {
		mContext = context;
		mVillages = villages;
	}

	public int getSelectedItem() {
		return mSelected;
	}

	public void setSelectedItem(int position) {
		mSelected = position;
	}

	@Override
	public int getCount() {
		return mVillages.size();
	}

	@Override
	public Object getItem(int position) {
		return mVillages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_village, parent, false);
		((TextView) view.findViewById(R.id.village_name)).setText(mVillages.get(position).getName());
		// INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether checked
		// or not. It is set on every bind because rows are reused.
		view.findViewById(R.id.village_selected).setVisibility(position == mSelected ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
