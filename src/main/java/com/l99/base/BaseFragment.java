/*
 * Base for the app's fragments: on attach it keeps the host activity and application, cast to T
 * and A, and creates the subclass's response handler. getString is shared by the activity bases.
 */
package com.l99.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.l99.client.ApiResponseHandler;

/**
 * mActivity, mApp and mApiResultHandler are set when the fragment is attached.
 */
public abstract class BaseFragment<T extends FragmentActivity, A extends BaseApplication, R> extends Fragment {
	protected T mActivity;
	protected A mApp;
	protected ApiResponseHandler<R> mApiResultHandler;

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (T) activity;
		mApp = (A) activity.getApplication();
		// This runs on attach, before onCreate, so the handler exists when the fragment's first
		// request is sent.
		mApiResultHandler = getApiResultHandler();
	}

	protected abstract ApiResponseHandler<R> getApiResultHandler();

	/**
	 * The string resId, formatted with args when there are any; without args it is taken as is,
	 * so a '%' in it needs no escaping.
	 */
	public static String getString(Context context, int resId, Object... args) {
		// Example: with no args the resource text is returned as is, while with args it is
		// formatted, so a literal percent sign would then need escaping.
		return args.length == 0 ? context.getString(resId) : context.getString(resId, args);
	}
}
