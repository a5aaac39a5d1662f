/*
 * Hosts two tabs, "my sends" and "my replies", each backed by a fragment that the support fragment
 * manager keeps under a fixed tag. The intent extra "myinfo" picks the starting tab. Tab-bar
 * clicks call onTabSelected, which swaps the title and indicator views. The first visit to a tab
 * adds its fragment, and later visits show it and hide the other one. The reply fragment reads and
 * writes last_dashboard_id_reply as its paging cursor through this activity.
 */
package com.l99.dovebox.business.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.common.data.dto.Response;

public class AboutDoveboxActivity2 extends BaseFragmentActivity<DoveboxApp, Response> implements View.OnClickListener{
	/**
	 * Each fragment writes the id of its last loaded row here, to page on from it; 0 loads the
	 * first page.
	 */
	public long last_dashboard_id_send = 0;
	public long last_dashboard_id_reply = 0;
	public static final int TAR_MY_SEND = 1;
	public static final int TAR_MY_REPLY = 2;
	/**
	 * Starts at 0, which matches neither tab, so the first real tab selection always goes through;
	 * selecting the tab that is already current returns at once.
	 */
	private int mTab = 0;
	private int duration = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// initView must run first, because initData may call onTabSelected, which looks up
			// views that exist only after setContentView.
			initView();
			initData();

	}

	private void initView() {
		setContentView(R.layout.layout_about_dovebox);
		findViewById(R.id.tabbar_mysends_dove).setOnClickListener(this);
		findViewById(R.id.tabbar_myreplies_dove).setOnClickListener(this);
		findViewById(R.id.back_about_dove).setOnClickListener(this);
	}

	private void initData() {
		if(getIntent()!=null){
			Bundle bundle = getIntent().getExtras();
			if(bundle!=null){
				// If "myinfo" is absent, getInt gives 0, which equals the initial mTab, so no
				// fragment is added until the user taps a tab.
				onTabSelected(bundle.getInt("myinfo"));
			}
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// No handler is supplied here; the reply fragment requests its list with its own handler.
		return null;
	}

	/**
	 * 选中某个tab
	 * @param tab
	 */
	private void onTabSelected(int tab) {
		if (mTab == tab)return;
		switch (tab) {
		case TAR_MY_SEND:
			mTab = TAR_MY_SEND;
			((TextView) findViewById(R.id.user_about_dove)).setText(R.string.title_myspace_mysends);
			findViewById(R.id.redback_tab_left_dove).setVisibility(View.GONE);
			findViewById(R.id.redback_tab_right_dove).setVisibility(View.VISIBLE);
			findViewById(R.id.pressdown_tab_left).setVisibility(View.GONE);
			findViewById(R.id.pressdown_tab_right).setVisibility(View.VISIBLE);
			findViewById(R.id.selected_tab_left).setVisibility(View.GONE);
			findViewById(R.id.selected_tab_right).setVisibility(View.VISIBLE);
			// The tag lookup makes each fragment get added only once; later switches just show or
			// hide it, so its loaded list and paging state survive tab changes.
			if(getSupportFragmentManager().findFragmentByTag("aboutsendfragment")==null){
				onSwitchSelected(new AboutSendFragment(),"aboutsendfragment");
			}else{
				onDisplayFragment("aboutsendfragment","aboutreplayfragment");
			}
			break;
		case TAR_MY_REPLY:
			mTab = TAR_MY_REPLY;
			((TextView) findViewById(R.id.user_about_dove)).setText(R.string.title_myspace_myreplies);
			findViewById(R.id.redback_tab_left_dove).setVisibility(View.VISIBLE);
			findViewById(R.id.redback_tab_right_dove).setVisibility(View.GONE);
			findViewById(R.id.pressdown_tab_right).setVisibility(View.GONE);
			findViewById(R.id.pressdown_tab_left).setVisibility(View.VISIBLE);
			findViewById(R.id.selected_tab_left).setVisibility(View.VISIBLE);
			findViewById(R.id.selected_tab_right).setVisibility(View.GONE);
			if(getSupportFragmentManager().findFragmentByTag("aboutreplayfragment")==null){
				onSwitchSelected(new AboutReplayFragment(),"aboutreplayfragment");
			}else{
				onDisplayFragment("aboutreplayfragment","aboutsendfragment");
			}
			break;
		default:
			break;
		}
	}

	private void onSwitchSelected(Fragment fragment, String strTag) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Adding under a tag into about_father is what lets onTabSelected find this fragment
		// again; commitAllowingStateLoss lets the commit go ahead even after the activity state
		// has been saved.
		fragmentTransaction.add(R.id.about_father, fragment, strTag);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Called only once the fragment tagged enable already exists; both changes go into one
	 * transaction, so the swap is applied together.
	 */
	private void onDisplayFragment(String enable, String hide) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment enableFragment = getSupportFragmentManager().findFragmentByTag(enable);
		Fragment hideFragment = getSupportFragmentManager().findFragmentByTag(hide);
		fragmentTransaction.show(enableFragment);
		fragmentTransaction.hide(hideFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_about_dove:
			 finish();
			 break;
		case R.id.tabbar_mysends_dove:
			onTabSelected(TAR_MY_SEND);
			break;
		case R.id.tabbar_myreplies_dove:
			onTabSelected(TAR_MY_REPLY);
			break;
		default:
			break;
		}
	}

}
