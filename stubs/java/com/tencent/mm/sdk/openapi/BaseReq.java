/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which talks to the WeChat app, a host program: see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	/** 2 send a message to WeChat, 4 show a message from WeChat. */
	public abstract int getType();
}
