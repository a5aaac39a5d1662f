/*
 * Builds the settings list and routes every item's click to the host Setting activity. It also
 * shows the signed-in user's avatar and name from the stored user. The cache row shows the total
 * size of the app's cache directory, measured on each showCacheSize call, which the host can call
 * again to refresh it.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.widget.WebLimitImageView;

import java.io.File;

/** The settings list: avatar, name, password, the cache and its size, updates. Setting handles the clicks. */
public class SettingMain extends BaseFragment<Setting, DoveboxApp, Response> {
	private TextView mCacheSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_setting_main, container, false);
		for (int id : new int[] { R.id.avatar, R.id.item_avater, R.id.item_name, R.id.item_password, R.id.clear_cache,
				R.id.update_new }) {
			view.findViewById(id).setOnClickListener(mActivity);
		}
		UserFull me = mApp.getUserFull();
		WebLimitImageView avatar = (WebLimitImageView) view.findViewById(R.id.avatar);
		// The default avatar shows until the web image loads, and stays if the load fails.
		avatar.setImageResource(R.drawable.default_avatar);
		avatar.loadWebImage(DoveboxAvatar.avatar50(me.photo_path));
		((TextView) view.findViewById(R.id.setting_name)).setText(me.name);
		mCacheSize = (TextView) view.findViewById(R.id.cache_size);
		showCacheSize();
		return view;
	}

	/**
	 * Walks the whole cache tree on every call, on the calling thread.
	 */
	public void showCacheSize() {
		mCacheSize.setText(Formatter.formatFileSize(mActivity, size(mActivity.getCacheDir())));
	}

	/**
	 * A directory counts as the sum of its contents and a plain file as its length. For example, a
	 * cache holding a 1000-byte file and a folder with a 500-byte file gives 1500, and an empty
	 * directory gives 0.
	 */
	private static long size(File file) {
		long size = file.length();
		File[] files = file.listFiles();
		if (files != null) {
			// The directory's own length is dropped, since it is not part of its contents.
			size = 0;
			for (File f : files) {
				size += size(f);
			}
		}
		return size;
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}
}
