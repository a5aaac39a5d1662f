/*
 * Adapter over Dashboard posts. newView inflates item_timeline and puts one PhotosItemTimeLine
 * into its photo container. bindView fills in the author, time, text, photo and reply count.
 * onDashboardChange copies an edited post's fields into matching rows and redraws. The adapter
 * registers itself with Dashboard in its constructor.
 */
package com.l99.dovebox.business.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

/**
 * Posts as timeline rows: the author (hidden when hide_head is set), time, text, first photo and reply count. A post
 * saved by EditDoveAction (Dashboard.onDashboardChange) takes its saved text and permission here, one list a screen.
 */
public class TimeLineAdapter extends ArrayAdapter<Dashboard> implements Dashboard.OnDashboardChangeListener {
	public TimeLineAdapter(Context context) {
		super(context);
		// The registration key is the screen's class name, not this adapter instance.
		Dashboard.addChange(this, context.getClass().getName());
	}

	@Override
	public void onDashboardChange(Dashboard edited) {
		// Every row with the same id is updated. Only the text fields, the photo description,
		// array_content and the permission are copied, not photos or counts.
		for (int i = 0; i < getCount(); i++) {
			Dashboard row = getItem(i);
			if (row.dashboard_id == edited.dashboard_id) {
				row.dashboard_content = edited.dashboard_content;
				row.text_content = edited.text_content;
				row.photo_desc = edited.photo_desc;
				row.array_content = edited.array_content;
				row.permission_type = edited.permission_type;
				// Called inside the loop, once for each matching row.
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public View newView(Context context, Dashboard data, ViewGroup parent, int type) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_timeline, parent, false);
		((ViewGroup) view.findViewById(R.id.timeline_photo)).addView(new PhotosItemTimeLine(context));
		return view;
	}

	@Override
	public void bindView(View view, int position, Dashboard data) {
		// Rows are reused, so the head's visibility is set on every bind.
		view.findViewById(R.id.timeline_head).setVisibility(data.hide_head ? View.GONE : View.VISIBLE);
		if (!data.hide_head) {
			WebLimitImageView avatar = (WebLimitImageView) view.findViewById(R.id.timeline_avatar);
			// The default avatar is set first, so a reused row does not show the previous author
			// until the new avatar loads.
			avatar.setImageResource(R.drawable.default_avatar);
			avatar.loadWebImage(DoveboxAvatar.avatar50(data.account.photo_path));
			((TextView) view.findViewById(R.id.timeline_name)).setText(data.account.name);
		}
		((TextView) view.findViewById(R.id.timeline_time)).setText(Utils.formatToDoveBoxDate(mContext, data.dashboard_time));
		((TextView) view.findViewById(R.id.timeline_content)).setText(DashboardPattern.clear(data.dashboard_content));
		ViewGroup photoBox = (ViewGroup) view.findViewById(R.id.timeline_photo);
		// A post without dashboard_image hides the whole photo box.
		photoBox.setVisibility(data.dashboard_image == null ? View.GONE : View.VISIBLE);
		if (data.dashboard_image != null) {
			PhotosItemTimeLine photo = (PhotosItemTimeLine) photoBox.getChildAt(0);
			// The size comes from the post type, and loadPhoto with 0, 0 keeps it.
			photo.setLayoutParams(data);
			photo.loadPhoto(0, 0, PhotoAppend.getTimeLinePhotoUrl(data.dashboard_image, 0, 0));
		}
		TextView replies = (TextView) view.findViewById(R.id.timeline_reply_num);
		// A count of zero hides the reply text. The text is still set below, so notes_num 3 fills
		// in 3 whenever the row shows it.
		replies.setVisibility(data.notes_num == 0 ? View.GONE : View.VISIBLE);
		replies.setText(mContext.getString(R.string.timeline_reply_num, data.notes_num));
	}
}
