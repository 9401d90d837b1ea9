package cn.com.melnovia.model;

import cn.com.melnovia.enumparams.OpenType;

/**
 * A Weibo or QQ sign-in: the platform's uid (the QQ openid), its access token and expiry, cached
 * as an object per account.
 */
public class OpenInfo extends BaseObject {

	private OpenType type;
	private String uid;
	private String accessToken;
	/** Weibo: seconds from when it was given; QQ: the absolute expiry in ms */
	private String expiresIn;
	/** when expiresIn was set, to turn Weibo's seconds into a time */
	private long setTime;

	public void setType(OpenType type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
		setTime = System.currentTimeMillis();
	}

	/**
	 * The time in ms when the token expires; 0 when expiresIn is no number.
	 */
	public long getExpiresTime() {
		long v;
		try {
			v = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			return 0;
		}
		return type == OpenType.qq ? v : setTime + v * 1000L;
	}
}
