/*
 * Base for fragment-hosting activities, mirroring BaseActivity: onCreate fills mApp and asks the
 * subclass for mApiResultHandler before any subclass code runs.
 */
package com.l99.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.l99.client.ApiResponseHandler;

public abstract class BaseFragmentActivity<A extends BaseApplication, R> extends FragmentActivity {
	protected A mApp;
	protected ApiResponseHandler<R> mApiResultHandler;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (A) getApplication();
		mApiResultHandler = getApiResultHandler();
	}

	protected abstract ApiResponseHandler<R> getApiResultHandler();

	public static String getString(Context context, int resId, Object... args) {
		// Shares BaseFragment's rule: the text is formatted only when args are given.
		return BaseFragment.getString(context, resId, args);
	}
}
