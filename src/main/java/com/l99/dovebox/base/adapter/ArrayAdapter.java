/*
 * getView reuses a recycled row when it has one and builds a new row otherwise; either way
 * bindView fills it. The data list is held by reference.
 */
package com.l99.dovebox.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list the screen owns: subclasses make a row once (newView) and fill it for
 * each item (bindView). updateData shows the given list, which is kept, not copied.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {
	protected final Context mContext;
	private List<T> mData;

	public ArrayAdapter(Context context) {
		mContext = context;
	}

	public abstract View newView(Context context, T data, ViewGroup parent, int type);

	public abstract void bindView(View view, int position, T data);

	public void updateData(List<T> data) {
		mData = data;
		// Tells the list to redraw at once; later changes to the same list need another call.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A missing list counts as empty, so the list asks for no items.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T data = getItem(position);
		// newView gets the position's view type, so a subclass with several row types builds the
		// right kind.
		View view = convertView != null ? convertView : newView(mContext, data, parent, getItemViewType(position));
		bindView(view, position, data);
		return view;
	}
}
