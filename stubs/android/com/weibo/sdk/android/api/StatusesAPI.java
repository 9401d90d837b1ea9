// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service this build cannot reach: no network; update answers at
// once through the listener with the posted status as JSON.
package com.weibo.sdk.android.api;

import org.json.JSONObject;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	private static long lastId;

	public StatusesAPI(Oauth2AccessToken token) {
	}

	/** Posts content: the answer is the new status (id, text, lat, long). */
	public void update(String content, String lat, String lon, RequestListener listener) {
		try {
			JSONObject status = new JSONObject();
			status.put("id", ++lastId);
			status.put("text", content);
			status.put("lat", lat);
			status.put("long", lon);
			// Called on the caller's thread here, while Weibo's SDK answers from a worker thread.
			listener.onComplete(status.toString());
		} catch (org.json.JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
