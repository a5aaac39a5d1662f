/*
 * Shows the photos of one directory in a grid and lets the user mark up to 12 of them, returning
 * the chosen paths to the caller with result code 8. onCreate reads the directory name and the
 * earlier selection from the intent. QueryPhotoThread then loads the photos off the main thread,
 * marks those already chosen, and posts message 0 so mHandler hides the progress bar and hands the
 * list to the adapter. Taps edit mSelectPhotos and the title count; back and cancel return the
 * list as it stands, while confirm also sets Finish so the caller can close too.
 */
package com.l99.dovebox.business.post.activity.selectphoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.business.post.adapter.PhotosDetailAdapter;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.db.ContentResolverHelper;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.util.Utility;

import java.util.ArrayList;

public class PhotosDetail extends BaseFragmentActivity<DoveboxApp, Response>implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private String mDirName;
	private ArrayList<LocalPhoto> mPhotoList;
	private ArrayList<String> mSelectPhotos;
	private PhotosDetailAdapter mAdapter;

	/**
	 * Created on the thread that builds the activity, so its messages are handled on the main
	 * thread, where views may be touched.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				findViewById(R.id.photo_detail_progressbar).setVisibility(View.GONE);
				mAdapter.updateData(mPhotoList);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photos_detail);
		mDirName = getIntent().getExtras().getString("bucket_display_name");
		mSelectPhotos = getIntent().getExtras().getStringArrayList("LocalPhoto");
		// Without a directory name the screen stays empty: no views are wired and nothing is
		// queried.
		if (mDirName == null || mDirName.length() == 0) {
			return;
		}
		initView();
		loadData();

	}

	private void loadData() {
		new QueryPhotoThread().start();
	}

	private void initView() {

		findViewById(R.id.photo_detail_cancel_tv).setOnClickListener(this);
		findViewById(R.id.photo_detail_confirm_tv).setOnClickListener(this);
		if (mAdapter == null) {
			mAdapter = new PhotosDetailAdapter(this);
		}
		((GridView) findViewById(R.id.photo_detail_grid_gv)).setAdapter(mAdapter);
		((GridView) findViewById(R.id.photo_detail_grid_gv)).setOnItemClickListener(this);

		selectPhotosChanged();
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}

	private void selectPhotosChanged() {

		StringBuffer sb = new StringBuffer();
		if (mSelectPhotos != null && mSelectPhotos.size() > 0) {
			sb.append(getString(R.string.already_select_start));
			sb.append(String.valueOf(mSelectPhotos.size()));
			sb.append(getString(R.string.already_select_end));
		} else {
			sb.append(getString(R.string.title_photo_from_source2));
		}
		((TextView) findViewById(R.id.photo_detail_title_tv)).setText(sb.toString());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.photo_detail_cancel_tv:
			onBackPressed();
			break;
		case R.id.photo_detail_confirm_tv:
			Intent outIntent = new Intent();
			Bundle data = new Bundle();
			data.putStringArrayList("LocalPhoto", mSelectPhotos);
			outIntent.putExtras(data);
			outIntent.putExtra("Finish", true);
			// Confirm adds Finish=true alongside the selection; SelectPhotosDir's onActivityResult
			// reads that flag to close as well.
			setResult(8, outIntent);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Taps that come before the query has finished, or on an empty directory, are ignored.
		if (mPhotoList == null || mPhotoList.isEmpty())
			return;

		// 判断图片是否读取成功
		if (!Utility.checkImage(this, mPhotoList.get(position).path))
			return;

		if (mPhotoList.get(position).isSelected) {
			mPhotoList.get(position).isSelected = false;
			// The check mark is toggled straight on the tapped cell, so the grid need not be
			// redrawn.
			v.findViewById(R.id.photo_detail_select_icon).setVisibility(View.GONE);
			mSelectPhotos.remove(mPhotoList.get(position).path);

		} else {
			// The cap is 12: with 12 paths selected, tapping a thirteenth photo only shows the
			// photo_max dialog and changes nothing.
			if (mSelectPhotos != null && mSelectPhotos.size() >= 12) {
				DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert, R.string.prompt,
						android.R.string.cancel, R.string.photo_max).show();
				return;
			}
			mPhotoList.get(position).isSelected = true;
			v.findViewById(R.id.photo_detail_select_icon).setVisibility(View.VISIBLE);
			if (mSelectPhotos == null) {
				mSelectPhotos = new ArrayList<String>();
			}
			mSelectPhotos.add(mPhotoList.get(position).path);
		}
		selectPhotosChanged();
	}

	@Override
	public void onBackPressed() {
		Intent outIntent = new Intent();
		Bundle data = new Bundle();
		data.putStringArrayList("LocalPhoto", mSelectPhotos);
		outIntent.putExtras(data);
		setResult(8, outIntent);
		super.onBackPressed();
	}

	class QueryPhotoThread extends Thread {

		@Override
		public void run() {
			mPhotoList = ContentResolverHelper.queryLocalImage(PhotosDetail.this, mDirName);
			// Matching is by exact path string, checking every loaded photo against every selected
			// path, so 200 photos and 12 selections make 2400 comparisons.
			if (mPhotoList != null && mPhotoList.size() > 0 && mSelectPhotos != null && mSelectPhotos.size() > 0) {
				int countP = mPhotoList.size();
				int countS = mSelectPhotos.size();
				for (int i = 0; i < countP; i++) {
					for (int j = 0; j < countS; j++) {
						if (mSelectPhotos.get(j).equals(mPhotoList.get(i).path)) {
							mPhotoList.get(i).isSelected = true;
						}
					}
				}
			}
			// The message is sent whether or not any photos were found, so the progress bar is
			// hidden either way.
			mHandler.sendEmptyMessage(0);
		}
	}

}
