/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which talks to the WeChat app, a host program: see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Makes the IWXAPI. No WeChat answers here: sendReq keeps the request in lastReq, and
 * getWXAppSupportAPI answers supportApi (0: WeChat not installed) unless a test sets it. An intent
 * that WeChat would send is written with the EXTRA_ keys: a command of 4 with EXTRA_EXT_INFO is a
 * ShowMessageFromWX.Req; an EXTRA_ERR_CODE is the answer (BaseResp) to a request.
 */
public class WXAPIFactory {
	public static final String EXTRA_COMMAND = "_wxapi_command_type";
	public static final String EXTRA_EXT_INFO = "_wxapi_ext_info";
	public static final String EXTRA_ERR_CODE = "_wxapi_err_code";
	public static BaseReq lastReq;
	public static int supportApi;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	/**
	 * Ignores context, appId and checkSignature, which the SDK binds the API to; registerApp
	 * always answers true, and sendReq only records the request where the SDK opens WeChat.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return supportApi;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return supportApi > 0;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent.getExtras();
				if (extras == null)
					return false;
				if (extras.getInt(EXTRA_COMMAND) == 4) {
					WXAppExtendObject ext = new WXAppExtendObject();
					ext.extInfo = extras.getString(EXTRA_EXT_INFO);
					ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
					req.message = new WXMediaMessage(ext);
					handler.onReq(req);
				} else if (extras.containsKey(EXTRA_ERR_CODE)) {
					BaseResp resp = new BaseResp();
					resp.errCode = extras.getInt(EXTRA_ERR_CODE);
					handler.onResp(resp);
				} else {
					return false;
				}
				return true;
			}
		};
	}
}
