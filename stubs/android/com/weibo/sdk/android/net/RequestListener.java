// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service this build cannot reach: receives the answer of an API call.
package com.weibo.sdk.android.net;

import java.io.IOException;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onError(WeiboException e);

	void onIOException(IOException e);
}
