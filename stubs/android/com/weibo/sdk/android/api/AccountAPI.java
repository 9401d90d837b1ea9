// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service this build cannot reach: ends the session locally.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI {
	public AccountAPI(Oauth2AccessToken token) {
	}

	public void endSession(RequestListener listener) {
		if (listener != null) {
			listener.onComplete("{\"result\":true}");
		}
	}
}
