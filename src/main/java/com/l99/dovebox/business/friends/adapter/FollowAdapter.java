/*
 * Binds a replaceable list of users to item_follow rows. Beside the list, the adapter holds mSeen,
 * the account ids whose new mark was cleared, and mShowIcon, the edit mode; each change redraws
 * all rows. The delete flag lives on each NYXUser, so whoever flips it must redraw. Both click
 * targets share one listener, which tells them apart by view id and finds its row or user by tag.
 */
package com.l99.dovebox.business.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.widget.WebLimitImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Users of a follower or following list. The first newNum users (the list is newest first) are
 * marked new until their row is opened. In edit mode each row shows icon_statue (tag: its position),
 * which arms delete_icon (tag: the user) through NYXUser.delete; both clicks go to the listener.
 */
public class FollowAdapter extends BaseAdapter {
	private final Context mContext;
	private List<NYXUser> mUsers;
	private final View.OnClickListener mListener;
	private final int mNewNum;
	/**
	 * Keyed by account_id, not position, so a cleared mark stays cleared when the list is replaced
	 * or reordered.
	 */
	private final Set<Long> mSeen = new HashSet<Long>();
	private boolean mShowIcon;

	public FollowAdapter(Context context, List<NYXUser> users, View.OnClickListener listener, int newNum) {
		mContext = context;
		mUsers = users;
		mListener = listener;
		mNewNum = newNum;
	}

	public void notifyDataSetChanged(List<NYXUser> users) {
		// Only the list changes; the new count and the cleared marks carry over to the new list.
		mUsers = users;
		notifyDataSetChanged();
	}

	public void resetNewFollowingId(int position) {
		// position indexes the current list; a position past its end throws.
		mSeen.add(mUsers.get(position).account_id);
		notifyDataSetChanged();
	}

	public boolean isShowIcon() {
		return mShowIcon;
	}

	public void setShowIcon(boolean show) {
		mShowIcon = show;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_follow, parent, false);
			// Listeners are set once per inflated row; the tags set on every bind below tell the
			// listener which row a recycled view now shows.
			view.findViewById(R.id.icon_statue).setOnClickListener(mListener);
			view.findViewById(R.id.delete_icon).setOnClickListener(mListener);
		}
		NYXUser user = mUsers.get(position);
		WebLimitImageView avatar = (WebLimitImageView) view.findViewById(R.id.follow_avatar);
		// The default avatar goes in first, so a recycled row does not show the previous user's
		// picture while the new one loads.
		avatar.setImageResource(R.drawable.default_avatar);
		avatar.loadWebImage(DoveboxAvatar.avatar50(user.photo_path));
		((TextView) view.findViewById(R.id.follow_name)).setText(user.name);
		// With newNum 3, rows 0 to 2 show the mark until their user is seen; newNum 0 marks no
		// row.
		view.findViewById(R.id.follow_new).setVisibility(position < mNewNum && !mSeen.contains(user.account_id) ? View.VISIBLE : View.GONE);
		ImageView statue = (ImageView) view.findViewById(R.id.icon_statue);
		statue.setTag(position);
		// follow_cancel_end shows once the user is marked for deletion.
		statue.setImageResource(user.delete ? R.drawable.follow_cancel_end : R.drawable.follow_cancel_start);
		statue.setVisibility(mShowIcon ? View.VISIBLE : View.GONE);
		View delete = view.findViewById(R.id.delete_icon);
		delete.setTag(user);
		delete.setVisibility(mShowIcon && user.delete ? View.VISIBLE : View.GONE);
		// The arrow shows only outside edit mode, in place of the icons.
		view.findViewById(R.id.arrow).setVisibility(mShowIcon ? View.GONE : View.VISIBLE);
		return view;
	}
}
