/*
 * The activity keeps the sliding menu and the current content fragment. Menu building and item
 * clicks go to the content, except home, which toggles the menu. Back closes an open menu before
 * leaving. onEntry is the click handler for MyInfo's header entries.
 */
package com.l99.dovebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.l99.android.activities.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.base.activity.fragment.BaseResultFrag;
import com.l99.dovebox.base.activity.fragment.MyInfo;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.userinfo.activity.Search;
import com.l99.dovebox.business.userinfo.activity.fragment.MyPin2;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.slidingmenu.lib.SlidingMenu;

/**
 * The app's main screen: the user's posts (MyPin2) as content, with MyInfo in a sliding menu
 * behind it that the action bar's home button or a swipe opens. The content fills the action bar's
 * menu and handles its items. On each resume it asks the server for the signed-in user's new counts
 * and hands them to Notifies, which shows them (MyInfo's badge).
 */
public class Main extends SherlockFragmentActivity {
	private SlidingMenu mSlidingMenu;
	/**
	 * The BaseResultFrag in content_frame; Main forwards menu building and menu item clicks to it.
	 */
	private BaseResultFrag<?> mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Fragments are added only on first creation. After recreation the fragment manager has
		// restored both, so only the content fragment is looked up again.
		if (savedInstanceState == null) {
			mContent = new MyPin2();
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MyInfo())
					.replace(R.id.content_frame, mContent).commit();
		} else {
			mContent = (BaseResultFrag<?>) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped when no user is signed in.
		if (DoveboxApp.getInstance().getUserFull() != null) {
			DoveboxClient.requestSync(this, null, 601, new ApiResponseHandler<Response>() {
				@Override
				public void onResult(int api, byte status, Response response) {
					// Any other status is ignored, so the counts already shown stay.
					if (status == 1) {
						Response.Data d = response.data;
						Notifies.getInstance().onNotify(true, d.following_num, d.notify_num, d.friendreq_num);
					}
				}
			}, null);
		}
	}

	/** MyInfo's header entries: the user's followings or followers (MyInfo.openFollow), search for people or groups. */
	public void onEntry(View v) {
		int id = v.getId();
		// The two follow entries choose the tab by which one was clicked. Every other entry opens
		// Search, with muc true only for entry_groups.
		if (id == R.id.entry_following || id == R.id.entry_followers) {
			((MyInfo) getSupportFragmentManager().findFragmentById(R.id.menu_frame))
					.openFollow(id == R.id.entry_following ? Follow.TAB_FOLLOWING : Follow.TAB_FOLLOWER, v);
		} else {
			startActivity(new Intent(this, Search.class).putExtra("muc", id == R.id.entry_groups));
		}
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// mContent is always set in onCreate, so it exists before the menu is built.
		mContent.onCreateMenu(menu, this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			mSlidingMenu.toggle();
		} else {
			// Main always passes FEATURE_OPTIONS_PANEL as the feature id.
			mContent.onMenuSelected(Window.FEATURE_OPTIONS_PANEL, item);
		}
		// Every item counts as handled.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first and leaves the screen only when the menu is closed.
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
