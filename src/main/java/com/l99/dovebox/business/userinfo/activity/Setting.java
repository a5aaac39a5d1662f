/*
 * Settings screen that shows SettingMain first and swaps in the user-name and password fragments,
 * each pushed onto the back stack, so Back either pops a fragment or closes the screen. The avatar
 * path works in steps: onAttachImage shrinks the picked image, onSetImage uploads it as api 9, and
 * the result handler shows the bitmap and writes the new photo path into the stored user JSON. It
 * then broadcasts "update_photo" and finishes. Clearing the cache runs on a worker thread and
 * reports back to the main thread through a Handler, and the update check runs on its own
 * HandlerThread.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.AttachImageActivity;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.userinfo.activity.fragment.SettingMain;
import com.l99.dovebox.business.userinfo.activity.fragment.SettingPassword;
import com.l99.dovebox.business.userinfo.activity.fragment.SettingUserName;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.util.UpdateManager;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.LocalCache;
import com.l99.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Setting extends AttachImageActivity implements View.OnClickListener, IUnnetListener {
	/**
	 * Base for dialog ids, so PASSWORD_NOT_NULL is 10000 + 1110 = 11110 and PASSWORD_NOT_SAME is
	 * 11111.
	 */
	public static final int DIALOG_MAXID_SETTING = 10000;
	public static final int PASSWORD_NOT_NULL = DIALOG_MAXID_SETTING + 1110;
	public static final int PASSWORD_NOT_SAME = DIALOG_MAXID_SETTING + 1111;
	
	/**
	 * Overwritten by each addFragmentToStack call and only used within that call.
	 */
	private FragmentTransaction ft;
	/**
	 * Set in onAttachImage and kept until the api 9 result arrives, when it becomes the avatar
	 * image.
	 */
	private Bitmap mBitmap;
	
	private String mFile;
	private ProgressDialog mProgressDialog;
	private SettingMain mSettingMainFra;
	private InputMethodManager mInputMethodManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_back);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(R.string.title_timelineright_setting);
		((TextView)findViewById(R.id.title)).setTextSize(20);
		
		// Kept in a field so the clear-cache handler can refresh its cache size. As the first
		// back-stack entry, it is what onBackPressed checks for with a count of 1.
		mSettingMainFra = new SettingMain();
		addFragmentToStack(mSettingMainFra,"settingmain");
	}
	
	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int api, byte statusCode, Response data) {
				// Only api 9 (the avatar upload started in onSetImage) is handled, and statusCode
				// is not checked before reading data.data.avatar.
				switch (api) {
					// avatar upload finished
					case 9:{
						ImageView imageView = (ImageView) findViewById(R.id.avatar);
						imageView.setImageBitmap(mBitmap);
						((DoveboxApp)mApp).getUserFull().photo_path = data.data.avatar.avatars_path;
						// The whole UserFull is stored back under the same key that onReloadUser
						// removes, so the new photo_path is kept the next time the stored user is
						// read.
						String str = new Gson().toJson(((DoveboxApp)mApp).getUserFull());
						ConfigWrapper.put("com.l99.dovebox.user", str);
						ConfigWrapper.commit();
						Intent intent = new Intent();
						intent.setAction("update_photo");
						sendBroadcast(intent);
						UserFull.onMyInfoChanged();
						// A successful upload closes the whole settings screen, not just the
						// current fragment.
						finish();
						break;
					}
	
				}
			}
			
		};
	}
	
	/**
	 * Hides the keyboard using the decor view's window token, so it works whichever fragment field
	 * has focus.
	 */
	private void cancleSoft(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
			
		case R.id.avatar:
		case R.id.item_avater:
			showDialog(2048);
			break;
			
			case R.id.clear_cache:
				// This Handler is created on the UI thread inside onClick, so handleMessage runs
				// there and may cancel the dialog and update the fragment's views.
				clearCache(new Handler(){
					public void handleMessage(Message msg) {
						if(msg.what == 1) {
							mProgressDialog.cancel();
							mSettingMainFra.showCacheSize();
						}
					};
				});
				break;
				
			case R.id.update_new:
				// The update check runs on a one-off looper thread, and quit() after the single
				// message lets that thread end.
				HandlerThread thread = new HandlerThread("updateSettingThread");
				thread.start();
				new Handler(thread.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
						new UpdateManager(Setting.this, true).checkUpdate();
						getLooper().quit();
					}
				}.sendEmptyMessage(0);
				break;
				
			case R.id.item_name:
				addFragmentToStack(new SettingUserName(), "settingusername");
				break;
				
			case R.id.item_password:
				addFragmentToStack(new SettingPassword(), "settingpassword");
				break;
		}
	}
	
	private void clearCache(final Handler handler) {
		// The dialog is shown before the worker starts; the worker sends message 1 when
		// LocalCache.clear returns, which cancels it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.clear_message));
		mProgressDialog.show();
		new Thread() {
			public void run() {
				super.run();
				LocalCache.clear(Setting.this);
				handler.sendEmptyMessage(1);
			};
		}.start();
	}
	
	/**
	 * Each call replaces whatever is in content_root and adds one unnamed back-stack entry, so
	 * Back reverses exactly one call.
	 */
	public void addFragmentToStack(Fragment fragment, String tag) {
		ft = this.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_root, fragment, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	private void onSetImage(String file) {
		// No extra parameters are sent; the upload uses api id 9 so its result reaches case 9 of
		// the handler.
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(4);
		String message = getString(R.string.msg_uploading);
		DoveboxClient.uploadSync(this,
				9, 
				mApiResultHandler,
				params,
				"file", 
				file,
				true,
				message);
	}
	
	@Override
	public void finish(){
		super.finish();
		// The exit animation is set after super.finish() so it applies to this activity's closing
		// transition.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}
	
	@Override
	protected void onAttachImage(File file, Bitmap bitmap) {
		// If shrinking returns null or an empty path, the original file is uploaded instead.
		mFile = Utils.createSmallImage(file.getAbsolutePath(), 
				DoveboxApp.getInstance().getSaveImagePath());
		if(mFile == null || mFile.length() == 0) {
			mFile = file.getAbsolutePath();
		}
		mBitmap = bitmap;
		onSetImage(mFile);
	}
	
	@Override
	public void onReloadUser() {
		// Removes the stored user JSON, sends the user to Login, and shows an error toast.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom , com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this, getString(R.string.error_toast), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {
		// A count of 1 means only SettingMain is on the stack; popping it would undo the first
		// replace and leave content_root empty, so the activity finishes instead.
		if(getSupportFragmentManager().getBackStackEntryCount() == 1){
			finish();
		}else{
			// The keyboard is hidden before popping so it does not stay open over the previous
			// fragment after leaving the name or password page.
			cancleSoft();
			
			super.onBackPressed();
		}
		
	}

}
