// Stand-in for Baidu location (com.baidu.location), a device service this build cannot reach: request options, which the
// stand-in does not need (it always reports LocationClient.location).
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setServiceName(String name) {
	}

	public void setPoiExtraInfo(boolean poi) {
	}

	public void setAddrType(String type) {
	}

	public void setScanSpan(int ms) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int n) {
	}

	public void setPoiDistance(float meters) {
	}

	public void disableCache(boolean disable) {
	}
}
