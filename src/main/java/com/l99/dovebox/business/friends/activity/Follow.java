/*
 * Shows two paged lists of users for the user passed in the extras, their followers and the people
 * they follow, in a single pull-to-refresh list whose one adapter is rebound whenever the tab
 * changes. The current tab is kept in mTab and decides which list and request id onLoadData uses.
 * The request is sent through DoveboxClient, and the shared handler merges the rows into the list
 * according to how far the list is scrolled. Unfollowing removes the row at once and then sends
 * request 104. Going back compares the counts with a JSON copy stored under key_number and reports
 * any change through NumberInfo.
 */
package com.l99.dovebox.business.friends.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.base.BaseActivity;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.fragment.FriendFragment;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.business.friends.adapter.FollowAdapter;
import com.l99.dovebox.business.friends.dao.NumberInfo;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.Log;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @use 关注列表
 */
public class Follow extends BaseActivity<DoveboxApp, Response> implements PullToRefreshBase.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, IUnnetListener, IUserChanged {
	/**
	 * Tab ids. They are read from the "follow" extra, stored in mTab and switched on by every
	 * handler.
	 */
	public static final int TAB_FOLLOWER = 0;
	public static final int TAB_FOLLOWING = 1;
	private PullToRefreshListView mPullRefreshList;
	private FollowAdapter mAdapter;
	private User mUser;
	private List<NYXUser> mUsersFollowing = new ArrayList<NYXUser>();
	private List<NYXUser> mUsersFollower = new ArrayList<NYXUser>();
	/**
	 * Starts at -1, which matches neither tab, so the first onTabbarSelected call always sets up a
	 * list and loads it.
	 */
	private int mTab = -1;
	private TextView mFollowTitle;
	private Button mBtn_edit;
	/**
	 * -1 means no count has arrived yet. The title then uses the plain list string instead of the
	 * numbered one.
	 */
	private int num_follower = -1;
	private int num_following = -1;
	private ImageView mRedBackLeft, mRedBackRight;
	/**
	 * Only the follower adapter gets this count; the following adapter is built with 0.
	 */
	private int mNewFollowerNum = 0;
	/**
	 * Pages already appended to the follower list (and to the following list on the next line). A
	 * response that lands at the top resets the counter to 1.
	 */
	private int mPage_er = 1;
	private int mPage_ing = 1;
	private int tab;
	/**
	 * Non-selectable footer that marks the last page. It is removed whenever the list is reloaded
	 * from the top.
	 */
	private ImageView foot_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_follower_list);
		Bundle extras = getIntent().getExtras();
		// The extras must be present, because they are read without a null check.
		tab = extras.getInt("follow");
		int friend_key = extras.getInt("friend_key");
		// A friend_key of 1 swaps the empty-state subtitle and blanks the empty-state title.
		if (friend_key == 1) {
			// 修改关注的子标题
			TextView text = (TextView) findViewById(R.id.followers_subtitle);
			text.setText(getString(R.string.follow_empty));
			// 修改标题
			TextView title = (TextView) findViewById(R.id.empty_followers_title);
			title.setText(" ");
		}
		mUser = (User) extras.getSerializable("user");
		mNewFollowerNum = extras.getInt("follower_num", 0);
		// Opening this screen clears the static following counter that FriendFragment keeps.
		if (FriendFragment.mFollowing_num != 0) {
			FriendFragment.mFollowing_num = 0;
		}
		mBtn_edit = (Button) findViewById(R.id.edit_following);
		foot_img = new ImageView(this);
		foot_img.setImageResource(R.drawable.foot_empty);
		mFollowTitle = (TextView) findViewById(R.id.content);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.follow_er).setOnClickListener(this);
		findViewById(R.id.follow_ing).setOnClickListener(this);
		// 红色背景条
		mRedBackLeft = (ImageView) findViewById(R.id.redback_left);
		mRedBackRight = (ImageView) findViewById(R.id.redback_right);
		mPullRefreshList = (PullToRefreshListView) findViewById(R.id.follow_pull_refresh_list);
		mPullRefreshList.setOnRefreshListener(this);
		// Shows the refresh indicator while the first load runs; onRefreshComplete in the handler
		// hides it.
		mPullRefreshList.setRefreshing();

		ListView mListView = mPullRefreshList.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(true);
		// Opaque gray divider, 2 pixels high. A cache colour hint of 0 keeps the background
		// transparent while scrolling.
		mListView.setDivider(new ColorDrawable(0xff888888));
		mListView.setDividerHeight(2);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.drawable.list_noitem_selector);
		mListView.setOnItemClickListener(this);
		// Sets the highlight views for the starting tab; TAB_FOLLOWER uses the right-hand set. For
		// any other value the layout is left as it is, and onTabbarSelected only records the tab
		// and loads nothing.
		switch (tab) {
		case TAB_FOLLOWER:
			mRedBackLeft.setVisibility(View.GONE);
			mRedBackRight.setVisibility(View.VISIBLE);
			findViewById(R.id.pressdown_left).setVisibility(View.GONE);
			findViewById(R.id.pressdown_right).setVisibility(View.VISIBLE);
			findViewById(R.id.left_selected).setVisibility(View.GONE);
			findViewById(R.id.right_selected).setVisibility(View.VISIBLE);
			break;
		case TAB_FOLLOWING:
			mRedBackRight.setVisibility(View.GONE);
			mRedBackLeft.setVisibility(View.VISIBLE);
			findViewById(R.id.pressdown_right).setVisibility(View.GONE);
			findViewById(R.id.pressdown_left).setVisibility(View.VISIBLE);
			findViewById(R.id.left_selected).setVisibility(View.VISIBLE);
			findViewById(R.id.right_selected).setVisibility(View.GONE);
			break;
		default:
			break;
		}
		onTabbarSelected(tab);
	}

	private void onTabbarSelected(int tab) {
		// Selecting the tab already shown does nothing, so each tab switch triggers at most one
		// load.
		if (mTab != tab) {
			mTab = tab;
			switch (tab) {
			case TAB_FOLLOWER:
				if (-1 < num_follower) {
					mFollowTitle.setText(getString(this, R.string.title_userright_followers, num_follower));
				} else {
					mFollowTitle.setText(getString(this, R.string.title_followed_list));
				}
				mBtn_edit.setVisibility(View.GONE);
				// 根据集合判断是否请求网络
				if (mUsersFollower.isEmpty()) {
					mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
					mAdapter = new FollowAdapter(this, mUsersFollower, this, mNewFollowerNum);
					mPullRefreshList.getRefreshableView().setAdapter(mAdapter);
					onLoadData(true);
				} else {
					mAdapter.notifyDataSetChanged(mUsersFollower);
				}

				break;
			case TAB_FOLLOWING:
				if (-1 < num_following) {
					mFollowTitle.setText(getString(this, R.string.title_userright_followings, num_following));
				} else {
					mFollowTitle.setText(getString(this, R.string.title_following_list));
				}
				// The edit button appears only when the signed-in user's long_no matches mUser's.
				// The follower tab hides it again.
				if (mApp.getUserFull().long_no == mUser.long_no) {
					mBtn_edit.setVisibility(View.VISIBLE);
					mBtn_edit.setOnClickListener(this);
				}
				if (mUsersFollowing.isEmpty()) {
					mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
					mAdapter = new FollowAdapter(this, mUsersFollowing, this, 0);
					mPullRefreshList.getRefreshableView().setAdapter(mAdapter);
					onLoadData(true);
				} else {
					mAdapter.notifyDataSetChanged(mUsersFollowing);
				}
				break;
			default:
				break;
			}

		}
	}

	public void onLoadData(boolean isFirst) {
		if (mUser != null) {
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
			params.add(new ApiParam("target_id", mUser.account_id));
			// The next page is asked for, and the page counter moves on only when that page is
			// appended; it is reset to 1 when a top-of-list response lands. When the list already
			// has rows and isFirst is true, neither nowpage nor limit is sent.
			switch (mTab) {
			case TAB_FOLLOWER:
				if (!mUsersFollower.isEmpty()) {
					if (!isFirst) {
						params.add(new ApiParam("nowpage", mPage_er + 1));
						params.add(new ApiParam("limit", "18"));
					}
				} else {
					params.add(new ApiParam("limit", "18"));
				}
				// Id 101 is the follower request and 102 the following request. Both answers come
				// back to mApiResultHandler, which branches on this id.
				DoveboxClient.requestSync(this, this, 101, mApiResultHandler, params, false);
				break;
			case TAB_FOLLOWING:
				if (!mUsersFollowing.isEmpty()) {
					if (!isFirst) {
						params.add(new ApiParam("nowpage", mPage_ing + 1));
						params.add(new ApiParam("limit", "18"));
					}
				} else {
					params.add(new ApiParam("limit", "18"));
				}
				DoveboxClient.requestSync(this, this, 102, mApiResultHandler, params, false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int apiId, byte resultCode, Response data) {
				// Stopped first for every api id, including the unfollow answer 104.
				mPullRefreshList.onRefreshComplete();
				switch (apiId) {
				case 101:
					switch (resultCode) {
					case 1:
						// number is the server's total, not the size of this page, so the title
						// shows the full count.
						num_follower = data.data.number;
						mFollowTitle.setText(getString(Follow.this, R.string.title_userright_followers, num_follower));
						// Only the follower branch has an empty-page case. It shows the empty view
						// and leaves the list and page counter as they were.
						if (data.data.users.size() == 0) {
							findViewById(R.id.follower_null).setVisibility(View.VISIBLE);
							mPullRefreshList.setEmptyView(findViewById(R.id.follower_null));
						} else {
							findViewById(R.id.follower_null).setVisibility(View.INVISIBLE);
							// The scroll position picks the merge. At the top, the list is
							// replaced and the page resets to 1. Scrolled to the last row, the
							// page is appended. Anywhere else, the response is dropped. Example:
							// 18 rows, last row visible, and the response's last long_no differs
							// from the list's last, so the rows are appended and mPage_er goes
							// from 1 to 2. A matching last long_no means the same page came back,
							// so it is treated as the end.
							if (mPullRefreshList.getRefreshableView().getFirstVisiblePosition() == 0) {
								mPage_er = 1;
								mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
								mUsersFollower.clear();
								mUsersFollower.addAll(0, data.data.users);
							} else if (mPullRefreshList.getRefreshableView().getLastVisiblePosition() == mPullRefreshList.getRefreshableView().getCount() - 1) {
								if (data.data.users.get(data.data.users.size() - 1).long_no != mUsersFollower.get(mUsersFollower.size() - 1).long_no) {
									mUsersFollower.addAll(data.data.users);
									++mPage_er;
								} else {
									mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
									// Removing first keeps the footer from being added twice. A
									// null data object and false make it unselectable.
									mPullRefreshList.getRefreshableView().addFooterView(foot_img, null, false);
									Toast.makeText(Follow.this, R.string.last_page, Toast.LENGTH_SHORT).show();
									// Setting the adapter again rebinds the list with the footer
									// in place. Because this moves the view back to the top,
									// setSelection scrolls back to the last user.
									mPullRefreshList.getRefreshableView().setAdapter(mAdapter);
									mPullRefreshList.getRefreshableView().setSelection(mUsersFollower.size() - 1);
									mAdapter.notifyDataSetChanged();
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
					break;
				case 102:
					switch (resultCode) {
					case 1:
						num_following = data.data.number;
						mFollowTitle.setText(getString(Follow.this, R.string.title_userright_followings, num_following));
						if (mPullRefreshList.getRefreshableView().getFirstVisiblePosition() == 0) {
							mPage_ing = 1;
							mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
							mUsersFollowing.clear();
							mUsersFollowing.addAll(0, data.data.users);
						} else if (mPullRefreshList.getRefreshableView().getLastVisiblePosition() == mPullRefreshList.getRefreshableView().getCount() - 1) {
							// Unlike the follower branch, an empty page here counts as the last
							// page, which also keeps get(size - 1) from running on an empty
							// response.
							if (!data.data.users.isEmpty() && data.data.users.get(data.data.users.size() - 1).long_no != mUsersFollowing.get(mUsersFollowing.size() - 1).long_no) {
								mUsersFollowing.addAll(data.data.users);
								++mPage_ing;
							} else {
								mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
								mPullRefreshList.getRefreshableView().addFooterView(foot_img, null, false);
								Toast.makeText(Follow.this, R.string.last_page, Toast.LENGTH_SHORT).show();
								mPullRefreshList.getRefreshableView().setAdapter(mAdapter);
								mPullRefreshList.getRefreshableView().setSelection(mUsersFollowing.size() - 1);
								mAdapter.notifyDataSetChanged();
							}
						}
						mAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
					break;
				// Unfollow answer: -1 gives a network toast and 0 shows the server's message in a
				// dialog. The row was already removed locally, so success needs no step.
				case 104:
					switch (resultCode) {
					case -1:
						Toast.makeText(Follow.this, R.string.network_no, Toast.LENGTH_SHORT).show();
						break;
					case 0:
						DialogFactory.createDialog(Follow.this, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title,
								android.R.string.ok, data.msg).show();
						break;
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (mTab) {
		case TAB_FOLLOWER:
			// Clears the new-follower mark for this row before opening the profile.
			mAdapter.resetNewFollowingId(position);
			NYXUser user_follower = mUsersFollower.get(position);
			Bundle extra_follower = new Bundle();
			extra_follower.putSerializable("user", user_follower);
			Start.start(Follow.this, UserDomain.class, extra_follower);
			overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			break;
		case TAB_FOLLOWING:
			NYXUser user_following = mUsersFollowing.get(position);
			// Registers this screen so that userInfoChanged hears about changes made on the
			// profile, such as an unfollow there.
			UserFull.addUserChangeListener(Follow.this, user_following);// 加监听
			Bundle extra_following = new Bundle();
			extra_following.putSerializable("user", user_following);
			Start.start(Follow.this, UserDomain.class, extra_following);
			overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击显示删除按钮
		case R.id.icon_statue:
			// The tag holds the row's position in the list. getChildAt counts only visible rows,
			// so the first visible position is subtracted. Example: position 12 with row 10 at the
			// top gives child 2.
			int position = (Integer) v.getTag();
			View showView = mPullRefreshList.getRefreshableView().getChildAt(position - mPullRefreshList.getRefreshableView().getFirstVisiblePosition());
			View delete = showView.findViewById(R.id.delete_icon);
			// The flag is kept on the user object, so a recycled row can show the same state when
			// it is bound again.
			mUsersFollowing.get(position).delete = !mUsersFollowing.get(position).delete;
			if (mUsersFollowing.get(position).delete) {
				((ImageView) v).setImageResource(R.drawable.follow_cancel_end);
				delete.setVisibility(View.VISIBLE);
				delete.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete_fadein));
			} else {
				((ImageView) v).setImageResource(R.drawable.follow_cancel_start);
				delete.setVisibility(View.GONE);
				delete.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete_fadeout));
			}
			showView.findViewById(R.id.arrow).setVisibility(View.GONE);
			break;
		// 点击删除按钮
		case R.id.delete_icon:
			User user = (User) v.getTag();
			// this account cannot be unfollowed
			if (user.long_no == 800800L) {
				// Shows a dialog and stops, so the count, the list and the server are left
				// untouched.
				DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok,
						getString(R.string.delete_xiaojiujiu)).show();
				break;
			}
			// The count, the NumberInfo notice and the row removal happen before the server
			// answers. A failed 104 only brings a toast or dialog.
			num_following--;
			NumberInfo.onNumberChanged(1, false);
			mFollowTitle.setText(getString(Follow.this, R.string.title_userright_followings, num_following));
			mUsersFollowing.remove(user);
			mAdapter.notifyDataSetChanged();
			unfollow(user);
			break;
		// 编辑按钮
		case R.id.edit_following:
			// Toggles edit mode. The button reads done while the delete icons are shown and edit
			// otherwise.
			boolean isShowIcon = mAdapter.isShowIcon();
			mBtn_edit.setText(isShowIcon ? R.string.btn_edit : R.string.btn_done);
			mAdapter.setShowIcon(!isShowIcon);
			break;
		case R.id.back:
			onBackPressed();
			break;
		// 更新红色背景条
		case R.id.follow_er:
			// follow_er selects the following tab with the left-hand highlight, and follow_ing
			// selects the follower tab. Only the follow_ing path also turns edit mode off and
			// resets the button text.
			if (mTab != TAB_FOLLOWING) {
				mRedBackRight.setVisibility(View.GONE);
				mRedBackLeft.setVisibility(View.VISIBLE);
				findViewById(R.id.pressdown_right).setVisibility(View.GONE);
				findViewById(R.id.pressdown_left).setVisibility(View.VISIBLE);
				findViewById(R.id.left_selected).setVisibility(View.VISIBLE);
				findViewById(R.id.right_selected).setVisibility(View.GONE);
				onTabbarSelected(TAB_FOLLOWING);
			}
			break;
		case R.id.follow_ing:
			if (mTab != TAB_FOLLOWER) {
				mRedBackLeft.setVisibility(View.GONE);
				mRedBackRight.setVisibility(View.VISIBLE);
				findViewById(R.id.pressdown_left).setVisibility(View.GONE);
				findViewById(R.id.pressdown_right).setVisibility(View.VISIBLE);
				findViewById(R.id.left_selected).setVisibility(View.GONE);
				findViewById(R.id.right_selected).setVisibility(View.VISIBLE);
				if (mAdapter.isShowIcon()) {
					mAdapter.setShowIcon(false);
				}
				mBtn_edit.setText(R.string.btn_edit);
				onTabbarSelected(TAB_FOLLOWER);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @use 取消关注
	 * @param user
	 */
	private void unfollow(User user) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
		// One account id is sent under target_ids, and the answer comes back as api id 104.
		params.add(new ApiParam("target_ids", user.account_id));
		DoveboxClient.requestSync(this, this, 104, mApiResultHandler, params, false);
	}

	@Override
	public void onRefresh() {
		// A pull while at the top passes true, which with a filled list sends no paging parameters
		// and so fetches the first page. From lower down it passes false and asks for the next
		// page.
		if (mPullRefreshList.getRefreshableView().getFirstVisiblePosition() == 0) {
			onLoadData(true);
		} else {
			onLoadData(false);
		}
	}

	@Override
	public void finish() {
		// Also plays the closing slide for exits that do not come through onBackPressed.
		super.finish();
		// 关闭Activity的动画
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		// 判断是否需要更新数据
		String oldNumber = ConfigWrapper.get("key_number", null);
		// Gson returns null for a missing stored value, so nothing is reported when no counts were
		// saved.
		NumberInfo numberInfo = new Gson().fromJson(oldNumber, NumberInfo.class);
		if (numberInfo != null) {
			// Any difference in either count posts a change with type 0. A tab never loaded still
			// holds -1, which differs from any stored count except -1.
			if (num_follower != numberInfo.follower_num || num_following != numberInfo.following_num) {
				NumberInfo.onNumberChanged(0, false);
			}
		}
		super.onBackPressed();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	/**
	 * 错误回调
	 */
	@Override
	public void onReloadUser() {
		Log.d("l99", "成功调用Follow回调函数");
		// Drops the stored user record and commits before opening Login, so the login screen
		// starts without the old session.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this, getString(this, R.string.error_toast), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 监听回调
	 */
	@Override
	public void userInfoChanged(UserFull user) {
		// Only acts on the following tab with rows present, since only that tab's rows register
		// for these callbacks.
		if (user == null || mTab != TAB_FOLLOWING || mUsersFollowing == null || mUsersFollowing.isEmpty()) {
			return;
		}
		int userCount = mUsersFollowing.size();
		for (int i = 0; i < userCount; i++) {
			// A follow value of 0 means the user is no longer followed. The first row with the
			// same account_id is removed and the count and title are updated. The method returns
			// right away, so the loop never runs past the shortened list.
			if (user.follow == 0 && mUsersFollowing.get(i) != null && mUsersFollowing.get(i).account_id == user.account_id) {
				mUsersFollowing.remove(i);
				mAdapter.notifyDataSetChanged(mUsersFollowing);
				num_following--;
				mFollowTitle.setText(getString(Follow.this, R.string.title_userright_followings, num_following));
				return;
			}
		}

	}
}
