/*
 * A subclass calls showDialog(2048), and the chosen item starts either the camera, which writes to
 * a new file, or the gallery picker. onActivityResult turns the returned item into a file path,
 * checks its type by name, decodes it, and hands the file and bitmap to the subclass, or shows an
 * error toast. The photo file survives recreation through the saved state.
 */
package com.l99.dovebox.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.Toast;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.support.MediaFile;
import com.l99.support.SystemSupport;
import com.l99.utils.BitmapWorkerTask;

import java.io.File;

/**
 * A screen that takes an image: showDialog(2048) offers to take a photo or to pick one from the gallery, and the
 * image reaches onAttachImage. A picked image comes back under request code 1 (a subclass may handle that itself),
 * a photo under 2049.
 */
public abstract class AttachImageActivity<T> extends BaseFragmentActivity<DoveboxApp, T> {
	private static final int PICK = 1;
	private static final int TAKE = 2049;
	/** Where the camera writes the photo being taken. */
	private File mPhoto;

	protected abstract void onAttachImage(File image, Bitmap bitmap);

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 2048) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this).setItems(R.array.attach_image_items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 of attach_image_items takes a photo; any other item picks one.
				if (which == 0) {
					// Named by the current time in milliseconds, under the app's image save path.
					mPhoto = new File(DoveboxApp.getInstance().getSaveImagePath(), System.currentTimeMillis() + ".jpg");
					// the camera app is given the file itself, which newer systems refuse unless allowed
					StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
							.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhoto)), TAKE);
				} else {
					startActivityForResult(new Intent(Intent.ACTION_PICK)
							.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), PICK);
				}
			}
		}).create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and other request codes go to the superclass untouched.
		if (resultCode != RESULT_OK || requestCode != PICK && requestCode != TAKE) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// A photo is read from the file handed to the camera; a picked image's content Uri is
		// resolved to a file path.
		String path = requestCode == TAKE ? mPhoto.getPath() : SystemSupport.getRealPathFromURI(this, data.getData());
		// A name that is not an image and a failed decode both give null and the same toast.
		Bitmap bitmap = determine(path) ? BitmapWorkerTask.getInstance().decode(path) : null;
		if (bitmap == null) {
			Toast.makeText(this, R.string.alert_error_image, Toast.LENGTH_SHORT).show();
		} else {
			onAttachImage(new File(path), bitmap);
		}
	}

	/** Whether the file is an image, by its name. */
	protected boolean determine(String path) {
		// Example: a name whose MIME type starts with image/ passes, while a null path or any
		// other type fails.
		return path != null && String.valueOf(MediaFile.getFileType(path).fileType).startsWith("image/");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept because this activity may be destroyed while the camera runs; File is Serializable.
		outState.putSerializable("attach_photo", mPhoto);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Restored so that a TAKE result arriving after recreation still knows the photo's file.
		mPhoto = (File) state.getSerializable("attach_photo");
	}
}
