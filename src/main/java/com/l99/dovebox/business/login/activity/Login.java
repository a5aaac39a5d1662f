/*
 * The login screen: it collects a username and password, sends them as API request 2 through
 * DoveboxClient, and handles the reply in the handler from getApiResultHandler. A successful reply
 * goes to loginSuccess, which saves the user, may start profile completion, starts the IM service,
 * requests the friend list, sets the result and finishes. Third-party login goes to LoginPartner
 * under request code 2, and registration goes to RegisterFatherActivity under request code 3;
 * onActivityResult handles both. The static changType flag is shared by every instance: when it is
 * true, leaving by close or by success starts Main, and the flag is then cleared. onSizeChanged
 * moves the header and crops the background when the visible height falls below mCriticalY, which
 * is measured after the first layout in onCreate.
 */
package com.l99.dovebox.business.login.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.activities.R;
import com.l99.base.BaseActivity;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.base.interfaces.OnSizeChangedListener;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.friends.FriendUtils;
import com.l99.dovebox.business.login.layout.LoginCustomLayout;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.util.GMUtils;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.ConnectivitySupport;
import com.l99.support.Start;
import com.l99.support.SystemSupport;
import com.l99.widget.EditTextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener interfaces route login-button and editor actions, touches that hide the keyboard,
 * and size changes from LoginCustomLayout back into this activity.
 */
