// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service this build cannot reach: an access token and when it expires.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** expiresIn: seconds from now. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (Exception e) {
			// unknown lifetime: already expired
		}
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
