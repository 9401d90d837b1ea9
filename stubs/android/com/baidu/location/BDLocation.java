// Stand-in for Baidu location (com.baidu.location), a device service this build cannot reach: a position fix.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;
	private String city;

	public BDLocation() {
	}

	public BDLocation(double longitude, double latitude, String city, String addrStr) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
