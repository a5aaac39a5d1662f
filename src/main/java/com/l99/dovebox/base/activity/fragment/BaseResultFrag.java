/*
 * Main calls onCreateMenu from onCreateOptionsMenu, and onMenuSelected for every item except home.
 */
package com.l99.dovebox.base.activity.fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.l99.base.BaseFragment;
import com.l99.dovebox.DoveboxApp;

/**
 * A screen shown as Main's content: it fills the action bar's menu and handles its items, which
 * Main hands on to it.
 */
public abstract class BaseResultFrag<R> extends BaseFragment<SherlockFragmentActivity, DoveboxApp, R> {
	public abstract void onCreateMenu(Menu menu, SherlockFragmentActivity activity);

	/**
	 * From Main the feature id is always Window.FEATURE_OPTIONS_PANEL.
	 */
	public abstract void onMenuSelected(int featureId, MenuItem item);
}
