/*
 * Shows one user's personal space: a header with avatar, name, number and last check-in place,
 * buttons to chat, follow, befriend or open a menu, and a pull-to-refresh timeline mirrored into a
 * flying view group. The target comes from the intent, either as a full user object or as a number
 * that is first looked up. initAllData then fills the header, clears the list, loads the filter
 * year range, builds the menu and requests the profile, location and first timeline page. Replies
 * arrive through two handlers, one for Dovebox requests and one for NYX relationship requests, and
 * they all change shared fields: mData, the paging flags, mNyxUser, mRelationship and mBlocks. A
 * month filter switches the timeline from id cursors to page numbers until it is closed.
 */
package com.l99.dovebox.base.business.userdomain.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.base.BaseApplication;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.business.dashboard.dao.CheckLocal;
import com.l99.dovebox.base.business.userdomain.widget.DropDownMenu;
import com.l99.dovebox.base.interfaces.FlyInterface;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.base.util.L99Helper;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.utils.ChatUtils;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.dovebox.business.friends.FriendUtils;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.friends.dao.NumberInfo;
import com.l99.dovebox.business.post.map.googlemap.VillageLocation;
import com.l99.dovebox.business.timeline.adapter.TimeLineAdapter;
import com.l99.dovebox.common.contant.DashboardType;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.FilterTime;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.dialog.DoveDialog;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.widget.DoveboxFlyViewGroup;
import com.l99.dovebox.common.widget.dateslider.DateSlider;
import com.l99.dovebox.common.widget.dateslider.MonthYearDateSlider;
import com.l99.dovebox.common.widget.supertooltips.ToolTip;
import com.l99.dovebox.common.widget.supertooltips.ToolTipRelativeLayout;
import com.l99.dovebox.util.AnimationUtil;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.widget.WebLimitImageView;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One instance is the refresh listener, the click listener for the header and relationship
 * buttons, the fly-view callback and the drop-down menu listener, so every callback reads and
 * writes the same fields.
 */
