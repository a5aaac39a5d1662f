/*
 * Binds each LocalPhoto to an item_photo_dir row, showing its path as a thumbnail and its dir as
 * the name. showThumb is shared with the photo grid and ThumbAdapter, and decodes in two passes on
 * the AsyncTask thread pool.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.common.data.dao.LocalPhoto;

/** Photo folders of the device: a photo of the folder and its name. */
public class LocalPhotoAdapter extends ArrayAdapter<LocalPhoto> {
	private static final int THUMB_SIZE = 200;

	public LocalPhotoAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(Context context, LocalPhoto data, ViewGroup parent, int type) {
		return LayoutInflater.from(context).inflate(R.layout.item_photo_dir, parent, false);
	}

	@Override
	public void bindView(View view, int position, LocalPhoto data) {
		showThumb((ImageView) view.findViewById(R.id.photo_dir_img), data.path);
		((TextView) view.findViewById(R.id.photo_dir_name)).setText(data.dir);
	}

	/**
	 * Shows the image file scaled down to about THUMB_SIZE pixels, decoded off the UI thread. The
	 * path is kept in the view's tag, so a recycled view shows only the last image asked for it.
	 */
	static void showThumb(final ImageView view, final String path) {
		view.setTag(path);
		// Cleared first, so a recycled view does not show the previous photo while the new one
		// decodes.
		view.setImageDrawable(null);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the image size, without allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				// The sample size is the longer side divided by THUMB_SIZE, with a minimum of 1. A
				// 4000 by 3000 photo gives 20 and decodes to about 200 by 150, while a 300-pixel
				// image gives 1 and decodes at full size.
				opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / THUMB_SIZE);
				opts.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, opts);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A view rebound to another path in the meantime has a different tag, so a late
				// result for the old path is dropped.
				if (path.equals(view.getTag()))
					view.setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
