/*
 * onCreate sends request 201 with the post id through the handler made by the base class. On
 * status 1, show fills the layout from the first returned dashboard; otherwise a toast explains
 * and the screen closes. Avatar and photos load through ImageLoader, and every close uses the
 * reverse slide.
 */
package com.l99.dovebox.base.business.dashboard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.cache.ImageLoader;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.base.business.dashboard.dao.Photo;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.DoveboxPhoto;
import com.l99.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One post, fetched by the extra dashboard_id (the starters' dashboard_type and dashboard_data are
 * always 0 and not needed): its author, time, title, content, photos and reply count.
 */
public class DashboardContent extends BaseFragmentActivity<DoveboxApp, Response> implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dashboard_content);
		findViewById(R.id.dashboard_back).setOnClickListener(this);
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(1);
		// A missing extra sends 0.
		params.add(new ApiParam<Long>("dashboard_id", getIntent().getLongExtra("dashboard_id", 0)));
		// mApiResultHandler was already set in super.onCreate.
		DoveboxClient.requestSync(this, null, 201, mApiResultHandler, params);
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				if (status == 1) {
					// Only the first dashboard of the answer is shown.
					show(response.data.dashboards.get(0));
				} else {
					// Status 0 carries the server's msg; status -1 has no response, so a fixed
					// text is used instead.
					Toast.makeText(DashboardContent.this, response == null ? getString(R.string.load_failed) : response.msg,
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		};
	}

	private void show(Dashboard d) {
		ImageLoader.start(DoveboxAvatar.avatar50(d.account.photo_path), (ImageView) findViewById(R.id.dashboard_avatar));
		((TextView) findViewById(R.id.dashboard_name)).setText(d.account.name);
		((TextView) findViewById(R.id.dashboard_time)).setText(Utils.formatToDoveBoxDate(this, d.dashboard_time));
		// Title and content are cleaned by DashboardPattern first; an empty result hides the view.
		text(R.id.dashboard_title, DashboardPattern.clear(d.dashboard_title));
		text(R.id.dashboard_content, DashboardPattern.clear(d.dashboard_content));
		// A count of 0 gives empty text, which hides the line; otherwise the count, for example 3,
		// is formatted into timeline_reply_num.
		text(R.id.dashboard_reply_num, d.notes_num == 0 ? "" : getString(R.string.timeline_reply_num, d.notes_num));
		List<String> paths = new ArrayList<String>();
		// Type 21 takes each photo's big_path, type 20 takes the post's own big_path, and any
		// other type shows no photos.
		if (d.dashboard_type == 21 && d.photos != null) {
			for (Photo p : d.photos) {
				paths.add(p.big_path);
			}
		} else if (d.dashboard_type == 20) {
			paths.add(d.big_path);
		}
		LinearLayout photos = (LinearLayout) findViewById(R.id.dashboard_photos);
		for (String path : paths) {
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			image.setBackgroundResource(R.color.photo_placeholder);
			// Keeps a visible placeholder until the image arrives: half of element 0 of
			// getScreenWidthAndHeight, so 720 gives 360.
			image.setMinimumHeight(Utils.getScreenWidthAndHeight(this)[0] / 2);
			photos.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each view is registered separately, so photos load in parallel up to the pool size.
			ImageLoader.start(DoveboxPhoto.photoCommon(path), image);
		}
	}

	/** An empty text hides its view. */
	private void text(int id, String text) {
		TextView view = (TextView) findViewById(id);
		view.setText(text);
		view.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Applies to every close, whether by the back button or a failed load, and reverses the
		// slide WelcomActivity opens this screen with.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}
}
