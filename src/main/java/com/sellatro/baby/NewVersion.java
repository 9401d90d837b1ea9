package com.sellatro.baby;

import com.sellatro.core.bean.BaseBean;

/**
 * A newer version offered by the version check: download url, version name and flag (1 when the
 * update may be skipped).
 */
public class NewVersion extends BaseBean {

	private String url;
	private String version;
	private int flag;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
