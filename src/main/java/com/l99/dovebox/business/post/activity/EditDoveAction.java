/*
 * Lets the user edit the text and visibility of an existing post passed in the intent as a
 * serialized Dashboard, then sends one update request chosen by the post's shape and closes at
 * once. The screen shows the post's current text, its photo thumbnails and its permission. Saving
 * copies the edits into the Dashboard, shows an upload notification and finishes. The response
 * handler later replaces that notification under the same id, and on success calls
 * onDashboardChange.
 */
package com.l99.dovebox.business.post.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.business.dashboard.dao.Photo;
import com.l99.dovebox.business.chat.utils.NotificationUtil;
import com.l99.dovebox.business.post.adapter.ThumbAdapter;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.DoveboxPhoto;
import com.l99.interfaces.IUnnetListener;
import com.l99.widget.HorizontialListView;

import java.util.ArrayList;
import java.util.List;

public class EditDoveAction extends BaseFragmentActivity<DoveboxApp, Response> implements View.OnClickListener, IUnnetListener, AdapterView.OnItemClickListener {

	public static final String EDIT_DOVE_ACTION = "edit_dove_action";

	private Dashboard mDashboard;

	/**
	 * Permission code, one of 10 (private), 20 (friends) or 40 (public). It starts as public when
	 * no post is given.
	 */
	private int mPermission = 40;
	/**
	 * Notification id shared by the "sending" notification and the later result notification, so
	 * the result replaces it.
	 */
	private int hashCode;

	private TextView mPermissionView;

	private HorizontialListView mImgGlideView;

	private ThumbAdapter mImgAdapter;

