/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which talks to the WeChat app, a host program: see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
