// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sharing service this build cannot reach: nothing leaves the device; a
// sent request is kept in lastReq (for tests) and reported as sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static BaseReq lastReq;

	/**
	 * appId and checkSignature go unused here, while WeChat's factory uses both for its checks.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}
}
