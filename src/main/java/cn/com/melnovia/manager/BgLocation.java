package cn.com.melnovia.manager;

import com.baidu.location.BDLocation;

import java.io.Serializable;

/**
 * The last position found, kept serializable so that CacheLocation can store it.
 */
public class BgLocation implements Serializable {
	private double latitude;
	private double longitude;

	/**
	 * Only the coordinates are kept; both stay 0 until this is called.
	 */
	public void copyFormBDLocation(BDLocation location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
