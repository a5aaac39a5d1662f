/*
 * Adapts a list of Notify items to item_notify rows. The list is held, not copied, so its owner
 * changes it and then calls notifyDataSetChanged. getView fills each row, recycled or new, with
 * the actor's avatar and name, the text from getNotifyContent and the unread mark.
 */
package com.l99.dovebox.business.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.common.data.dao.Notify;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.widget.WebLimitImageView;

import java.util.List;

/** Notifications: who (avatar, name), what they did, and icon_new until the item is read. */
public class NotifyAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Notify> mNotifys;

	public NotifyAdapter(Context context, List<Notify> notifys) {
		mContext = context;
		mNotifys = notifys;
	}

	/** What the actor did, by type: 100 followed you, 300 mentioned you, 400 replied to your post. */
	public String getNotifyContent(Notify notify) {
		// Unknown type ids fall back to the generic notify_other text instead of failing.
		switch (notify.type_id) {
		case 100:
			return mContext.getString(R.string.notify_follow);
		case 300:
			return mContext.getString(R.string.notify_mention);
		case 400:
			return mContext.getString(R.string.notify_reply);
		default:
			return mContext.getString(R.string.notify_other);
		}
	}

	@Override
	public int getCount() {
		return mNotifys.size();
	}

	@Override
	public Object getItem(int position) {
		return mNotifys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_notify, parent, false);
		Notify notify = mNotifys.get(position);
		WebLimitImageView avatar = (WebLimitImageView) view.findViewById(R.id.notify_avatar);
		// Reset first so that a recycled row does not keep the previous actor's avatar while the
		// new one loads.
		avatar.setImageResource(R.drawable.default_avatar);
		avatar.loadWebImage(DoveboxAvatar.avatar50(notify.actor.photo_path));
		((TextView) view.findViewById(R.id.notify_name)).setText(notify.actor.name);
		((TextView) view.findViewById(R.id.notify_content)).setText(getNotifyContent(notify));
		// Set both ways, because a recycled row may carry the other state.
		view.findViewById(R.id.icon_new).setVisibility(notify.read_flag ? View.GONE : View.VISIBLE);
		return view;
	}
}
