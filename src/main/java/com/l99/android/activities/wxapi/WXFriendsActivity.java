/*
 * Opens WelcomActivity when the app is started from a WeChat link, passing the link's dashboardid
 * query parameter with a "weixin" marker, then finishes itself.
 */
package com.l99.android.activities.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.l99.android.activities.R;
import com.l99.dovebox.WelcomActivity;
import com.l99.support.Start;

/**
 * @ClassName: WXFriendsActivity
 * @Description: 进入微信好友或朋友圈
 * 
 */
public class WXFriendsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//微信好友或朋友圈发出的消息处理
		Intent intent = getIntent();
		Uri uri = intent.getData();
		friendsIntent(uri);
	}
	

	/**
	* @Title: friendsIntent 
	* @Description: 微信好友或朋友圈发出的消息处理
	* @param uri 
	*/
	private void friendsIntent(Uri uri) {
		// With no data URI nothing is started and finish is not called.
		if(uri != null){
			// getQueryParameter gives null when the link has no dashboardid, and that null is
			// passed on in the bundle.
			String dashboardId = uri.getQueryParameter("dashboardid");
			Bundle dashboardInfo = new Bundle();
			dashboardInfo.putString("weixin", "weixin");
			dashboardInfo.putString("dashboardId", dashboardId);
			Start.start(this, WelcomActivity.class, dashboardInfo,R.anim.slide_in_from_left,R.anim.slide_out_to_right);
			finish();
		}
	}

}
