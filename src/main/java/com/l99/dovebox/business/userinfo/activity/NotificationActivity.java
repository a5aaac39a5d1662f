/*
 * Shows notifications in a pull-to-refresh list, loaded 18 at a time through API 602, and lets the
 * user act on a tapped one. onCreate builds the list and makes the first request. onRefresh picks
 * a full reload or the next page from the scroll position, and the result handler checks that same
 * position to decide whether to replace or append. onItemClick stores the tapped notification in
 * mNotify and opens an OperateDialog3, whose callbacks (onTop, onBottom, onLeftTop, onRightTop)
 * all read mNotify, so they rely on a tap having happened first.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IOperateDialogListener;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.post.activity.OperateDoveActionFrag;
import com.l99.dovebox.business.userinfo.adapter.NotifyAdapter;
import com.l99.dovebox.common.data.dao.Notify;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.OperateDialog3;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.stay.pull.lib.PullToRefreshBase.OnRefreshListener;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends
		BaseFragmentActivity<DoveboxApp, Response> implements OnClickListener,
		OnItemClickListener, OnRefreshListener, IUnnetListener,
		IOperateDialogListener {

	private FrameLayout content_root;
	private ImageView foot_img;
	private PullToRefreshListView mPullRefreshList;
	private ListView mListView;
	private NotifyAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; the handler changes it in place and then calls
	 * notifyDataSetChanged, so the list object itself must not be replaced.
	 */
	private List<Notify> mNotifys = new ArrayList<Notify>(20);
	/**
	 * Number of the last page held in mNotifys: reset to 1 on any reload and raised only after a
	 * new page is really appended.
	 */
	private int mPage_er = 1;
	/**
	 * Notification last tapped; set in onItemClick and read by every dialog callback, and null
	 * before the first tap.
	 */
	private Notify mNotify;
	public static final int DIALOG_OPERATE = 0;
	public static final int DIALOG_INPUT_REPLY_COMMENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_back);

		// Footer shown once the server repeats the last page; a null click listener leaves it
		// inert.
		foot_img = new ImageView(this);
		foot_img.setImageResource(R.drawable.foot_empty);
		findViewById(R.id.back).setOnClickListener(this);
		foot_img.setOnClickListener(null);
		((TextView) findViewById(R.id.title)).setText(R.string.btn_message);
		content_root = (FrameLayout) findViewById(R.id.content_root);

		mPullRefreshList = new PullToRefreshListView(this, 3);
		mPullRefreshList.setOnRefreshListener(this);
		// Shows the refresh indicator for the first load; the handler clears it with
		// onRefreshComplete on any response.
		mPullRefreshList.setRefreshing();

		mListView = mPullRefreshList.getRefreshableView();
		// A transparent divider 10 pixels high leaves blank gaps between rows.
		mListView.setDivider(new ColorDrawable(0x00000000));
		mListView.setDividerHeight(10);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.drawable.list_noitem_selector);
		mListView.setOnItemClickListener(this);
		// The adapter gets mNotifys itself, so changes made by the handler show up after
		// notifyDataSetChanged.
		mAdapter = new NotifyAdapter(this, mNotifys);
		mListView.setAdapter(mAdapter);

		content_root.addView(mPullRefreshList);
		// The list is still empty here, so this requests page 1 whatever the flags are.
		onLoadData(true, false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the paging parameters: an empty list or a refresh requests page 1, otherwise the page
	 * after mPage_er. For example, with page 3 loaded and refresh false, it sends nowpage 4 and
	 * limit 18. The showDialog flag does not change the request.
	 */
	public void onLoadData(boolean refresh, boolean showDialog) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		if (!mNotifys.isEmpty()) {
			if (refresh) {
				mPage_er = 1;
				params.add(new ApiParam<Integer>("nowpage", mPage_er));
				params.add(new ApiParam<String>("limit", "18"));
			} else {
				// mPage_er moves on only when the page is appended.
				params.add(new ApiParam<Integer>("nowpage", mPage_er + 1));
				params.add(new ApiParam<String>("limit", "18"));
			}

		} else {
			mPage_er = 1;
			params.add(new ApiParam<Integer>("nowpage", mPage_er));
			params.add(new ApiParam<String>("limit", "18"));
		}
		// The 602 response is handled by the api 602 branch of the handler below.
		DoveboxClient
				.requestSync(this, this, 602, mApiResultHandler,
						params);
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int api, byte status, Response response) {
				// Stops the pull indicator for every response, whatever its api or status.
				mPullRefreshList.onRefreshComplete();
				switch (api) {
				// APIs 502 and 504 only show the reply success toast here.
				case 502:
				case 504:
					Toast.makeText(NotificationActivity.this,
							R.string.msg_reply_sucess, Toast.LENGTH_SHORT)
							.show();
					break;
				case 602:
					switch (status) {
					// Only status 1 updates the list; any other status leaves it unchanged.
					case 1:
						final int count = response.data.notifys.size();
						// An empty page shows the empty_notify view and leaves the current rows
						// untouched.
						if (count == 0) {
							content_root.findViewById(R.id.empty_notify)
									.setVisibility(View.VISIBLE);
							mPullRefreshList.setEmptyView(findViewById(R.id.empty_notify));
							break;
						} else {
							content_root.findViewById(R.id.empty_notify)
									.setVisibility(View.INVISIBLE);
						}
						// Replace or append is decided from where the list is scrolled now, not
						// from which request was sent, which matches the test in onRefresh. At the
						// top, this page replaces everything and paging restarts at 1.
						int top = mListView.getFirstVisiblePosition();
						if (top == 0) {
							mPage_er = 1;
							mListView.removeFooterView(foot_img);
							mNotifys.clear();
							mNotifys.addAll(0, response.data.notifys);
						} else {
							int bottom = mListView.getLastVisiblePosition();
							// Appends only while the last row is visible; if the list is scrolled
							// to the middle, the response is dropped.
							if (bottom == mListView.getCount() - 1) {

								// If the new page ends on the same feed_id as the current list,
								// the server has repeated the last page. For example, if both end
								// in feed 77, nothing is appended and the end-of-list footer and
								// toast are shown instead.
								if (response.data.notifys.get(count - 1).feed_id != mNotifys
										.get(mNotifys.size() - 1).feed_id) {
									mNotifys.addAll(response.data.notifys);
									mPage_er += 1;
								} else {
									// Removing first keeps the footer from being added twice. The
									// adapter is set again because some platform versions only
									// show footers that were added before setAdapter.
									mListView.removeFooterView(foot_img);
									mListView.addFooterView(foot_img);
									mListView.setAdapter(mAdapter);
									mListView.setSelection(mNotifys.size() - 1);
									mAdapter.notifyDataSetChanged();
									Toast.makeText(
											NotificationActivity.this,
											getString(R.string.last_page),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public void onRefresh() {
		// Uses the same first-visible-position test as the result handler, so a refresh at the top
		// reloads and a refresh further down asks for the next page.
		int top = mListView.getFirstVisiblePosition();
		if (top == 0) {
			// topitem
			onLoadData(true, false);
		} else {
			onLoadData(false, false);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Marks the item read only on this screen: the new-marker is hidden and read_flag is set,
		// with no request sent.
		View iconNew = view.findViewById(R.id.icon_new);
		iconNew.setVisibility(View.GONE);
		mNotify = mNotifys.get(position);
		mNotify.read_flag = true;
		// For type 400 with dashboard_type 30 or 40, only a toast is shown (the video_notify or
		// music_notify string) and no dialog opens.
		if (mNotify.type_id == 400
				&& (mNotify.dashboard_type == 30 || mNotify.dashboard_type == 40)) {
			String strContent = "";
			if (mNotify.dashboard_type == 30) {
				strContent = getString(R.string.video_notify);
			} else if (mNotify.dashboard_type == 40) {
				strContent = getString(R.string.music_notify);
			}
			Toast.makeText(this, strContent, Toast.LENGTH_SHORT).show();
			return;
		}
		// Statuses 0, 1, 10 and 11 open the action dialog, status 12 opens the dashboard directly,
		// and other statuses do nothing.
		switch (mNotify.status) {
		case 0:
		case 1:
		case 10:

		case 11: {
			// The dialog reports button presses back to this activity through its
			// IOperateDialogListener methods.
			OperateDialog3 dialog3 = new OperateDialog3(this, this);
			// The buttons depend on the ids. With no comment, the top button views the dashboard.
			// With no dashboard, the top button replies. With both ids, reply and view go to the
			// left-top and right-top slots. The actor avatar always sits at the bottom.
			if (mNotify.comment_id == 0) {
				dialog3.initOperateView(OperateDialog3.mTop, false, "",
						R.drawable.btn_comment_look, R.string.btn_view);
				dialog3.initOperateView(OperateDialog3.mBottom, true,
						mNotify.actor.photo_path, 0, 0);
			} else if (mNotify.dashboard_id == 0) {
				dialog3.initOperateView(OperateDialog3.mTop, false, "",
						R.drawable.btn_comment_reply, R.string.btn_reply);
				dialog3.initOperateView(OperateDialog3.mBottom, true,
						mNotify.actor.photo_path, 0, 0);
			} else {
				dialog3.initOperateView(OperateDialog3.mBottom, true,
						mNotify.actor.photo_path, 0, 0);
				dialog3.initOperateView(OperateDialog3.mLeftTop, false, "",
						R.drawable.btn_comment_reply, R.string.btn_reply);
				dialog3.initOperateView(OperateDialog3.mRightTop, false, "",
						R.drawable.btn_comment_look, R.string.btn_view);

			}
			dialog3.showOperate();
			break;
		}
		case 12:
			Bundle bundle = new Bundle();
			bundle.putLong("dashboard_id", mNotify.dashboard_id);
			bundle.putInt("dashboard_type", 0);
			bundle.putLong("dashboard_data", 0);
			Start.start(this, DashboardContent.class, bundle,
					com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
		default:
			break;
		}
	}

	/**
	 * Clears the stored user entry, commits the change, opens Login and shows the error toast.
	 */
	public void onReloadUser() {
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom,
				com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(NotificationActivity.this,
				getString(R.string.error_toast), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	public void onTop() {
		// Matches the top-button choice made in onItemClick: view the dashboard when there is no
		// comment, or reply when there is no dashboard. When both ids are set, no top button
		// exists, so nothing happens here.
		if (mNotify.comment_id == 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("dashboard_type", 0);
			bundle.putLong("dashboard_data", 0);
			bundle.putLong("dashboard_id", mNotify.dashboard_id);
			Start.start(this, DashboardContent.class, bundle,
					com.l99.R.anim.slide_in_from_bottom,com.l99.R.anim.hold);

		} else if (mNotify.dashboard_id == 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("operate_dove_type", 20);
			bundle.putLong("comment_id", mNotify.comment_id);
			bundle.putString("target_name", mNotify.actor.name);
			bundle.putString("target_title", mAdapter.getNotifyContent(mNotify));
			bundle.putString("target_avatar", mNotify.actor.photo_path);

            OperateDoveActionFrag operateDoveAction =
                    new OperateDoveActionFrag();
			operateDoveAction.setArguments(bundle);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
            // Only the pop animations are custom (slide in from bottom, hold); entering uses no
            // custom animation.
            transaction.setCustomAnimations(0, 0, com.l99.R.anim.slide_in_from_bottom,com.l99.R.anim.hold);
			// The reply fragment is placed over the whole window and put on the back stack, so
			// Back removes it. executePendingTransactions applies it at once.
			transaction.add(android.R.id.content, operateDoveAction);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();

		}
	}

	public void onBottom() {
		// 用户信息
		Bundle bundle = new Bundle();
		// Passes the actor object itself as a Serializable extra, so UserDomain gets the full
		// user, not just an id.
		bundle.putSerializable("user", mNotify.actor);
		Start.start(this, UserDomain.class, bundle);
		overridePendingTransition(com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
	}

	/**
	 * No action needed: the dialog here never sets up a left or right button.
	 */
	public void onLeft() {
	};

	public void onRight() {
	};

	/**
	 * Same reply screen as onTop's no-dashboard branch, used when the notification has both a
	 * comment and a dashboard.
	 */
	public void onLeftTop() {
		Bundle bundle = new Bundle();
		bundle.putInt("operate_dove_type",
				20);
		bundle.putLong("comment_id", mNotify.comment_id);
		bundle.putString("target_name", mNotify.actor.name);
		bundle.putString("target_title", mAdapter.getNotifyContent(mNotify));
		bundle.putString("target_avatar", mNotify.actor.photo_path);

        OperateDoveActionFrag operateDoveAction =
                new OperateDoveActionFrag();
		operateDoveAction.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(0, 0, com.l99.R.anim.slide_in_from_bottom,com.l99.R.anim.hold);
		transaction.add(android.R.id.content, operateDoveAction);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	public void onRightTop() {
		// 关联讨论
		Bundle bundle = new Bundle();
		// Opens the dashboard with the same extras as onTop's view branch.
		bundle.putInt("dashboard_type", 0);
		bundle.putLong("dashboard_data", 0);
		bundle.putLong("dashboard_id", mNotify.dashboard_id);
		Start.start(this, DashboardContent.class, bundle,
				com.l99.R.anim.slide_in_from_bottom,com.l99.R.anim.hold);

	}
}
