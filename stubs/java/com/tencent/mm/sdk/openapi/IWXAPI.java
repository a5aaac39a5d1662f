/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which talks to the WeChat app, a host program: see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	/** Calls the handler with the request or answer the intent carries; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
