/*
 * Builds the "my info" screen: a list whose header shows the signed-in user's avatar, name and
 * number, whose rows and footer links open other activities, and whose exit button logs out.
 * onCreateView inflates the views and registers the fragment with UserFull and Notifies. Those
 * then call back onMyChangeListener, onNotify, onMessageChanged and onReLogined to refresh the
 * header or message badge, or to force a logout, and onDestroyView removes the same four
 * registrations. On every resume a login overlay is added to or removed from the container,
 * depending on whether the app holds a user. Logging out runs onExit, which tears down chat state
 * and resets the config while keeping three stored values, then clears the user, opens Login and
 * finishes the activity.
 */
package com.l99.dovebox.base.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IMessageChangeLisetener;
import com.l99.dovebox.base.interfaces.IMyChanged;
import com.l99.dovebox.base.interfaces.INotifyListener;
import com.l99.dovebox.base.interfaces.IReLogining;
import com.l99.dovebox.base.util.L99Helper;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.chat.utils.NotificationUtil;
import com.l99.dovebox.business.friends.activity.BlacklistActivity;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.login.layout.AbsLoginOverLap;
import com.l99.dovebox.business.login.layout.LoginOverLapLeftRight;
import com.l99.dovebox.business.timeline.adapter.OperateAdapter;
import com.l99.dovebox.business.userinfo.AboutDoveboxActivity2;
import com.l99.dovebox.business.userinfo.activity.About;
import com.l99.dovebox.business.userinfo.activity.BindWeiboActivity;
import com.l99.dovebox.business.userinfo.activity.NotificationActivity;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.Log;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the signed-in user's header, a list of entries and footer links. It also shows
 * a message badge, and covers itself with a login overlay while no user is signed in. It registers
 * itself with UserFull and Notifies when its view is created, and leaves them when it is destroyed.
 */
