// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sharing service this build cannot reach: a share of a message to a chat or to moments.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
	}
}
