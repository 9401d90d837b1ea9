// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sharing service this build cannot reach: receives requests and answers from WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