public class MyInfo extends BaseFragment<Main, DoveboxApp, Response> implements
		OnItemClickListener, OnClickListener, IMessageChangeLisetener,
		DialogInterface.OnClickListener, INotifyListener, IReLogining,
		IMyChanged {
	/**
	 * Overlay currently added to mContainer, or null when none is shown; the null check in
	 * addLoginOverLap keeps it from being added twice.
	 */
	private AbsLoginOverLap mOverLap;
	
	public View root, head_root,foot_root;
	public  OperateAdapter adapter;
	/**
	 * Container passed to onCreateView; the login overlay is added to and removed from it, so it
	 * is set before onResume can call managerLoginOverlap.
	 */
	private ViewGroup mContainer;
	/**
	 * Static handle to the badge view, reassigned on each onMessageChanged call; onNotify uses its
	 * own local variable of the same name instead.
	 */
	public static TextView tView;

	/**
	 * Static, so the running badge total is shared by every instance and outlives the view. It is
	 * reset to 0 when onMessageChanged clears the badge.
	 */
	public static int mNotify_num=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Kept for the overlay methods, which run later from onResume.
		this.mContainer = container;
        root = inflater.inflate(R.layout.layout_myinfo, null);
        // Row labels come from a string array, and OperateAdapter pairs them by position with the
        // icon ids that follow.
        String[] labels = mActivity.getResources().getStringArray(R.array.list_myinfo);
        List<Integer> ids = new ArrayList<Integer>(4);
        ids.add(R.drawable.icon_mysend);
        ids.add(R.drawable.icon_myreply);
        ids.add(R.drawable.btn_message);
        ids.add(R.drawable.other_pic);
        ids.add(R.drawable.setting_icon);
        adapter = new OperateAdapter(mActivity, labels, ids, 1);
        ListView listview = (ListView) root.findViewById(R.id.myinfo_oper_list);
		// user is null when nobody is signed in; the header then keeps its layout defaults until
		// onMyChangeListener fills it.
		UserFull user = mApp.getUserFull();
		// Each registration here is matched by a removal in onDestroyView, so the fragment is
		// registered once per created view.
		UserFull.addMyChangeListener(this);
		UserFull.addLoginChangeListener(this);
		Notifies.getInstance().addNotifyListener(this);
        head_root = LayoutInflater.from(mActivity).inflate(R.layout.header_myinfo, null);
		if (user != null) {
			WebLimitImageView imgv = (WebLimitImageView) head_root
					.findViewById(R.id.avatar_info);
			imgv.loadWebImage(DoveboxAvatar
					.avatar50(user.photo_path));
			TextView textview = (TextView) head_root
					.findViewById(R.id.username_info);
			textview.setText(user.name);
			textview = (TextView) head_root.findViewById(R.id.long_no_info);
			textview.setText(getString(getActivity(),
					R.string.title_userright_number, user.long_no));
		}
		head_root.findViewById(R.id.user_avatar_click).setOnClickListener(this);
		foot_root = LayoutInflater.from(mActivity).inflate(R.layout.layout_mulitem, null);
		foot_root.findViewById(R.id.tan_second).setOnClickListener(this);
		foot_root.findViewById(R.id.tan_forth).setOnClickListener(this);
		foot_root.findViewById(R.id.tan_five).setOnClickListener(this);
		// With the header at position 0, adapter rows start at position 1, which is why
		// onItemClick switches on 1 to 5; the footer row falls outside the switch and does
		// nothing.
		listview.addHeaderView(head_root);
		listview.addFooterView(foot_root);
		listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
		root.findViewById(R.id.exit).setOnClickListener(this);
		// Registers for badge updates that arrive through onMessageChanged.
		Notifies.getInstance().addMessageListener(this);
		return root;
	}

	@Override
	public void onDestroyView() {
		UserFull.removeMyChangeListener(this);
		UserFull.removeLoginChangeListener(this);
		Notifies.getInstance().removeNotifyListener(this);
		Notifies.getInstance().removeMessageListener(this);
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so the overlay appears after a logout and disappears after a
		// sign-in without the view being recreated.
		managerLoginOverlap();
	}
	
	private void managerLoginOverlap(){
		if(DoveboxApp.getInstance().getUserFull()==null){
			addLoginOverLap();			
		}else{
			removeLoginOverLap();
		}
	}
	
	private void addLoginOverLap(){
		if(mOverLap==null){
			mOverLap = new LoginOverLapLeftRight(getActivity());
			((LoginOverLapLeftRight)mOverLap).setFragmentTag(56);
			mContainer.addView(mOverLap);
		}
	}
	
	/**
	 * Removes the overlay and clears the field, so a later addLoginOverLap adds a fresh one.
	 */
	public void removeLoginOverLap(){
		if(mOverLap!=null){
			mContainer.removeView(mOverLap);
			mOverLap = null;
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// The fragment makes no API requests through BaseFragment, so it supplies no response
		// handler.
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while detached. Rows 1 and 2 open the same activity and differ only in
		// the "myinfo" value, 1 or 2.
		if (getActivity() != null) {
			Bundle bundle;
			switch (position) {
			case 1:
				bundle = new Bundle();
				bundle.putInt("myinfo", 1);
				Start.start(getActivity(), AboutDoveboxActivity2.class,
						bundle, com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				break;
			case 2:
				bundle = new Bundle();
				bundle.putInt("myinfo", 2);
				Start.start(getActivity(), AboutDoveboxActivity2.class,
						bundle, com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				break;
			case 3:
				Start.start(mActivity, NotificationActivity.class,
						com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				// Passes false and 0 to Notifies.MessageChanged, the same pair that
				// onMessageChanged treats as clearing the badge and the running total.
				Notifies.getInstance().MessageChanged(false, 0);
				break;
			case 4:
				bundle = new Bundle();
				bundle.putBoolean("panduan", false);
				Start.start(mActivity, BindWeiboActivity.class,bundle,
						com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				break;
			case 5:
				Start.start(mActivity,Setting.class,
						com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the fragment is detached, because every branch starts an
		// activity or shows a dialog.
		if(getActivity() != null) {
			switch (v.getId()) {
				case R.id.user_avatar_click:	
							Log.d("avatar_click", "avatar_click");
							Bundle extras = new Bundle();
							// The current user, which may be null, is passed serialized to
							// UserDomain; the transition is applied after the start call instead
							// of being passed to it.
							extras.putSerializable("user", DoveboxApp.getInstance().getUserFull());
							Start.start(mActivity, UserDomain.class, extras); // userdomain page
							mActivity.overridePendingTransition(com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);				
					break;
				
				case R.id.tan_second:
					// Builds a user object from the fixed account fields held in L99Helper and
					// opens a chat with it, marking the bundle with "feedback" set to true.
					NYXUser doveboxhelper = new NYXUser();
					doveboxhelper.long_no = L99Helper.longNO;
					doveboxhelper.account_id = L99Helper.accountId;
					doveboxhelper.name = L99Helper.getName(getActivity());
					doveboxhelper.photo_path = L99Helper.photoPath;
					doveboxhelper.friend_status = 1;
					
					Bundle bundle = new Bundle();
					bundle.putBoolean("feedback", true);
					bundle.putLong("account_id", doveboxhelper.account_id);
					bundle.putSerializable("nyx_account", doveboxhelper);
					Start.start(mActivity, ChattingActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
					break;
				
				case R.id.tan_forth:
					Start.start(mActivity, About.class,
							com.l99.R.anim.slide_in_from_right,
							com.l99.R.anim.slide_out_to_left);
					break;
				case R.id.tan_five:
					Start.start(mActivity, BlacklistActivity.class,
							com.l99.R.anim.slide_in_from_right,
							com.l99.R.anim.slide_out_to_left);
					break;
				case R.id.exit:
					// Logout first asks for confirmation; only the positive button, through
					// ExitPositiveButton, runs onExitOperate.
					DialogFactory.createExitUserDialog(getActivity(),
							getString(R.string.mess_alert_logout),
							new ExitPositiveButton());
					break;

			}
		}

	}

	private class ExitPositiveButton implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed first, then onExitOperate finishes the activity that hosts
			// it.
			dialog.dismiss();
			onExitOperate();
		}
	}

	/**
	 * Full logout: onExit tears down chat and config, the user is cleared, and Login opens with
	 * can_return false. Pending notifies are then cleared and the host activity is finished. Does
	 * nothing once detached.
	 */
	public void onExitOperate() {

		if(getActivity() != null) {
			onExit();
			// 清空user相关数据
			DoveboxApp.getInstance().clearUser();
			// Resets this stored time to 0 and commits it separately from the commit at the end of
			// onExit.
			ConfigWrapper.put("com.l99.Lifeix.time", 0L);
			ConfigWrapper.commit();
			Login.changType = true;
			Bundle bundle = new Bundle();
			bundle.putString("key_login_tip",
					getString(R.string.changed_string));
			bundle.putBoolean("can_return", false);
			Start.start(getActivity(), Login.class, bundle,
					com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.hold);
			Notifies.getInstance().ClearNotify();
			getActivity().finish();
		}

	}

	/**
	 * Starts Follow with the current user and the given follow value under request code 9; the
	 * View argument is not used.
	 */
	public void openFollow(int follow, View v) {
		Bundle extra = new Bundle();
		extra.putSerializable("user", mApp.getUserFull());
		extra.putInt("follow", follow);
		Start.start(mActivity, Follow.class, extra, 9,
				com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}

	/**
	 * Dialog listener on the fragment itself. The positive button runs only onExit, so unlike
	 * ExitPositiveButton it neither clears the user nor opens Login; other buttons do nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			onExit();
			break;
		}
	}
	
	/**
	 * Order of teardown: drop the chat connection, clear user-change listeners, stop the IM
	 * service and clear notifications before the config is wiped.
	 */
	private void onExit(){
		XMPPConnLogic.disconnect();
		UserFull.clearUserChangeListener();
		mActivity.stopService(new Intent(mActivity, IMConnectionService.class));
		NotificationUtil.clearNotifications();
		DoveboxApp.isPresenceSended = false;
		DoveboxApp.isFirst = false;
		ConfigWrapper.put("com.l99.Lifeix.currenttiming", 0L);
		
		// keep these values across the config reset
		String versionCode = ConfigWrapper.get("com.l99.dovebox.guide_flag_version", null);
		String indexImageStr = ConfigWrapper.get("com.l99.dovebox.indeximage",null);
		boolean addedOverlap = ConfigWrapper.get("AddedOverLap", false);
		// Everything else in the config is dropped here; the three values read above are written
		// back right after.
		ConfigWrapper.clear();
		ConfigWrapper.put("com.l99.dovebox.guide_flag_version", versionCode);
		ConfigWrapper.put("com.l99.dovebox.indeximage", indexImageStr);
		ConfigWrapper.put("AddedOverLap", addedOverlap);
		
		DoveOpenHelper doveOpenHelper = DoveOpenHelper.getInstance(mActivity
				.getApplicationContext());
		// Refreshes the shared database helper through its application-context singleton.
		doveOpenHelper.onRefresh();
		// Written after the restore and saved by the single commit that follows, together with the
		// restored values.
		ConfigWrapper.put("com.l99.Lifeix.NYX.friendId", -1L);
		ConfigWrapper.put("l99.update", true);
		ConfigWrapper.commit();
	}
	@Override
	public void onNotify(boolean cover, final int following_num, final int notify_num, final int friendreq_num) {
		// Nonzero counts with cover true are handed to Notifies.MessageChanged, which sets the
		// badge to exactly that count. With cover false the count adds to the running total: if
		// mNotify_num is 2 and notify_num is 3, the badge shows "5" and mNotify_num becomes 5. A
		// zero count hides the badge but leaves mNotify_num unchanged.
		final TextView tView = (TextView) root.findViewById(R.id.message_icon1);
		if(notify_num!=0&&root!=null&&root.findViewById(R.id.message_icon1)!=null){
			if(cover){
				// post queues the work on the view's UI thread, so the callback may arrive from
				// any thread.
				tView.post(new Runnable(){
					@Override
					public void run(){
						Notifies.getInstance().MessageChanged(true, notify_num);
					}
				});
			}else{
				tView.post(new Runnable() {
					public void run() {
						tView.setVisibility(View.VISIBLE);
						tView.setText(String.valueOf(notify_num + mNotify_num));
						 mNotify_num += notify_num;
						
					}
				});
			}
		}else if(notify_num==0&&root!=null&&root.findViewById(R.id.message_icon1)!=null){
			tView.post(new Runnable(){
				@Override
				public void run(){
					tView.setText(String.valueOf(0));
					tView.setVisibility(View.INVISIBLE);
				}
			});
		}

	}
	@Override
	public void onNotifyChat(boolean cover, final int chat) {
	}
	@Override
	public void onNotifyTime(boolean cover, final int time_new) {
    }
	@Override
	public void onReLogined() {
		// Shows the password error, then runs the same full logout as the exit dialog.
		Toast.makeText(getActivity(), R.string.password_error,
		 Toast.LENGTH_SHORT).show();
		onExitOperate();
	}
	
	@Override
	public void onMessageChanged(boolean flag, int num) {
		tView = (TextView)root.findViewById(R.id.message_icon1);
		// With true, num is shown as given and becomes mNotify_num. With false, the running total
		// is cleared, and the badge too if it is visible.
		if(flag){
			tView.setVisibility(View.VISIBLE);
			tView.setText(String.valueOf(num));
			mNotify_num = num;
		}else{
			if(tView.getVisibility() == View.VISIBLE){
				tView.setText(String.valueOf(0));
				tView.setVisibility(View.INVISIBLE);
			}
			mNotify_num = 0;
		}
	}
	
	@Override
	public void onMyChangeListener() {
		// Re-reads the user from the app on each change and does nothing if none is signed in. The
		// number line is set only while attached, because its text is formatted through the
		// activity.
		if(DoveboxApp.getInstance().getUserFull()!=null){
			((WebLimitImageView) head_root.findViewById(R.id.avatar_info)).loadWebImage(DoveboxAvatar.avatar50(DoveboxApp.getInstance().getUserFull().photo_path));
			((TextView) head_root.findViewById(R.id.username_info)).setText(DoveboxApp.getInstance().getUserFull().name);
			if(getActivity() != null){
				((TextView) head_root.findViewById(R.id.long_no_info)).setText(getString(getActivity(), R.string.title_userright_number, DoveboxApp.getInstance().getUserFull().long_no));
			}
		}
	}
}