public class Login extends BaseActivity<DoveboxApp, Response> implements
		TextView.OnEditorActionListener, View.OnClickListener,
		IUnnetListener, View.OnTouchListener, OnSizeChangedListener {
	
	/**
	 * Dialog ids handled by onCreateDialog.
	 */
	public static final int GET_PASSWORD = 10009; // 找回密码
	public static final int DIALOG_NAMEPASS_NULL = 10010;

	/**
	 * Opened through ACTION_VIEW by both the forgot-password confirm dialog in onClick and the
	 * GET_PASSWORD dialog.
	 */
	public static final String FIND_PASSWORD_URL = "http://www.findpassword.example/profile/findpassword";

	private RelativeLayout mBottomBox ;
	
	private LinearLayout mLoginBox;
	
	private EditTextWrapper mUserName;
	private EditTextWrapper mPassword;
	private TextView guide_register;
	/**
	 * When set, a successful login returns RESULT_OK with no extras; otherwise mTab is sent back.
	 */
	private Dashboard mDashboard;
	/**
	 * Stays -1 when the extras carry no tab, and that -1 is still sent back as account_tab.
	 */
	private int mTab = -1;// 用户成功登陆回到哪个Tab
	private String mMsg;
	
	private ImageView login_top;
	/**
	 * The bottom edge of the login button in visible-frame coordinates plus 5 px; a visible height
	 * below this means the button is covered.
	 */
	private int mCriticalY;//判断虚拟键盘出现的临界值
	/**
	 * Worked out once, the first time the header moves up, and reused so every move up is undone
	 * by the same amount.
	 */
	private int mDeltY;//虚拟键盘出现后要移动的距离
	/**
	 * True while the header's top margin is reduced by mDeltY; it keeps the shift from being
	 * applied twice.
	 */
	private boolean mIsMoveUp = false;
	/**
	 * Zero means the height has not been recorded yet; it is filled from the first measured height
	 * in onSizeChanged.
	 */
	private int mLoginBoxHeight = 0;
	private int mBottomBoxHeight = 0;
	/**
	 * A cached cropped copy of the background, built on the first shrink and reused after that.
	 */
	private BitmapDrawable mBackgroundDrawable = null;
	private LoginCustomLayout loginCustomLayout;
	/**
	 * Blocks a second launch of registration from repeated taps until onResume clears it.
	 */
	private boolean mIsShowRegisterPage = false;//等待注册界面启动
	
	/**
	 * Static, so whoever opens this screen can set it before starting it.
	 */
	public static boolean changType = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// A dashboard extra takes precedence; login_tab is read only when there is no dashboard.
		if (bundle != null
				&& bundle.getSerializable("key_login_dashboard") != null) {
			mDashboard = (Dashboard)bundle.getSerializable("key_login_dashboard");
		}else if(bundle != null && bundle.getInt("login_tab", -1) != -1){
			mTab = bundle.getInt("login_tab", -1);
		}
		loginCustomLayout = new LoginCustomLayout(this);
		setContentView(loginCustomLayout);
		if (loginCustomLayout != null){
			// The layout reports its size changes to onSizeChanged.
			loginCustomLayout.setListener(this);
		}
		findViewById(R.id.layout_login_close).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.getpassword).setOnClickListener(this);
		guide_register = (TextView) findViewById(R.id.guide_register);
		guide_register.setOnClickListener(this);
		
		TextView getpassword = (TextView) findViewById(R.id.getpassword);
		getpassword.setOnClickListener(this);
		Spanned text = Html.fromHtml("<u>" + getString(R.string.title_forgot_password) + "</u>");
		getpassword.setText(text);
		getpassword.setMovementMethod(LinkMovementMethod.getInstance());
		findViewById(R.id.third_qq_image).setOnClickListener(this);
		findViewById(R.id.third_sina_image).setOnClickListener(this);
		findViewById(R.id.third_tengxun_image).setOnClickListener(this);
		findViewById(R.id.username_prev).setOnClickListener(this);
		findViewById(R.id.password_prev).setOnClickListener(this);
		// Touching the outer layout or the login box hides the soft keyboard; onTouch returns
		// false so the touch still reaches the views.
		findViewById(R.id.rela_out).setOnTouchListener(this);
		
		mLoginBox = (LinearLayout) findViewById(R.id.relatv_ly);
		mBottomBox = (RelativeLayout)findViewById(R.id.rela_ly);
		mLoginBox.setOnTouchListener(this);
		initEditText();
		
		login_top = (ImageView)findViewById(R.id.login_tip);
		// Posted so it runs after layout, when the window location and height of the login button
		// are valid.
		login_top.post(new Runnable() {
			
			@Override
			public void run() {
				int[] location = new int[2];
				Rect localRect = new Rect();
				Login.this.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(localRect);
				findViewById(R.id.login).getLocationInWindow(location);
				// Example: the button's top at y 600 in the window, height 80, visible frame top
				// 50 gives 5 + 600 + 80 − 50 = 635.
				mCriticalY = 5+location[1]+Login.this.findViewById(R.id.login).getHeight()-localRect.top;
			}
		});
		
	}

	private void initEditText() {
		mUserName = (EditTextWrapper) findViewById(R.id.username_login);
		mUserName.unwrap().setHint(R.string.text_tap_enter_username);
		// The username field shows a next key and the password field a done key; only done on the
		// password field triggers login, through onEditorAction.
		mUserName.unwrap().setImeOptions(EditorInfo.IME_ACTION_NEXT);// 下一项
		mPassword = (EditTextWrapper) findViewById(R.id.password_login);
		mPassword.unwrap().setImeOptions(EditorInfo.IME_ACTION_DONE);// 确定登录
		mPassword.unwrap().setHint(R.string.text_tap_enter_password);
		mPassword.unwrap().setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		mPassword.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_register:
			// Launches with request code 3, so onActivityResult handles the reply; mode 0 here,
			// while check uses mode 1.
			if(!mIsShowRegisterPage){
				mIsShowRegisterPage = true;
				Bundle bundle = new Bundle();
				bundle.putInt("key_registerfather", 0);
				Start.start(this, RegisterFatherActivity.class,bundle,3,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			}
			break;
		case R.id.username_prev:
			// The keyboard is shown only when the field takes focus and isKeyboardActive returns
			// true.
			if (mUserName.unwrap().requestFocus()) {
				if (SystemSupport.isKeyboardActive(getApplicationContext()))
						SystemSupport.showSoftKeyboard(getApplicationContext(),
								getCurrentFocus());
			}
			break;
		case R.id.password_prev:
			if (mPassword.unwrap().requestFocus()) {
				if (SystemSupport.isKeyboardActive(getApplicationContext()))
						SystemSupport.showSoftKeyboard(getApplicationContext(),
								getCurrentFocus());
			}
			break;
		case R.id.login:
			// Fields that hold only spaces count as empty, because they are trimmed.
			if(mUserName.getText().toString().trim().equals("") || 
					mPassword.getText().toString().trim().equals("")){
				DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert, 
						android.R.string.dialog_alert_title, android.R.string.ok, 
						getString(this, R.string.name_pass_null)).show();
			}else{
				// The keyboard is hidden before the request starts.
				SystemSupport.hideSoftKeyboard(this, mPassword.unwrap());
				onLoginIn();
			}
			break;
		case R.id.getpassword:
			DialogFactory.createCommDialog(this, getString(this, R.string.prompt), getString(this,R.string.msg_web_find_password), 
					android.R.drawable.ic_dialog_alert, new OnConfirmListener(){
						@Override
						public void confirmListener() {
							Uri uri = Uri.parse(FIND_PASSWORD_URL);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}, null).show();
			break;
		case R.id.third_qq_image:
			// logintype 1, 2 and 3 pick the partner; all three use request code 2, where only
			// RESULT_OK is acted on.
			Intent intent_qq = new Intent(this, LoginPartner.class);
			intent_qq.putExtra("com.l99.wwere.activity.thirdpartyloginactivity.logintype", 1);
			startActivityForResult(intent_qq, 2);
			break;
		case R.id.third_sina_image:
			Intent intent_sina = new Intent(this, LoginPartner.class);
			intent_sina.putExtra("com.l99.wwere.activity.thirdpartyloginactivity.logintype", 2);
			startActivityForResult(intent_sina, 2);
			break;
		case R.id.third_tengxun_image:
			Intent intent_tencent = new Intent(this, LoginPartner.class);
			intent_tencent.putExtra("com.l99.wwere.activity.thirdpartyloginactivity.logintype", 3);
			startActivityForResult(intent_tencent, 2);
			break;
		case R.id.layout_login_close:
			// Close returns to Main only if the opener set changType.
			if(changType) {
				Start.start(this, Main.class);
				changType = false;
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// Request code 2 is a third-party login through LoginPartner.
		case 2:
			switch(resultCode){
			case RESULT_OK:
				UserFull.onMyInfoChanged();
				//如果是从Main跳过来的，就跳回去，否则直接finish
				if (changType) {
					Start.start(this, Main.class);
					changType = false;
				}
				finish();
				break;
			}
			break;
		case 3:
			switch(resultCode){
			case RESULT_OK:
				// With data, registration sends back a value under register_to_login_phone that
				// fills the username field, and the screen stays open; without data, registration
				// counts as a finished login and the screen closes.
				if(data != null){
					if(mUserName!= null && data != null) mUserName.unwrap().setText(data.getStringExtra("register_to_login_phone"));
				} else {
					//如果是从Main跳过来的，就跳回去，否则直接finish
					if (changType) {
						Start.start(this, Main.class);
						changType = false;
					} else {
						UserFull.onMyInfoChanged();
						setResult(RESULT_OK);
					}
					finish();
				}
				break;
			case RESULT_CANCELED:
				// The screen closes only when data is present and returnLogin is false or missing;
				// null data or returnLogin true keeps it open.
				if(data != null && !data.getBooleanExtra("returnLogin", false)){
					finish();
				}
				break;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Stays false for other views and actions, so the framework still handles them.
		boolean bResult = false;
		// Only a view with id layout_edit_text reacts, and only to the done action set
		// on the password field in initEditText.
		switch (v.getId()) {
		case R.id.layout_edit_text:

			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				SystemSupport.hideSoftKeyboard(this, mPassword.unwrap());
				onLoginIn();
				bResult = true;
				break;
			}

			break;
		}
		return bResult;
	}
	
	/**
	 * 用户登陆
	 */
	private void onLoginIn() {
		final String username = mUserName.getText().toString().trim();
		final String password = mPassword.getText().toString().trim();
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		params.add(new ApiParam<String>("username", username));
		params.add(new ApiParam<String>("password", password));
		// The username and password go in trimmed, with encrypt_flag set to false.
		params.add(new ApiParam<Boolean>("encrypt_flag", false));
		final String message = getString(R.string.msg_now_logining);
		// Api id 2 must match case 2 in the handler's onResult, or the reply is dropped.
		DoveboxClient.requestSync(this, null, 2,
				mApiResultHandler, params, false, message);
	}

	/**
	 * 用户登陆
	 */
	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// For api 2, status -1 shows a generic error, 0 is a server-side failure given by
		// response.code, and 1 is success; other statuses and apis do nothing.
		return new ApiResponseHandler<Response>() {

            @Override
            public void onResult(int api, byte status, Response response) {

                switch (api) {
                case 2:

                    switch (status) {
                        case -1:

                            DialogFactory.createDialog(Login.this,
                                    android.R.drawable.ic_dialog_alert,
                                    android.R.string.dialog_alert_title,
                                    android.R.string.ok,
                                    getString(Login.this,R.string.exception_string)).show();

                            break;
                        case 0:
                        	// Instead of showing an error, code 11001 opens registration with the
                        	// entered username and password filled in, under request code 3.
                        	if(response.code == 11001){ // 用户名不存在时转到注册
                        		String username = mUserName.getText().toString().trim();
        						String password = mPassword.getText().toString().trim();
        						Bundle bundle = new Bundle();
                            	bundle.putInt("key_registerfather", 0);
                            	bundle.putString("username", username);
                            	bundle.putString("password", password);
                            	Start.start(Login.this, RegisterFatherActivity.class, bundle, 3,
    									com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                        	}else {
	                        	DialogFactory.createDialog(Login.this, android.R.drawable.ic_dialog_alert,
	                        			android.R.string.dialog_alert_title, android.R.string.ok, 
	                        			response.msg).show();
                        	}
                            break;
                        case 1:
                            // A success with no response or no data is ignored silently.
                            if (response != null && response.data != null) {
                            	loginSuccess(response);
                            }
                            break;
                    }

                    break;
		       }
		  }
		};
	}
	
	private void loginSuccess(Response response){
		if(response.data != null){
			// The user is stored as JSON under com.l99.dovebox.user and committed before
			// onMyInfoChanged is called.
			String user = new Gson().toJson(response.data.user);
			ConfigWrapper.put("com.l99.dovebox.user", user);
			ConfigWrapper.commit();
			
			UserFull.onMyInfoChanged();
			//判断是否需要注册补填
			if(check()){
				if (changType) {
					Start.start(this, Main.class);
					changType = false;
				}
				//开启核心进程信息
				if(DoveboxApp.getInstance().getUserFull() != null && 
						ConnectivitySupport.getConnectivityState(this) != ConnectivitySupport.NetState.NET_NOT_CONNECT){
					startService(new Intent(this, IMConnectionService.class));
					IMConnectionService.onLine = true;
				}
				//登陆时请求好友列表
				if(DoveboxApp.getInstance().getUserFull() != null){
					FriendUtils.getFriendList(this, DoveboxApp.getInstance().getUserFull().account_id);
				}
					
				// The caller gets account_tab only on the path without a dashboard.
				if(mDashboard != null){
					setResult(RESULT_OK);
				}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("account_tab", mTab);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
				}
				GMUtils.onFirst(this);
				finish();
			}
		}
	}
	
	/**
	 * This path is separate from the DialogFactory dialogs shown in onClick; it returns null for
	 * unknown ids.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_NAMEPASS_NULL:
			mMsg = getString(Login.this,R.string.name_pass_null);
			return com.l99.dovebox.common.contant.DialogFactory.createDialog(this, 
					id, 
					mMsg, 
					false);
		case GET_PASSWORD:
			AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
            builder.setTitle(R.string.prompt);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setMessage(R.string.msg_web_find_password);
            builder.setPositiveButton(R.string.btn_alert_ok, new DialogInterface.OnClickListener()  {

                @Override
                public void onClick(DialogInterface dialog, int which)  {
                	Uri uri = Uri.parse(FIND_PASSWORD_URL);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
                }
            });

            builder.setNegativeButton(R.string.btn_ActionSheet_cancel, new DialogInterface.OnClickListener()   {
                @Override
                public void onClick(DialogInterface dialog, int which)   {
                    dialog.dismiss();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
		case 10008:
			mMsg = getString(Login.this,R.string.error_client_version);
			return com.l99.dovebox.common.contant.DialogFactory.createDialog(this, id, mMsg, false);
		case 10007:
			mMsg = getString(Login.this,R.string.error_auth_fail);
			return com.l99.dovebox.common.contant.DialogFactory.createDialog(this, id, mMsg, false);
		case 11001:
			mMsg = getString(Login.this,R.string.error_login_fail);
			return com.l99.dovebox.common.contant.DialogFactory.createDialog(this, id, mMsg, false);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Created dialogs are kept and reused, so the message for these ids is set again before
		// each showing.
		case 10008:
			AlertDialog ad = (AlertDialog) dialog;
			ad.setMessage(getString(Login.this,R.string.error_client_version));
			break;
		case 10007:
			AlertDialog ad2 = (AlertDialog) dialog;
			ad2.setMessage(getString(Login.this,R.string.error_auth_fail));
			break;
		case 11001:
			AlertDialog ad3 = (AlertDialog) dialog;
			ad3.setMessage(getString(Login.this,R.string.error_login_fail));
			break;
		}
	}
	
	@Override 
	public void finish() {  
		// Every finish path, including success and close, plays the slide-to-bottom exit.
		super.finish();  
		overridePendingTransition(0, com.l99.R.anim.slide_out_to_bottom);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning from registration allows it to be launched again.
		mIsShowRegisterPage = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//隐藏软键盘
		if(SystemSupport.isKeyboardActive(getApplicationContext()))
			SystemSupport.hideSoftKeyboard(getApplicationContext(), getCurrentFocus());
	}

	@Override
	public void onReloadUser() {
		// Clears the stored user, reopens Login and shows an error toast.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this, getString(Login.this, R.string.error_toast), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed(){
			// Backing out never sends the user to Main.
			changType = false;
		  super.onBackPressed();
	      overridePendingTransition(0, com.l99.R.anim.slide_out_to_bottom);
	}
	
	/**
	 * 判断是否补填信息
	 */
	private boolean check(){
		boolean bRes = true;
		UserFull user = mApp.getUserFull();
		// Profile completion is needed only when the user has status 2 and a mobile phone; it
		// starts registration in mode 1 under request code 3.
		if(user != null && user.status == 2 && user.mobile_phone != null){
			Bundle bundle = new Bundle();
			bundle.putInt("key_registerfather", 1);
			bundle.putBoolean("isCheckFlag", true);
			Start.start(this, RegisterFatherActivity.class, bundle, 3);
			bRes = false;
		}
		return bRes;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//隐藏软键盘
			if(SystemSupport.isKeyboardActive(getApplicationContext())){
				SystemSupport.hideSoftKeyboard(getApplicationContext(), 
						getCurrentFocus());
			}
			break;
		}
		return false;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) login_top.getLayoutParams();
		// A shrinking height means the window lost visible space. Example: with mCriticalY 635 and
		// h 500, mDeltY becomes 135 and the top margin drops by 135.
		if (oldh > h) {
			if (mCriticalY > h && !mIsMoveUp){
				// mDeltY is worked out only once, and the header moves up only once until the else
				// branch adds it back, so the header always returns to where it started.
				if(mDeltY == 0){
					mDeltY = mCriticalY - h;
				}
				mIsMoveUp = true;
				params.topMargin -= mDeltY;
			}
			
			if(mBackgroundDrawable == null){
				try {
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.background);
					// 按可见高度的比例裁剪背景图
					int newHeight = bmp.getHeight() * h / oldh;
					Bitmap newBp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), newHeight);
					// createBitmap can return the source itself, so the source is recycled only
					// when a new bitmap was made.
					if(bmp != newBp){
						bmp.recycle();
					}
					mBackgroundDrawable = new BitmapDrawable(getResources(), newBp);

				} catch (OutOfMemoryError e) {
				}
			}
			findViewById(R.id.rela_out).setBackgroundDrawable(mBackgroundDrawable);
		} else {
			// Adds back exactly the mDeltY that was subtracted and restores the full background.
			if (mIsMoveUp){
				mIsMoveUp = false;
				params.topMargin += mDeltY;
			}
			findViewById(R.id.rela_out).setBackgroundResource(R.drawable.background);
		}
		//记录布局原始高度
		if(mLoginBoxHeight == 0){
			mLoginBoxHeight = findViewById(R.id.relatv_ly).getMeasuredHeight();
		}
		if(mBottomBoxHeight == 0){
			mBottomBoxHeight = mBottomBox.getMeasuredHeight();
		}
		//每次获取高度再对布局进行初始化
		mBottomBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mBottomBoxHeight));
		findViewById(R.id.relatv_ly).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mLoginBoxHeight));
		login_top.setLayoutParams(params);
	}
	
}
