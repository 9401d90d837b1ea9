// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service this build cannot reach: an error answer; its message is the error JSON.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
