/*
 * One list row for a Dashboard entry, showing the author and reply target, time, title, content
 * and reply count, plus the replied-to text and image when present. initResource must be called
 * once after inflation, before any bindData, to cache child views and set the click listener. Each
 * bindData first resets the optional parts through initViewGone, so a recycled row keeps none of
 * the previous entry's reply text or image. Tapping the right-hand area opens DashboardContent for
 * certain target types and shows a toast for the rest.
 */
package com.l99.dovebox.business.userinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.business.timeline.adapter.PhotosItemTimeLine;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.support.Start;
import com.l99.utils.Utils;

public class AboutLineItem  extends LinearLayout implements View.OnClickListener{
		/**
		 * Set by bindData and read by onClick, so a row must be bound before it can be tapped.
		 */
		private Dashboard mData;
		private TextView mNameTv, mTime, mDoveTitle, mDoveContent,mRepleyNumber,mReplayView;
		private FrameLayout mReplayFather;
	
		public AboutLineItem (Context context) {
			this(context,null);
		}

		public AboutLineItem(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void initResource() {
			mNameTv = (TextView) findViewById(R.id.name_about);
			mTime = (TextView) findViewById(R.id.time_about);
			mDoveTitle = (TextView) findViewById(R.id.dove_title_about);
			mDoveContent = (TextView) findViewById(R.id.dove_content_about);
			mRepleyNumber=(TextView) findViewById(R.id.number_reply_about);
			mReplayFather=(FrameLayout) findViewById(R.id.replay_photo_father);
			mReplayView=(TextView) findViewById(R.id.replay_text_about);
			findViewById(R.id.timeline_right_item_about).setOnClickListener(this);
		}


		/**
		 * The boolean is ignored; this behaves exactly like bindData(data).
		 */
		public void bindData(Dashboard data, boolean b) {
			bindData(data);
		}
		
		public void bindData(Dashboard dashboard) {
			if (dashboard == null){
				return;
			}
			mData = dashboard;
			// The reset must come first because the branches below only ever switch views to
			// VISIBLE.
			initViewGone(dashboard);
	        String name = dashboard.account.name;
	        StringBuffer sb = new StringBuffer();
	        // mNameTv is written only here. For example, author "A" with reply_account "B" shows
	        // "A <btn_reply> B". Without a reply_account it shows the author alone.
	        if(mData!=null&&mData.reply_account!=null){
	        	name = sb.append(name).append(" ").append(getContext().getString(R.string.btn_reply)).append(" ").append(mData.reply_account.name).toString();
			}
	        mNameTv.setText(name);
			mTime.setText(Utils.formatToDoveBoxDate(getContext(), mData.dashboard_time));
			mDoveTitle.setText(DashboardPattern.clear(dashboard.dashboard_title));
			mDoveContent.setText(DashboardPattern.clear(dashboard.dashboard_content));
			if( !TextUtils.isEmpty(dashboard.dialog_content)){
				mReplayView.setVisibility(View.VISIBLE);
				mReplayView.setText(dashboard.dialog_content);
			}
			if(! TextUtils.isEmpty(mData.dialog_image)){
				mReplayFather.setVisibility(View.VISIBLE);
				// A fresh photo view is created on every bind; removeAllViews in initViewGone
				// keeps the frame from piling up images when rows are recycled.
				PhotosItemTimeLine item=new PhotosItemTimeLine(getContext());
				item.setLayoutParams(dashboard);
				item.loadPhoto(0, 0, PhotoAppend.getTimeLinePhotoUrl(mData.dialog_image, 0, 0));
				mReplayFather.addView(item);
			}
			// Always set, but initViewGone has already hidden it when notes_num is 0.
			mRepleyNumber.setText(String.valueOf(dashboard.notes_num));
		}

		private void initViewGone(Dashboard dashboard) {
			mReplayView.setVisibility(View.GONE);
			mReplayFather.setVisibility(View.GONE);
			mReplayFather.removeAllViews();
			// For example, notes_num 0 hides the count, while notes_num 3 shows it and bindData
			// writes "3".
			if(dashboard.notes_num==0){
				mRepleyNumber.setVisibility(View.GONE);
			}else{
				mRepleyNumber.setVisibility(View.VISIBLE);
			}			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.timeline_right_item_about:
				// only these target types can be opened as dashboard content
				if (mData.targetType==10||mData.targetType==20||mData.targetType==21) {
					Bundle extras = new Bundle();
					extras.putSerializable("dashboard_id", mData.dashboard_id);
					extras.putSerializable("dashboard_type", 0);
					extras.putSerializable("dashboard_data", 0);
					// The cast requires that this row was inflated with an Activity as its
					// context.
					Start.start(
							(Activity) getContext(),
							DashboardContent.class,
							extras,
							com.l99.R.anim.slide_in_from_right,
							com.l99.R.anim.slide_out_to_left);
				
				}else{
					// Any other target type only gets the other_notify toast.
					Toast.makeText(getContext(), R.string.other_notify, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
}
