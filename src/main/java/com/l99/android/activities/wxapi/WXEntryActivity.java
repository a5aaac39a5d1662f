/*
 * Receives callbacks that WeChat delivers to the app and turns them into in-app actions. onCreate
 * and onNewIntent hand each incoming intent to the shared ShareUtil.api, which calls back onReq
 * for requests started in WeChat and onResp for results of messages this app sent. A show-message
 * request opens WelcomActivity with the dashboard id taken from the message. A response is mapped
 * to a result string resource and sent as a sticky broadcast. The activity finishes itself after
 * either callback.
 */
package com.l99.android.activities.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.l99.android.activities.R;
import com.l99.dovebox.WelcomActivity;
import com.l99.dovebox.util.ShareUtil;
import com.l99.support.Start;
import com.l99.utils.Log;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * @ClassName: WXEntryActivity
 * @Description: 微信 - 微信回调接口
 * 
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Action of the sticky broadcast sent by onResp; receivers filter on this value to get the
	 * result.
	 */
	public static String WEXINBROADCAST = "wexinbroadcast"; //微信回调广播
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("l99","WXEntryActivity ---- ");
        // The WeChat API handle is shared through ShareUtil and is created here only when nothing
        // has created it yet, so onNewIntent can reuse it.
        if(ShareUtil.api == null){
        	ShareUtil.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		}
        ShareUtil.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, since this activity may be
        // reused rather than recreated.
        setIntent(intent);
        ShareUtil.api.handleIntent(intent, this);
        Log.v("l99","onNewIntent ...........");
    }
    
    @Override
    public void onReq(BaseReq req) {
    	Log.v("l99","onReq ...........");
        // Only request type 4 is handled; any other type goes straight to finish.
        switch (req.getType()) {
        case 4: // show message from WeChat
        	ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req)req;
        	WXMediaMessage wxMsg = showReq.message;
        	WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
        	String dashboardId = obj.extInfo;
        	// extInfo is read as "key=value", and the part after the first '=' is kept, e.g.
        	// "dashboardid=123" gives "123", and a value without '=' is kept whole. A null or empty
        	// value is passed on unchanged.
        	if(dashboardId != null && !dashboardId.equals("")){
	        	//通过extinfo字段获取dashboardId 
	        	dashboardId = dashboardId.substring(dashboardId.indexOf('=') + 1);
        	}
        	Bundle dashboardInfo = new Bundle();
        	// Both WeChat entry points pass the same two extras to WelcomActivity: a "weixin"
        	// marker and the dashboard id.
        	dashboardInfo.putString("weixin", "weixin");
        	dashboardInfo.putString("dashboardId", dashboardId);
        	Start.start(this, WelcomActivity.class, dashboardInfo,R.anim.slide_in_from_left,R.anim.slide_out_to_right);
            break;
        default:
            break;
        }
        finish();
    }
    
    @Override
    public void onResp(BaseResp resp) {
        // result holds a string resource id, not the error code itself; any code other than the
        // three listed maps to errcode_unknown.
        int result = 0;
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = R.string.errcode_success;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = R.string.errcode_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.errcode_deny;
            break;
        default:
            result = R.string.errcode_unknown;
            break;
        }
        
        Intent intent = new Intent();
        intent.setAction(WEXINBROADCAST);
        intent.putExtra("weixinmessage", result);
        // A sticky broadcast stays available after it is sent, so a receiver registered later
        // still gets the latest result.
        sendStickyBroadcast(intent);
        finish();
    }
}
