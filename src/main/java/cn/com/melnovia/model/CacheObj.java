package cn.com.melnovia.model;

import android.content.Context;

import cn.com.melnovia.manage.ManageApp;

/**
 * A cached JSON string with the app version that wrote it: data written by this version (or a
 * later one) is in the current bean format, older data in the old one.
 */
public class CacheObj extends BaseObject {

	private String data;
	private int versionCode;

	public CacheObj(String data, Context context) {
		this.data = data;
		// The version is taken when the object is made, so a new object counts as current until
		// the app is upgraded.
		this.versionCode = ManageApp.getVersionCode(context);
	}

	public String getData() {
		return data;
	}

	public boolean isNowBean(Context context) {
		// Data written by version 12 and read by version 13 gives false, which means the old
		// format.
		return versionCode >= ManageApp.getVersionCode(context);
	}
}