public class UserDomain extends BaseFragmentActivity<BaseApplication, Response> implements
		PullToRefreshBase.OnRefreshListener, View.OnClickListener, FlyInterface,
		DropDownMenu.OnDropDownMenuItemListener {
	/**
	 * ConfigWrapper key. While it is false the filter tooltip is shown, and opening the filter
	 * dialog sets it to true.
	 */
	public static final String TIMELINE_FILTER_TIP = "timeline_filter_tip";
	/**
	 * True means the next dashboard page goes in front of the list, or replaces it in filter mode.
	 * False means it is appended as load-more. onRefresh, initData and reLoadData set it before
	 * each request.
	 */
	private boolean mIsPullDownRefresh = true;
	private PullToRefreshListView mPullList;
	private DropDownMenu mDropDownMenu;
	private RelativeLayout mHeadView;
	private ImageView mFootImg;
	private TimeLineAdapter mAdapter;

	/**
	 * The same list is handed to the adapter and to dove. A pull-down reply can swap it for the
	 * reply's list, and clearUserDomainData can set it to null, so readers check for null.
	 */
	private ArrayList<Dashboard> mData = new ArrayList<Dashboard>();

	private User mDomainUser;
	private NYXUser mNyxUser;
	/**
	 * Account whose space is shown. When it differs from the signed-in account, the relationship
	 * buttons are wired and the relationship request is sent.
	 */
	private long mAccountId = 0;

	private DoveboxFlyViewGroup dove;

	private CheckLocal mMyLocation;

	/**
	 * Makes the delayed reveal of dove in getDashboardData run once per shown user. onNewIntent
	 * clears it.
	 */
	private boolean isNodifyFinish = false;
	/**
	 * Relationship read from the profile reply: 2 hides add-friend and allows chatting, 1 shows
	 * the pending state, and any other value shows the plain buttons.
	 */
	private int mRelationship;
	/**
	 * Block flag: 1 labels menu item 4 as unblock and 0 labels it as block.
	 * onDropDownMenuItemSelected reads it to choose which way to send the request.
	 */
	private int mBlocks;
	/**
	 * Read from the intent. When true, the chat button and its separator are hidden on another
	 * user's space.
	 */
	private boolean isLookAtInfo;

	/**
	 * A selected year and month of 0 mean no filter, and onLoadFilterData returns without sending
	 * anything.
	 */
	private int selectedYear = 0;
	private int selectedMonth = 0;
	private boolean isFilterState = false;
	/**
	 * Page counter used only in filter mode. It starts at 1 and rises by one for each load-more.
	 */
	private int curPageNumber = 1;

	private ToolTipRelativeLayout mToolTipFrameLayout;
	/**
	 * Bounds of the filter range, worked out from the 903 reply. While either year is 0 the filter
	 * dialog does not open.
	 */
	private int startYear, startMonth, endYear, endMonth;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Every per-user field goes back to its start value before the new extras are read,
		// because initIntent sets only some of them. The activity instance is reused for the next
		// user.
		mAccountId = 0;
		mDomainUser = null;
		mNyxUser = null;
		mMyLocation = null;
		mRelationship = 0;
		mBlocks = 0;
		isLookAtInfo = false;
		// Clearing this lets initTitleBar draw the new user's name and avatar.
		mIsInitTitleBar = false;
		isNodifyFinish = false;
		// The new user's filter range is requested again.
		times = null;
		startYear = endYear = 0;
		((TextView) findViewById(R.id.userDomaintimeFileterTextView)).setText("");
		initUserDomain(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_left_userdomain);

		// The adapter is created only once per instance and is kept for every user shown later.
		if (mAdapter == null)
			mAdapter = new TimeLineAdapter(this);
		mPullList = (PullToRefreshListView) findViewById(R.id.pull_refresh_userdomain_list);
		mPullList.setBackgroundColor(Color.parseColor("#F6F5F1"));

		mHeadView = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_personheadinfo, null);
		mFootImg = new ImageView(this);

		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		mPullList.getRefreshableView().addHeaderView(mHeadView);
		mPullList.getRefreshableView().addFooterView(mFootImg);
		mPullList.getRefreshableView().setBackgroundResource(R.drawable.user_btn_title);
		mPullList.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		mPullList.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mPullList.getRefreshableView().setSelector(R.drawable.list_noitem_selector);
		mPullList.getRefreshableView().setLayoutAnimation(AnimationUtil.getAnimationController());

		mPullList.getRefreshableView().setAdapter(mAdapter);
		mPullList.setOnRefreshListener(this);
		findViewById(R.id.layout_userdomain_header_logo).setOnClickListener(this);
		findViewById(R.id.layout_userdomain_header_useravatar).setOnClickListener(this);
		// The list stays disabled until the delayed runnable in getDashboardData shows dove and
		// enables it.
		mPullList.getRefreshableView().setEnabled(false);

		// The menu must exist before initUserDomain, because initAllData clears it and adds its
		// first items.
		mDropDownMenu = new DropDownMenu(this);
		mDropDownMenu.setOnDropDownMenuItemListener(this);
		initUserDomain(getIntent());

		findViewById(R.id.userdomain_close_timefilter).setOnClickListener(this);
		mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.userdomain_tooltipframelayout);

	}

	private void initUserDomain(Intent intent) {
		initIntent(intent);

	}

	/**
	 * Order matters: initListView empties mData before initData asks for the first page, so that
	 * page starts a fresh list. The filter range is only requested for a signed-in viewer. If
	 * times is already known, only the strip text is redrawn.
	 */
	private void initAllData() {
		initTitleBar();
		initListView();
		if (DoveboxApp.getInstance().getUserFull() != null) {
			if (times == null) {
				onLoadContentFilterTimeInfo();
			} else {
				initTimelineFilterText();
			}
		}
		initDropDownMenu();

		initDove();
		initData();
	}

	/**
	 * Request 903 asks for the years and months that hold content for the shown user. The case 903
	 * branch stores the reply in times and derives the range. Without a domain user nothing is
	 * sent.
	 */
	private void onLoadContentFilterTimeInfo() {
		if (mDomainUser != null) {
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
			params.add(new ApiParam("target_id", mDomainUser.account_id));
			params.add(new ApiParam("data_type", 1));
			DoveboxClient.requestSync(this, null, 903, mApiResultHandler, params);
		}
	}

	/**
	 * Set only after a real user has been drawn, so later calls (for example from the location
	 * reply) change nothing. A call with no user leaves it false so the next call tries again.
	 */
	private boolean mIsInitTitleBar = false;

	private void initTitleBar() {
		if (mIsInitTitleBar) {
			return;
		}
		((WebLimitImageView) findViewById(R.id.layout_userdomain_header_useravatar))
				.setImageResource(R.drawable.default_avatar);
		// The location label stays hidden until the location reply brings a check-in place.
		findViewById(R.id.layout_userdomain_header_my_location).setVisibility(View.GONE);
		if (mDomainUser == null) {
			((TextView) findViewById(R.id.layout_userdomain_header_user_name)).setText("");
			((TextView) findViewById(R.id.layout_userdomain_header_user_number)).setText("");
		} else {
			mIsInitTitleBar = true;
			((TextView) findViewById(R.id.layout_userdomain_header_user_name)).setText(mDomainUser.name);
			((TextView) findViewById(R.id.layout_userdomain_header_user_number)).setText(getString(
					R.string.title_userright_number, mDomainUser.long_no));
			((WebLimitImageView) findViewById(R.id.layout_userdomain_header_useravatar))
					.setImageResource(R.drawable.default_avatar);
			((WebLimitImageView) findViewById(R.id.layout_userdomain_header_useravatar))
					.loadWebImage(DoveboxAvatar.avatar50(mDomainUser.photo_path));
		}
	}

	/**
	 * A signed-in viewer looking at someone else gets live buttons; chat is dropped in
	 * look-at-info mode. Anyone else, which includes the user's own space, has the chat button and
	 * separators removed. The other three buttons become INVISIBLE, so they still take up their
	 * space.
	 */
	private void initListView() {
		if ((DoveboxApp.getInstance().getUserFull() != null)
				&& (DoveboxApp.getInstance().getUserFull().account_id != mAccountId)) {
			mHeadView.setPadding(0, 0, 0, 0);
			mHeadView.setVisibility(View.VISIBLE);
			if (isLookAtInfo) {
				mHeadView.findViewById(R.id.user_add_chatting).setVisibility(View.GONE);
				mHeadView.findViewById(R.id.user_img_small_line3).setVisibility(View.GONE);
			} else {
				mHeadView.findViewById(R.id.user_add_chatting).setOnClickListener(this);
			}

			mHeadView.findViewById(R.id.user_add_attention).setOnClickListener(this);
			mHeadView.findViewById(R.id.user_add_friend).setOnClickListener(this);
			mHeadView.findViewById(R.id.user_add_more).setOnClickListener(this);
		} else {

			mHeadView.findViewById(R.id.user_add_chatting).setVisibility(View.GONE);
			mHeadView.findViewById(R.id.user_img_small_line3).setVisibility(View.GONE);
			mHeadView.findViewById(R.id.user_img_small_line1).setVisibility(View.GONE);
			mHeadView.findViewById(R.id.user_img_small_line2).setVisibility(View.GONE);
			findViewById(R.id.layout_userdomain).setVisibility(View.VISIBLE);
			mHeadView.findViewById(R.id.user_add_attention).setVisibility(View.INVISIBLE);
			mHeadView.findViewById(R.id.user_add_friend).setVisibility(View.INVISIBLE);
			mHeadView.findViewById(R.id.user_add_more).setVisibility(View.INVISIBLE);
		}
		// Tapping the year strip opens the month filter dialog.
		findViewById(R.id.layout_userdomain).setOnClickListener(this);
		// Clearing the list in place and passing it to the adapter removes the previous user's
		// items before the new page arrives.
		if (mData != null) {
			mData.clear();
			mAdapter.updateData(mData);
		}
	}

	/**
	 * Items 0 and 1 are always present. Items 2, 3 and 4 (unfriend, unfollow, block) are added or
	 * removed later as the relationship reply and the follow actions arrive.
	 */
	private void initDropDownMenu() {
		mDropDownMenu.removeAllItem();
		mDropDownMenu.addItem(getString(R.string.drop_down_menu_user_following), 0);
		mDropDownMenu.addItem(getString(R.string.drop_down_menu_follower), 1);
	}

	/**
	 * Two entry modes. With a user object, its account_id replaces parent_account and everything
	 * loads at once. Without one but with a nonzero long_no, a lookup is sent first and its reply
	 * calls initAllData. With neither, nothing is loaded.
	 */
	private void initIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		mAccountId = bundle.getLong("parent_account");
		mDomainUser = (User) bundle.getSerializable("user");
		isLookAtInfo = bundle.getBoolean("key_look_at_info");
		if (mDomainUser != null) {
			mAccountId = mDomainUser.account_id;
			initAllData();
		} else if ((mDomainUser == null) && (bundle.getLong("long_no") != 0)) {
			onLoadData(String.valueOf(bundle.getLong("long_no")));
		}
	}

	/**
	 * Lookup request 7 asks for the first page of up to 18 matches. The reply branch takes only
	 * the first user found.
	 */
	private void onLoadData(String keyWord) {
		// The refreshing indicator stays on until the first timeline reply calls
		// onRefreshComplete.
		mPullList.setRefreshing();
		List<ApiParam<?>> param = new ArrayList<ApiParam<?>>(7);
		param.add(new ApiParam("key", keyWord));
		param.add(new ApiParam("nowpage", 1));
		param.add(new ApiParam("limit", "18"));
		DoveboxClient.requestSync(this, null, 7, mApiResultHandler, param, false);
	}

	/**
	 * The relationship profile is requested only for someone else's space and only when signed in.
	 * The location and the first timeline page are always requested, in pull-down mode.
	 */
	private void initData() {

		if ((DoveboxApp.getInstance().getUserFull() != null
				&& (DoveboxApp.getInstance().getUserFull().account_id != mAccountId))) {
			onLoadAccountInfo();
		}
		onLoadUserLocationInfo();
		mIsPullDownRefresh = true;
		onLoadData();
	}

	/**
	 * The confirm button runs deleteFriend. The cancel listener is null.
	 */
	private void createUnbindFriendDialog() {
		DialogFactory
				.createCommDialog(this, getString(R.string.verification_choce),
						getString(R.string.unbind_friend), android.R.drawable.ic_dialog_alert,
						new OnConfirmListener() {
							@Override
							public void confirmListener() {
								deleteFriend();
							}
						}, null).show();
	}

	/**
	 * The case 5 branch passes this reply to getUserLocationInfo.
	 */
	private void onLoadUserLocationInfo() {
		List<ApiParam<?>> param = new ArrayList<ApiParam<?>>(2);
		param.add(new ApiParam("target_id", mAccountId));
		DoveboxClient.requestSync(this, null, 5, mApiResultHandler, param);
	}

	/**
	 * Paging works by dashboard id. Load-more sends the last item's id as start_id. A pull-down
	 * over existing items sends the first item's id as end_id, and an empty list sends neither.
	 * For ids [50, 49, 48], pull-down sends end_id 50 and load-more sends start_id 48.
	 */
	public void onLoadData() {
		List<ApiParam<?>> param = new ArrayList<ApiParam<?>>(8);
		if (mIsPullDownRefresh == false) {
			param.add(new ApiParam("start_id", mData.get(mData.size() - 1).dashboard_id));
		} else if ((mData != null) && (!mData.isEmpty())) {
			param.add(new ApiParam("end_id", mData.get(0).dashboard_id));
		}
		param.add(new ApiParam("limit", "18"));
		param.add(new ApiParam("target_id", mAccountId));
		param.add(new ApiParam("smart_flag", true));
		param.add(new ApiParam("d_t", DashboardType.getSupportedTypes()));
		DoveboxClient.requestSync(this, null, 206, mApiResultHandler, param);
	}

	@Override
	public void onRefresh() {
		// The direction comes from the list position: no children or the first row visible means a
		// pull from the top; anything else is treated as a pull from the bottom.
		if ((mPullList.getChildCount() == 0) || (mPullList.getRefreshableView().getFirstVisiblePosition() == 0)) {
			mIsPullDownRefresh = true;
		} else {
			mIsPullDownRefresh = false;
		}
		// Filter mode pages by number, so it uses its own loader.
		if (isFilterState) {
			onLoadFilterData(mIsPullDownRefresh);
		} else
			onLoadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_userdomain_header_logo:
			finish();
			break;
		case R.id.layout_userdomain_header_useravatar:
			showAvatar();
			break;
		case R.id.layout_userdomain_header_my_location:
			// The tag is the CheckLocal that getUserLocationInfo stored on the label.
			goMap((IVillage) v.getTag());
			break;
		case R.id.layout_userdomain:
			showTimelineFilterDialog();
			break;
		case R.id.userdomain_close_timefilter:
			reLoadData();
			break;
		case R.id.user_add_friend:
			// Nothing is sent until the relationship (request 79) is in.
			if (DoveboxApp.getInstance().getUserFull() != null && mNyxUser != null) {
				// When the signed-in user's photo path matches either of these two names ignoring
				// case, the request is refused with a toast and nothing is sent.
				if (("female.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUserFull().photo_path) || ("male.jpg"
						.equalsIgnoreCase(DoveboxApp.getInstance().getUserFull().photo_path)))) {
					Toast.makeText(this, getString(R.string.friend_request_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				// The pending state is shown before the request is sent.
				setFriendshipToVerify();
				FriendUtils.addFriend(this, mNyxUser);
			}
			break;
		case R.id.user_add_attention:
			if (DoveboxApp.getInstance().getUserFull() != null && mNyxUser != null) {
				if (("female.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUserFull().photo_path) || ("male.jpg"
						.equalsIgnoreCase(DoveboxApp.getInstance().getUserFull().photo_path)))) {
					Toast.makeText(this, getString(R.string.follow_request_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				addAttention();
			}
			break;
		case R.id.user_add_chatting:
			goChatting();
			break;
		case R.id.user_add_more:
			// A second tap while the menu is open does nothing, so the menu is not shown twice.
			if (mDropDownMenu.isShowing()) {
				return;
			}
			mDropDownMenu.showMenuAsAnchor(v);

			break;
		default:
			break;
		}
	}

	/**
	 * Leaves filter mode. The strip is hidden, the selection is zeroed so onLoadFilterData would
	 * return, the page is reset to 1 and the items are dropped. Because mData is then null,
	 * onLoadData sends no cursor and fetches the newest page.
	 */
	private void reLoadData() {
		findViewById(R.id.userdomain_filter).setVisibility(View.GONE);
		selectedYear = 0;
		selectedMonth = 0;
		curPageNumber = 1;
		clearUserDomainData();
		mIsPullDownRefresh = true;
		onLoadData();
		isFilterState = false;
	}

	/**
	 * Opens the 200-size avatar in the photo viewer. A NullPointerException while building the URL
	 * or starting the viewer is printed and the tap is ignored.
	 */
	private void showAvatar() {
		if (mDomainUser != null) {
			ArrayList<String> avatars = new ArrayList<String>(1);
			try {
				avatars.add(DoveboxAvatar.avatar200(mDomainUser.photo_path));
				PhotoesViewer.start(this, 0, 1, avatars, false);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The tag must be a CheckLocal, because the cast is done without a check. The app's map type
	 * picks which VillageLocation screen opens, and any other type opens nothing.
	 */
	private void goMap(IVillage village) {
		Bundle bundle = new Bundle();
		bundle.putString("village_location", "check_local");
		bundle.putSerializable("key_village", (CheckLocal) village);
		switch (BaseApplication.getMapType()) {
		case MAP_GOOGLE:
			Start.start(this, VillageLocation.class, bundle);
			break;
		case MAP_ABC:
			Start.start(this, com.l99.dovebox.business.post.map.absmap.VillageLocation.class, bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * Chat opens only for a friend (relationship 2) or when the profile's long_no equals
	 * L99Helper.longNO. The contact time is stamped with the current time before the user is
	 * handed to the chat screen.
	 */
	private void goChatting() {
		if ((mNyxUser != null) && ((mRelationship == 2) || (mNyxUser.long_no == L99Helper.longNO))) {
			mNyxUser.last_contact_time = System.currentTimeMillis();
			Bundle bundle = new Bundle();
			bundle.putLong("account_id", mNyxUser.account_id);
			bundle.putSerializable("nyx_account", mNyxUser);
			Start.start(this, ChattingActivity.class, bundle, com.l99.R.anim.slide_in_from_right,
					com.l99.R.anim.slide_out_to_left);
		} else {
			Toast.makeText(mApp, R.string.yours_not_friend, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The following state is shown before the reply arrives. changeAttentionTextConfig(true) adds
	 * menu items 3 and 4, and item 4 is then removed. If the request fails, the case 103 branch
	 * restores the button.
	 */
	private void addAttention() {
		findViewById(R.id.user_add_attention).setOnClickListener(null);
		changeAttentionTextConfig(true);
		mDropDownMenu.removeItem(4);
		List<ApiParam<?>> param = new ArrayList<ApiParam<?>>(2);
		param.add(new ApiParam("target_ids", mNyxUser.account_id));
		DoveboxClient.requestSync(this, null, 103, mApiResultHandler, param);
	}

	/**
	 * Needs a signed-in user for current_id. initData checks for one before calling. The reply
	 * goes to getAccountInfo.
	 */
	private void onLoadAccountInfo() {
		List<ApiParam<?>> param = new ArrayList<ApiParam<?>>();
		param.add(new ApiParam("target_id", mAccountId));
		param.add(new ApiParam("current_id", DoveboxApp.getInstance().getUserFull().account_id));
		NYXClient.requestSync(this, 79, mNYXApiResponseHandler, param);
	}

	/**
	 * Handles the NYX requests: 79 is the profile and relationship, 38 is unfriend and 42 is
	 * block. For 38, status 0 shows a failure toast, status 1 applies the removal, and any other
	 * status is ignored.
	 */
	private ApiResponseHandler<NYXResponse> mNYXApiResponseHandler = new ApiResponseHandler<NYXResponse>() {
		@Override
		public void onResult(int api, byte status, NYXResponse obj) {
			switch (api) {
			case 79:
				getAccountInfo(obj);
				break;
			case 38:
				switch (status) {
				case 0:
					Toast.makeText(UserDomain.this, getString(R.string.unfriend_fail_string), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					onDeleteFriend(mNyxUser);
					break;
				}

				break;
			case 42:
				// For request 42 the block value returned by the server replaces the local one and
				// is passed on to the shared user before the menu and local data are updated.
				if ((obj == null) || (obj.data == null) || (obj.data.user == null)) {
					return;
				}
				mBlocks = obj.data.user.block;
				if (mNyxUser != null) {
					mNyxUser.block = mBlocks;
					UserFull.onUserChangeds(mNyxUser);
				}
				onRemoveBlack(mNyxUser);
			default:
				break;
			}
		}
	};

	/**
	 * Each call builds a new handler. It covers location (5), timeline (206), lookup (7), follow
	 * (103), filter range (903) and unfollow (104).
	 */
	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response obj) {
				switch (api) {
				case 5:
					getUserLocationInfo(obj);
					break;
				case 206:
					mPullList.onRefreshComplete();
					getDashboardData(obj);
					break;
				case 7:
					// Only a reply with status 1 and at least one user starts the page. Otherwise
					// the screen stays empty.
					if (status == 1 && !obj.data.users.isEmpty()) {
						mDomainUser = obj.data.users.get(0);
						mAccountId = mDomainUser.account_id;
						initAllData();
					}
					break;
				// A refused follow puts the follow button back.
				case 103:
					if (status != 1) {
						findViewById(R.id.user_add_attention).setOnClickListener(UserDomain.this);
						changeAttentionTextConfig(false);
						mDropDownMenu.removeItem(3);
						break;
					}
					// On success the shared user is marked as followed. NumberInfo gets (1, true)
					// here and (1, false) after an unfollow.
					mNyxUser.follow = 1;
					UserFull.onUserChangeds(mNyxUser);
					NumberInfo.onNumberChanged(1, true);
					break;
				case 903:
					// An empty or missing range keeps the old times, so the strip and dialog keep
					// their previous state.
					if (obj == null || obj.data == null || obj.data != null && obj.data.times == null
							|| obj.data != null && obj.data.times != null && obj.data.times.size() == 0) {
						return;
					}

					times = obj.data.times;
					setTimelineFilterInfo();

					break;
				case 104:
					if (mNyxUser == null) {
						return;
					}
					mNyxUser.follow = 0;
					// Unfollowing someone with any relationship also runs the unfriend handling
					// and clears the relationship.
					if (mNyxUser.relationship != 0) {
						onDeleteFriend(mNyxUser);
						mNyxUser.relationship = 0;
					}
					UserFull.onUserChangeds(mNyxUser);
					NumberInfo.onNumberChanged(1, false);
					findViewById(R.id.user_add_attention).setOnClickListener(UserDomain.this);
					changeAttentionTextConfig(false);
					mDropDownMenu.removeItem(3);
					Toast.makeText(mApp, getString(R.string.already_cancel_attention), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Marks the request as pending (relationship 1) and shares it through UserFull. Both buttons
	 * are greyed out and detached from their click handler, and menu items 3 and 4 are added.
	 */
	private void setFriendshipToVerify() {
		mNyxUser.relationship = 1;
		UserFull.onUserChangeds(mNyxUser);
		((TextView) findViewById(R.id.user_add_friend)).setText(getString(R.string.verification_doing));
		findViewById(R.id.user_add_friend).setEnabled(false);
		((TextView) findViewById(R.id.user_add_friend)).setTextColor(getResources().getColor(
				R.color.text_gray));

		findViewById(R.id.user_add_friend).setOnClickListener(null);
		((TextView) findViewById(R.id.user_add_attention)).setText(getString(R.string.title_user_following));
		findViewById(R.id.user_add_attention).setOnClickListener(null);
		findViewById(R.id.user_add_attention).setEnabled(false);
		((TextView) findViewById(R.id.user_add_attention)).setTextColor(getResources().getColor(
				R.color.text_gray));
		cancleAttention();
	}

	/**
	 * true shows the following state: the button is greyed and detached, and the unfollow and
	 * block items are added. false restores the follow and add-friend buttons to enabled,
	 * clickable and coloured. Callers reattach the follow click listener themselves.
	 */
	private void changeAttentionTextConfig(boolean isHide) {
		if (isHide) {
			((TextView) findViewById(R.id.user_add_attention)).setText(R.string.title_user_following);
			findViewById(R.id.user_add_attention).setOnClickListener(null);
			findViewById(R.id.user_add_attention).setEnabled(false);
			((TextView) findViewById(R.id.user_add_attention)).setTextColor(getResources().getColor(
					R.color.text_gray));
			cancleAttention();
		} else {
			((TextView) findViewById(R.id.user_add_attention)).setText(R.string.add_button_attention);
			((TextView) findViewById(R.id.user_add_friend)).setText(getString(R.string.add_button));
			findViewById(R.id.user_add_friend).setVisibility(View.VISIBLE);
			findViewById(R.id.user_add_friend).setOnClickListener(this);
			findViewById(R.id.user_add_friend).setEnabled(true);
			findViewById(R.id.user_add_attention).setEnabled(true);
			((TextView) findViewById(R.id.user_add_attention)).setTextColor(getResources().getColor(
					R.color.look_message));
			((TextView) findViewById(R.id.user_add_friend)).setTextColor(getResources().getColor(
					R.color.look_message));
		}
	}

	/**
	 * The reply replaces mDomainUser. initTitleBar redraws only if nothing was drawn before. A
	 * check-in place makes the label visible and clickable, with the place stored as its tag for
	 * goMap.
	 */
	protected void getUserLocationInfo(Response json) {
		if ((json == null) || (json.data == null)) {
			return;
		}
		mMyLocation = json.data.check_local;
		mDomainUser = json.data.user;
		initTitleBar();
		if (mMyLocation == null) {
			return;
		}
		TextView textView = (TextView) findViewById(R.id.layout_userdomain_header_my_location);
		textView.setVisibility(View.VISIBLE);
		textView.setTag(mMyLocation);
		textView.setText(mMyLocation.getName());
		textView.setOnClickListener(UserDomain.this);
	}

	/**
	 * Items 3 and 4 are removed before they are added again, so they are not listed twice when
	 * this runs more than once.
	 */
	private void cancleAttention() {

		mDropDownMenu.removeItem(3);
		mDropDownMenu.removeItem(4);
		mDropDownMenu.addItem(getString(R.string.add_button_cancel_attention), 3);
		mDropDownMenu.addItem(getString(R.string.black_btn_string), 4);
	}

	/**
	 * The server profile is used when present. Otherwise the local friend list is tried. If both
	 * fail, a toast is shown and the buttons stay as initListView left them. The unfriend item is
	 * added first and removed again unless the relationship is 2.
	 */
	protected void getAccountInfo(NYXResponse json) {
		if ((json != null) && (json.data != null)) {
			mNyxUser = json.data.user;
		} else {
			mNyxUser = DoveOpenHelper.getInstance(this).rawUserByAccountId(mAccountId, "dovebox_friendlist");
			if (mNyxUser == null) {
				Toast.makeText(this, getString(R.string.get_relationship_fail), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		mDropDownMenu.addItem(getString(R.string.unfriend_btn_string), 2);
		mRelationship = mNyxUser.relationship;
		mBlocks = mNyxUser.block;
		if (mNyxUser != null) {
			// the system account only offers chatting
			if (mNyxUser.long_no == 3209435L) {
				systemGirl();
				return;
			}
			if (mRelationship == 2) {
				findViewById(R.id.user_add_friend).setVisibility(View.GONE);
				findViewById(R.id.user_img_small_line1).setVisibility(View.GONE);
				findViewById(R.id.user_add_attention).setVisibility(View.VISIBLE);
				findViewById(R.id.user_img_small_line2).setVisibility(View.VISIBLE);
				findViewById(R.id.user_add_attention).setOnClickListener(null);
				changeAttentionTextConfig(true);
			} else if (mRelationship == 1) {
				showRelationView(true);
				setFriendshipToVerify();
				mDropDownMenu.removeItem(2);
			} else {
				showRelationView(true);
				mDropDownMenu.removeItem(2);
			}

			// A nonzero follow value shows the following state. Otherwise the unfollow item is
			// dropped.
			if (mNyxUser.follow != 0) {
				changeAttentionTextConfig(true);
				findViewById(R.id.user_add_attention).setOnClickListener(null);
			} else {
				mDropDownMenu.removeItem(3);
			}
			findViewById(R.id.user_add_attention).setVisibility(View.VISIBLE);
			findViewById(R.id.user_img_small_line2).setVisibility(View.VISIBLE);
			// Item 4 is relabelled in place to match the current block flag. Other values leave
			// its label as it is.
			if (mBlocks == 1)
				mDropDownMenu.setItem(getString(R.string.remove_black_btn_string), 4);
			else if (mBlocks == 0) {
				mDropDownMenu.setItem(getString(R.string.black_btn_string), 4);
			}
		}
	}

	/**
	 * Shows or hides the add-friend and follow buttons together with their separators.
	 */
	private void showRelationView(boolean isShow) {
		if (isShow) {
			findViewById(R.id.user_add_friend).setVisibility(View.VISIBLE);
			findViewById(R.id.user_img_small_line1).setVisibility(View.VISIBLE);
			findViewById(R.id.user_add_attention).setVisibility(View.VISIBLE);
			findViewById(R.id.user_img_small_line2).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.user_add_friend).setVisibility(View.GONE);
			findViewById(R.id.user_img_small_line1).setVisibility(View.GONE);
			findViewById(R.id.user_add_attention).setVisibility(View.GONE);
			findViewById(R.id.user_img_small_line2).setVisibility(View.GONE);
		}
	}

	/**
	 * Turns a timeline reply into list and dove updates. An empty reply shows the empty view only
	 * when nothing is listed yet, with text for filter mode, for the user's own space or for
	 * someone else's. With items already listed, a load-more shows the end footer and a toast, and
	 * a pull-down stays silent.
	 */
	private void getDashboardData(Response data) {
		if (data == null || data.data == null) {
			return;
		}
		if ((data.data.dashboards == null) || (data.data.dashboards.size() == 0)) {
			if ((mData == null) || (mData.size() == 0)) {
				findViewById(R.id.layout_userdomain_empty).setVisibility(View.VISIBLE);
				findViewById(R.id.dove_userdomain).setVisibility(View.GONE);
				if (isFilterState) {
					((TextView) findViewById(R.id.layout_userdomain_empty_text1))
							.setText(getString(R.string.no_filter_item));
				} else if ((mDomainUser != null) && (DoveboxApp.getInstance().getUserFull() != null)
						&& (mDomainUser.account_id == DoveboxApp.getInstance().getUserFull().account_id)) {
					((TextView) findViewById(R.id.layout_userdomain_empty_text1))
							.setText(getString(R.string.empty_userspace_your_title));
				} else {
					((TextView) findViewById(R.id.layout_userdomain_empty_text1))
							.setText(getString(R.string.empty_userspace_title));
					((TextView) findViewById(R.id.layout_userdomain_empty_text2))
							.setText(getString(R.string.empty_userspace_subtitle));
				}
			} else if ((mData != null) && (mData.size() != 0)) {
				if ((mData == null) || (mData.size() == 0) || (mIsPullDownRefresh == true)) {
					return;
				}
				mFootImg.setImageResource(R.drawable.foot_empty);
				mFootImg.setOnClickListener(null);
				Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Pull-to-refresh is turned on once any page has arrived.
		mPullList.setPullToRefreshEnabled(true);
		findViewById(R.id.layout_userdomain_empty).setVisibility(View.GONE);
		// The first item of every page gets hide_head set.
		data.data.dashboards.get(0).hide_head = true;
		// Pull-down puts the new page before the old items. Load-more appends it. Example: mData
		// [A, B] and a pull-down page [X, Y] give [X, Y, A, B]. In filter mode pull-down brings
		// page 1 again, which replaces the items. The response's own list object becomes mData.
		if (mIsPullDownRefresh) {
			if ((mData != null) && (!mData.isEmpty()) && !isFilterState) {
				ArrayList<Dashboard> temp = mData;
				mData = (ArrayList<Dashboard>) data.data.dashboards;
				mData.addAll(temp);
			} else {
				mData = (ArrayList<Dashboard>) data.data.dashboards;
			}
		} else {
			if (mData == null)
				mData = new ArrayList<Dashboard>();
			mData.addAll(data.data.dashboards);

		}
		// dove gets the merged list each time. Its first reveal waits 1000 ms and happens only
		// once per user, and the list is enabled at the same time.
		dove.setDashboards(mData);
		dove.setTimeShaftData(true);
		dove.setUserDomain(true);
		if (isNodifyFinish == false) {
			dove.postDelayed(new Runnable() {
				@Override
				public void run() {
					dove.setVisibility(View.VISIBLE);
					dove.setUserDomain();
					mPullList.getRefreshableView().setEnabled(true);
					isNodifyFinish = true;
				}
			}, 1000);
		}
		mAdapter.updateData(mData);
	}

	/**
	 * Item ids match those added by initDropDownMenu, getAccountInfo and cancleAttention. The menu
	 * closes after any choice.
	 */
	@Override
	public void onDropDownMenuItemSelected(DropDownMenu.Menu menu) {
		switch (menu.itemId) {
		case 0:
			openFollow(Follow.TAB_FOLLOWING);
			break;
		case 1:
			openFollow(Follow.TAB_FOLLOWER);
			break;
		case 2:
			createUnbindFriendDialog();
			break;
		case 3:
			unfollow();
			break;
		case 4:
			// Item 4 flips the current state: when not blocked (0) it sends block 1, and otherwise
			// it sends block 0.
			if (mBlocks == 0) {
				removeBlack(false);
			} else {
				removeBlack(true);
			}
			break;
		default:
			break;
		}
		mDropDownMenu.dismiss();
	}

	/**
	 * The system account's header keeps only the chat button, moved to the right edge with new
	 * layout params. goChatting still checks the relationship or the account number.
	 */
	private void systemGirl() {
		mHeadView.findViewById(R.id.user_add_friend).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_img_small_line1).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_add_attention).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_img_small_line2).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_img_small_line3).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_add_more).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_add_chatting).setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mHeadView.findViewById(R.id.user_add_chatting).setLayoutParams(layoutParams);
		mHeadView.findViewById(R.id.user_add_chatting).setOnClickListener(this);
	}

	/**
	 * Opens the follow list on the given tab for the shown user.
	 */
	public void openFollow(int follow) {
		Bundle extra = new Bundle();
		extra.putSerializable("user", mDomainUser);
		extra.putInt("follow", follow);
		extra.putInt("friend_key", 1);
		Start.start(this, Follow.class, extra, 9, com.l99.R.anim.slide_in_from_right,
				com.l99.R.anim.slide_out_to_left);
	}

	/**
	 * target_id is the signed-in user and request_id the viewed account. The case 38 branch
	 * handles the reply.
	 */
	private void deleteFriend() {
		List<ApiParam<?>> param = new ArrayList<ApiParam<?>>(5);
		param.add(new ApiParam("target_id", ((DoveboxApp) mApp).getUserFull().account_id));
		param.add(new ApiParam("request_id", mAccountId));
		NYXClient.requestSync(this, 38, mNYXApiResponseHandler, param);
	}

	/**
	 * One account number is refused with an alert and nothing is sent. remove true sends block 0
	 * and false sends block 1, and the case 42 branch handles the reply.
	 */
	private void removeBlack(boolean remove) {
		if (mDomainUser.long_no == 800800L) {
			DialogFactory
					.createDialog(this, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title,
							android.R.string.ok, getString(R.string.black_xiaojiujiu)).show();
			return;
		}
		List<ApiParam<?>> param = new ArrayList<ApiParam<?>>(5);
		param.add(new ApiParam("target_id", DoveboxApp.getInstance().getUserFull().account_id));
		param.add(new ApiParam("request_id", mAccountId));
		if (remove) {
			param.add(new ApiParam("block", 0));
		} else {
			param.add(new ApiParam("block", 1));
		}
		NYXClient.requestSync(this, 42, mNYXApiResponseHandler, param);
	}

	/**
	 * The case 104 branch handles the reply.
	 */
	private void unfollow() {
		List<ApiParam<?>> param = new ArrayList<ApiParam<?>>(5);
		param.add(new ApiParam("target_ids", mAccountId));
		DoveboxClient.requestSync(this, null, 104, mApiResultHandler, param);
	}

	/**
	 * Resets the relationship locally and shares it. A follow value of 2 drops to 1. The unfriend
	 * item is removed and add-friend is shown again. Local chat and friend data are cleaned up in
	 * the background.
	 */
	private void onDeleteFriend(NYXUser user) {
		NumberInfo.onNumberChanged(2, false);
		mRelationship = 0;
		mNyxUser.relationship = 0;
		if (mNyxUser.follow == 2) {
			mNyxUser.follow = 1;
		}
		UserFull.onUserChangeds(mNyxUser);
		mDropDownMenu.removeItem(2);
		findViewById(R.id.user_add_friend).setVisibility(View.VISIBLE);
		findViewById(R.id.user_img_small_line1).setVisibility(View.VISIBLE);
		deletFriendThread(user);
	}

	/**
	 * Runs on a plain background thread. The global unread count is lowered by this contact's
	 * unread count, and the user is deleted from the local database.
	 */
	private void deletFriendThread(final NYXUser user) {
		new Thread() {
			@Override
			public void run() {
				NYXUser nyxUser = RecentHelper.findRecent(user.account_id, false);
				if (nyxUser != null) {
					ChatUtils.lower(nyxUser.un_read_count);
				}
				new DoveOpenHelper(getApplicationContext()).delete(user);
			}
		}.start();
	}

	/**
	 * mBlocks already holds the server's value here. When unblocked, a friend goes back into the
	 * local friend list and item 4 offers blocking again. When blocked, the user's local data is
	 * removed and item 4 offers unblocking.
	 */
	private void onRemoveBlack(NYXUser user) {
		if (mBlocks == 0) {
			if (user.relationship == 2) {
				insertFriendThread(user);
			}
			mDropDownMenu.setItem(getString(R.string.black_btn_string), 4);
			Toast.makeText(mApp, getString(R.string.text_userinfo_deleteblacklist_yes), Toast.LENGTH_SHORT).show();
		} else {
			if (user == null) {
				return;
			}
			deletFriendThread(user);
			mDropDownMenu.setItem(getString(R.string.remove_black_btn_string), 4);
			Toast.makeText(mApp, getString(R.string.text_userinfo_addblacklist_yes), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes to the same table that getAccountInfo reads when the profile reply fails.
	 */
	private void insertFriendThread(final NYXUser user) {
		new Thread() {
			@Override
			public void run() {
				new DoveOpenHelper(getApplicationContext()).insertUser(user, "dovebox_friendlist");
			}
		}.start();
	}

	/**
	 * dove is linked to the list and stays invisible until the first page has arrived.
	 */
	private void initDove() {
		dove = (DoveboxFlyViewGroup) findViewById(R.id.dove_userdomain);
		dove.setListView(mPullList.getRefreshableView());
		dove.setInterface(this);
		dove.setDashboards(mData);
		dove.setVisibility(View.INVISIBLE);
	}

	/**
	 * FlyInterface callback. A tapped dashboard is passed to a new DoveDialog, and null is
	 * ignored.
	 */
	@Override
	public void onOpeData(Dashboard dashboard) {
		if (dashboard != null) {
			DoveDialog dialog = new DoveDialog(this);
			dialog.setDashboard(dashboard);
			dialog.initView();
		}
	}

	/**
	 * Content months from the 903 reply. It is null until loaded and is reset for each new user.
	 */
	private List<FilterTime> times;

	/**
	 * Finds the entries with the lowest and highest year. Ties keep the first index because the
	 * comparisons are strict. For years 7, 5 and 9, the start comes from index 1 with its earliest
	 * month, and the end from index 2 with its latest month.
	 */
	private void setTimelineFilterInfo() {

		if (times != null || times.size() != 0) {
			int minYear = 0, minIndex = 0, maxYear = 0, maxIndex = 0;
			for (int i = 0; i < times.size(); i++) {
				FilterTime item = times.get(i);
				if (i == 0) {
					minYear = item.y;
					maxYear = item.y;
				} else {
					if (item.y < minYear) {
						minYear = item.y;
						minIndex = i;
					}
					if (item.y > maxYear) {
						maxYear = item.y;
						maxIndex = i;
					}
				}
			}
			startYear = minYear;
			startMonth = times.get(minIndex).getMinMonth();
			endYear = maxYear;
			endMonth = times.get(maxIndex).getMaxMonth();
			initTimelineFilterText();
		}

	}

	/**
	 * A span of five years or less lists every year. Wider spans show the first two years, an
	 * ellipsis and the last two. For 1 to 3 the text is "1  2  3". For 10 to 18 it is "10  11  ...
	 * 17  18".
	 */
	private void initTimelineFilterText() {
		StringBuilder sb = new StringBuilder();
		if (endYear - startYear <= 5) {
			for (int i = startYear; i <= endYear; i++) {
				sb.append(i);
				if (i < endYear)
					sb.append("  ");
			}
		} else {
			sb.append(startYear).append("  ").append(startYear + 1).append("  ").append("...").append("  ")
					.append(endYear - 1).append("  ").append(endYear);
		}
		((TextView) findViewById(R.id.userDomaintimeFileterTextView)).setText(sb.toString());

		// The tooltip keeps appearing until the filter dialog has been opened once.
		if (ConfigWrapper.get(TIMELINE_FILTER_TIP, false) == false) {
			createTimelineFilterTooltip();
		}
	}

	private void createTimelineFilterTooltip() {
		mToolTipFrameLayout.showToolTipForView(new ToolTip().withText(getString(R.string.timelineFilterTip))
				.withColor(getResources().getColor(R.color.gray)),
				findViewById(R.id.userDomaintimeFileterTextView));

	}

	/**
	 * Picking a month drops the current items and stores the year and month. Calendar.MONTH counts
	 * from 0, so its value 2 gives selectedMonth 3. The strip is shown with the formatted month,
	 * page 1 is loaded and filter mode starts.
	 */
	private DateSlider.OnDateSetListener mMonthYearSetListener = new DateSlider.OnDateSetListener() {
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			clearUserDomainData();
			selectedYear = selectedDate.get(Calendar.YEAR);
			selectedMonth = selectedDate.get(Calendar.MONTH) + 1;
			findViewById(R.id.userdomain_filter).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.userdomain_filter_text)).setText((String.format("%tY年 %tB",
					selectedDate, selectedDate)));
			onLoadFilterData(true);
			isFilterState = true;
		}
	};

	/**
	 * Later code treats a null mData as empty. getDashboardData replaces it or creates a new list.
	 */
	private void clearUserDomainData() {
		if (mData != null) {
			mData.clear();
			mData = null;
		}
	}

	/**
	 * Filter pages are numbered: a refresh asks for page 1 and a load-more asks for the next page,
	 * so after pages 1 and 2 the next request is page 3. Without a selected month or a domain user
	 * nothing is sent.
	 */
	public void onLoadFilterData(boolean refresh) {
		if (selectedYear == 0 || selectedMonth == 0 || mDomainUser == null)
			return;
		List<ApiParam<?>> param = new ArrayList<ApiParam<?>>(8);
		if (refresh == false) {
			curPageNumber += 1;
		} else {
			curPageNumber = 1;
		}
		param.add(new ApiParam("limit", "18"));
		param.add(new ApiParam("target_id", mDomainUser.account_id));
		param.add(new ApiParam("smart_flag", true));
		param.add(new ApiParam("d_t", DashboardType.getSupportedTypes()));
		param.add(new ApiParam("year", selectedYear));
		param.add(new ApiParam("month", selectedMonth));
		param.add(new ApiParam("now_page", curPageNumber));

		DoveboxClient.requestSync(this, null, 206, mApiResultHandler, param);
		mPullList.setRefreshing();
	}

	/**
	 * Replaced by a new slider each time the dialog opens.
	 */
	public Dialog mTimelineFilterDialog;

	/**
	 * Needs a known range. startMonth and endMonth count from 1, so 1 is subtracted for Calendar.
	 * Opening the dialog sets the config flag that stops the tooltip. The latest month is passed
	 * as the initial date as well.
	 */
	private void showTimelineFilterDialog() {
		if (startYear == 0 || endYear == 0)
			return;
		if (mTimelineFilterDialog != null) {
			mTimelineFilterDialog = null;
		}

		// Day 1: today's day (29 to 31) would roll a shorter month over into the next one.
		Calendar minDate = Calendar.getInstance();
		minDate.set(startYear, startMonth - 1, 1);
		Calendar maxDate = Calendar.getInstance();
		maxDate.set(endYear, endMonth - 1, 1);
		ConfigWrapper.put(TIMELINE_FILTER_TIP, true);
		mTimelineFilterDialog = new MonthYearDateSlider(this, mMonthYearSetListener, maxDate, minDate, maxDate);
		mTimelineFilterDialog.show();
	}

}
