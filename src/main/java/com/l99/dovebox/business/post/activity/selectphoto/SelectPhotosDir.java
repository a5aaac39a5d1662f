/*
 * Lists the directories that hold local photos and passes the running selection back and forth
 * with PhotosDetail. QueryPhotoThread loads the directory entries off the main thread and posts
 * message 0, after which mHandler hides the progress bar and fills the adapter. Tapping a
 * directory opens PhotosDetail with request code 8 and the current paths; its result replaces
 * mSelectPhotos and the title count. Every exit goes through finish, which returns the selection
 * with result code 8.
 */
package com.l99.dovebox.business.post.activity.selectphoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.business.post.adapter.LocalPhotoAdapter;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.db.ContentResolverHelper;
import com.l99.support.Start;

import java.util.ArrayList;

public class SelectPhotosDir extends BaseFragmentActivity<DoveboxApp, Response>implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ListView mListView;
	private ArrayList<LocalPhoto> mPhotoList;
	private ArrayList<String> mSelectPhotos;
	private LocalPhotoAdapter mAdapter;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				findViewById(R.id.select_photo_progressbar).setVisibility(View.GONE);
				mAdapter.updateData(mPhotoList);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_photos_dir);
		mSelectPhotos = getIntent().getExtras().getStringArrayList("LocalPhoto");
		initView();
		new QueryPhotoThread().start();

	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}

	private void initView() {

		findViewById(R.id.select_photo_cancel_tv).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.select_photo_list_lv);
		if (mAdapter == null) {
			mAdapter = new LocalPhotoAdapter(this);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		selectPhotosChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle data = new Bundle();
		// Each entry's dir is passed as the directory name that PhotosDetail loads photos for,
		// together with the current selection.
		data.putString("bucket_display_name", mPhotoList.get(position).dir);
		data.putStringArrayList("LocalPhoto", mSelectPhotos);
		Start.start(this, PhotosDetail.class, data, 8);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_photo_cancel_tv:
			finish();
			break;
		}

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
		((TextView) findViewById(R.id.select_photo_title_tv)).setText(sb.toString());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 8:
			// The returned list replaces the local one, so data must carry extras, as both
			// PhotosDetail exits supply; a Finish flag, set only by PhotosDetail's confirm, closes
			// this screen too and passes the selection straight up.
			mSelectPhotos = data.getExtras().getStringArrayList("LocalPhoto");
			selectPhotosChanged();
			if (data.getBooleanExtra("Finish", false)) {
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back skips the default handling and calls finish, so it returns the same result as
		// cancel.
		finish();
	}

	@Override
	public void finish() {
		// Overriding finish makes cancel, back and the Finish path all set result 8 with the
		// current selection, which is null if none was passed in and none came back.
		Intent outIntent = new Intent();
		Bundle data = new Bundle();
		data.putStringArrayList("LocalPhoto", mSelectPhotos);
		outIntent.putExtras(data);
		setResult(8, outIntent);
		super.finish();
	}

	class QueryPhotoThread extends Thread {

		@Override
		public void run() {
			mPhotoList = ContentResolverHelper.queryLocalImageDir(SelectPhotosDir.this);
			mHandler.sendEmptyMessage(0);
		}
	}

}
