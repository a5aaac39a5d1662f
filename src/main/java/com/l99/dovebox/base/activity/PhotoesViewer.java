/*
 * The intent's url list is copied into mUrls, which the pager adapter reads page by page. A
 * deletion removes the current index, sets the new list as the result at once and rebuilds the
 * pages.
 */
package com.l99.dovebox.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.l99.android.activities.R;
import com.l99.support.Start;
import com.l99.utils.BitmapWorkerTask;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;

/**
 * Shows photos full screen from the one at index on, a swipe to the next: web addresses (type 1) or files of this
 * device (any other type). Opened as deletable, it has a delete button that drops the photo shown; the photos left
 * go back as the result (extra "urls") of request REQUEST_PHOTOES, and the viewer closes when none is left.
 */
public class PhotoesViewer extends Activity implements View.OnClickListener {
	public static final int REQUEST_PHOTOES = 1010;

	private ArrayList<String> mUrls;
	private boolean mWeb;
	private ViewPager mPager;

	public static void start(Activity activity, int index, int type, ArrayList<String> urls, boolean deletable) {
		Bundle extras = new Bundle();
		extras.putInt("index", index);
		extras.putInt("type", type);
		extras.putStringArrayList("urls", urls);
		extras.putBoolean("deletable", deletable);
		// Only a deletable viewer is started with REQUEST_PHOTOES; otherwise the request code is
		// -1.
		Start.start(activity, PhotoesViewer.class, extras, deletable ? REQUEST_PHOTOES : -1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photoes_viewer);
		Intent intent = getIntent();
		// a copy: deleting must not touch the caller's list, which an unparcelled intent would share
		mUrls = new ArrayList<String>(intent.getStringArrayListExtra("urls"));
		// A missing type counts as 1, so web loading is the default.
		mWeb = intent.getIntExtra("type", 1) == 1;
		mPager = (ViewPager) findViewById(R.id.photoes_pager);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own view, because instantiateItem returns it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				WebLimitImageView photo = new WebLimitImageView(PhotoesViewer.this, null);
				String url = mUrls.get(position);
				if (mWeb) {
					photo.loadWebImage(url);
				} else {
					// Device files are decoded here on the UI thread, while web images load
					// through the view.
					photo.setImageBitmap(BitmapWorkerTask.getInstance().decode(url));
				}
				container.addView(photo);
				return photo;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// after a deletion every page is built again
				return POSITION_NONE;
			}
		});
		// Set after the adapter so the pages exist; ViewPager clamps an index past the end.
		mPager.setCurrentItem(intent.getIntExtra("index", 0));
		View delete = findViewById(R.id.photoes_delete);
		// Hidden, not only disabled, when the viewer is not deletable.
		delete.setVisibility(intent.getBooleanExtra("deletable", false) ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Removes by position (the int overload), so the page being shown is the one dropped.
		mUrls.remove(mPager.getCurrentItem());
		// Set on every deletion, so the latest list goes back however the viewer closes. Example:
		// deleting index 1 of three urls returns the other two.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("urls", mUrls));
		if (mUrls.isEmpty()) {
			finish();
		} else {
			// Because getItemPosition returns POSITION_NONE, every page is rebuilt from the
			// shortened list.
			mPager.getAdapter().notifyDataSetChanged();
		}
	}
}
