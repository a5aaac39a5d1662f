/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which talks to the WeChat app, a host program: see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
