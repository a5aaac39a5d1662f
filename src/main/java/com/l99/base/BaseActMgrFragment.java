/*
 * Creates a LocalActivityManager when the fragment is created and forwards each later fragment
 * lifecycle step to it in the same order. The embedded activities' states are nested in the
 * fragment's own saved bundle and handed back on recreation.
 */
package com.l99.base;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A fragment that hosts embedded activities (e.g. the content of a TabHost) and passes its own
 * lifecycle on to them.
 */
public abstract class BaseActMgrFragment<T extends FragmentActivity, A extends BaseApplication, R> extends BaseFragment<T, A, R> {
	/**
	 * The saved-state key under which the manager's bundle is stored; onCreate reads it back.
	 */
	private static final String KEY_STATES = "android:states";
	private LocalActivityManager mLocalActivityManager;

	public LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With true, the manager keeps only one embedded activity resumed at a time.
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		// The saved states exist only on recreation; a first creation passes null.
		mLocalActivityManager.dispatchCreate(savedInstanceState == null ? null : savedInstanceState.getBundle(KEY_STATES));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_STATES, mLocalActivityManager.saveInstanceState());
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and destroy tell the embedded activities whether the host activity is finishing.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
