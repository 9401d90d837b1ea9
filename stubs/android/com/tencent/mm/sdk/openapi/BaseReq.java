// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sharing service this build cannot reach: a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
