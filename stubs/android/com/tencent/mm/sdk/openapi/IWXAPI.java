// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sharing service this build cannot reach: the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