	/**
	 * Full-size photo URLs, filled only by the delayed task in initData. The same list backs the
	 * adapter and the photo viewer.
	 */
	private ArrayList<String> mThumbnails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_dove_action);
		initViews();
		initData();

		// Captured once, so every notification this screen posts uses one id.
		hashCode = this.hashCode();
	}

	private void initViews() {
		findViewById(R.id.layout_edit_dove_action_title_bar_close_tv).setOnClickListener(this);
		findViewById(R.id.layout_edit_dove_action_title_bar_save_tv).setOnClickListener(this);
		findViewById(R.id.layout_edit_dove_action_bottom_ll).setOnClickListener(this);

		mPermissionView = (TextView) findViewById(R.id.layout_edit_dove_action_permission_tv);

		mImgGlideView = (HorizontialListView) findViewById(R.id.layout_edit_dove_action_img_gv);
		mImgGlideView.setOnItemClickListener(this);
		mImgAdapter = new ThumbAdapter(this);
		mImgAdapter.setPhotoLocal(false);
		mImgGlideView.setAdapter(mImgAdapter);

	}

	private void initData() {
		// The post to edit. The rest of the screen assumes it was put under the key "dashboard".
		mDashboard = (Dashboard) getIntent().getExtras().getSerializable("dashboard");

		if (mDashboard != null) {
			mPermission = mDashboard.permission_type;
			// Shows the stored permission without cycling it. A code other than 10, 20 or 40
			// leaves the label unset.
			onPermissionAction(true);
			if (mDashboard.dashboard_content != null || mDashboard.photo_desc != null) {
				String content = "";
				// Type 10 reads text_content, 20 reads photo_desc and 21 reads array_content. Any
				// other type leaves the box empty.
				if (mDashboard.dashboard_type == 10)
					content = DashboardPattern.clear(mDashboard.text_content);
				else if (mDashboard.dashboard_type == 20)
					content = DashboardPattern.clear(mDashboard.photo_desc);
				else if (mDashboard.dashboard_type == 21)
					content = DashboardPattern.clear(mDashboard.array_content);
				((EditText) findViewById(R.id.layout_edit_dove_action_edit_et)).setText(content);
				((EditText) findViewById(R.id.layout_edit_dove_action_edit_et)).setSelection(content.length());
			}

			// Builds the thumbnail list 100 ms after setup. The post's own big_path comes first,
			// then each photo of the array, so list index matches grid position.
			mImgGlideView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mThumbnails == null)
						mThumbnails = new ArrayList<String>();

					if (mDashboard.big_path != null)
						mThumbnails.add(DoveboxPhoto.photoCommon(mDashboard.big_path));

					if (mDashboard.array_id != 0) {
						for (Photo photo : mDashboard.photos)
							mThumbnails.add(DoveboxPhoto.photoCommon(photo.big_path));
					}
					mImgAdapter.updateData(mThumbnails);
				}
			}, 100);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is passed straight through as an index into mThumbnails, the same list the
		// adapter shows.
		PhotoesViewer.start(this, position, 1, mThumbnails, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_edit_dove_action_title_bar_close_tv:
			finish();
			break;
		case R.id.layout_edit_dove_action_title_bar_save_tv:
			onSaveAction();
			break;
		case R.id.layout_edit_dove_action_bottom_ll:
			onPermissionAction(false);
			break;
		}

	}

	// On init shows the current permission; otherwise cycles public -> friends -> private -> public.
	private void onPermissionAction(boolean isInit) {
		switch (mPermission) {
		case 10:
			if (isInit)
				setPermissionPrivate();
			else
				setPermissionPublic();
			break;
		case 20:
			if (isInit)
				setPermissionFriend();
			else
				setPermissionPrivate();
			break;
		case 40:
			if (isInit)
				setPermissionPublic();
			else
				setPermissionFriend();
			break;
		}
	}

	/**
	 * Each permission setter stores the code and updates both the icon and the label, so the view
	 * always matches mPermission.
	 */
	private void setPermissionPublic() {
		mPermission = 40;
		mPermissionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_permission_public, 0, 0, 0);
		mPermissionView.setText(R.string.title_permission_public);
	}

	private void setPermissionFriend() {
		mPermission = 20;
		mPermissionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_permission_friend, 0, 0, 0);
		mPermissionView.setText(R.string.title_permission_friends);
	}

	private void setPermissionPrivate() {
		mPermission = 10;
		mPermissionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_permission_private, 0, 0, 0);
		mPermissionView.setText(R.string.title_permission_private);
	}

	private void onSaveAction() {
		// Without a post there is nothing to save.
		if (mDashboard == null) {
			finish();
			return;
		}
		// The text is trimmed, so text made only of spaces counts as empty and gets the toast
		// instead of a request.
		String content = ((EditText) findViewById(R.id.layout_edit_dove_action_edit_et)).getText().toString().trim();
		if (content != null && content.length() != 0) {

			// The edit is written into the type-specific field and dashboard_content before any
			// request, so the local copy changes even if the server later refuses.
			if (mDashboard.dashboard_type == 10)
				mDashboard.text_content = content;
			else if (mDashboard.dashboard_type == 20)
				mDashboard.photo_desc = content;
			else if (mDashboard.dashboard_type == 21)
				mDashboard.array_content = content;
			mDashboard.dashboard_content = content;
			mDashboard.permission_type = mPermission;

			// dashboard_content was just set, so this branch is picked by shape alone. For
			// example, big_path null and array_id 0 gives a text post, updated by request 308 with
			// text_id.
			if (mDashboard.dashboard_content != null && mDashboard.big_path == null && mDashboard.array_id == 0) {
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
				params.add(new ApiParam<Long>("text_id", mDashboard.text_id));
				params.add(new ApiParam<String>("text_content", mDashboard.dashboard_content));
				params.add(new ApiParam<Integer>("permission_type", mPermission));
				DoveboxClient.requestSync(this, this, 308, mApiResultHandler, params, false);
			}

			// A single photo post (big_path set, array_id 0) goes through request 303 keyed by
			// photo_id. The three conditions exclude each other, so exactly one request is sent.
			if (mDashboard.big_path != null && mDashboard.array_id == 0) {
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
				params.add(new ApiParam<Long>("photo_id", mDashboard.photo_id));
				params.add(new ApiParam<String>("photo_desc", mDashboard.dashboard_content));
				params.add(new ApiParam<Integer>("permission_type", mPermission));
				DoveboxClient.requestSync(this, this, 303, mApiResultHandler, params, false);
			}

			// A photo array (array_id not 0) goes through request 305 keyed by array_id, with the
			// text as photo_desc.
			if (mDashboard.array_id != 0) {
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
				params.add(new ApiParam<Long>("array_id", mDashboard.array_id));
				params.add(new ApiParam<String>("photo_desc", mDashboard.dashboard_content));
				params.add(new ApiParam<Integer>("permission_type", mPermission));
				DoveboxClient.requestSync(this, this, 305, mApiResultHandler, params, false);
			} 
			// The screen finishes without waiting for a reply, so the outcome is shown only
			// through this notification id.
			NotificationUtil.showNotification(hashCode, android.R.drawable.stat_sys_upload, getString(R.string.text_sending_dashboard), getString(R.string.text_let_dove_flying));
			finish();
		} else
			Toast.makeText(this, getString(R.string.alert_content_empty), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onReloadUser() {

	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int apiId, byte status, Response data) {
				// Only the three update requests are handled, and only status 0 or 1. Any other id
				// or status is ignored.
				switch (apiId) {
				case 308:
				case 303:
				case 305:
					switch (status) {
					case 0:
						String errMsg;
						// Uses the server's message when it is non-empty, otherwise a generic
						// "send failed" text.
						if (data.msg != null && !TextUtils.isEmpty(data.msg))
							errMsg = data.msg;
						else
							errMsg = getString(R.string.msg_sent_failed);

						// Clearing first and reposting under the same id swaps the "sending"
						// notice for the result.
						NotificationUtil.clearNotification(hashCode);
						NotificationUtil.showNotification(hashCode, android.R.drawable.stat_sys_upload, getString(R.string.msg_sent_failed), errMsg);
						break;
					case 1:
						NotificationUtil.clearNotification(hashCode);
						NotificationUtil.showNotification(hashCode, android.R.drawable.stat_sys_upload, getString(R.string.msg_sent), getString(R.string.success));
						// Passes the edited copy on only after the server accepts it.
						mDashboard.onDashboardChange(mDashboard);
						break;
					}
					break;
				}
			}

		};
	}

}
