/*
 * Takes one location fix per instance. The constructor builds and starts a Baidu client with the
 * shared application context. The first normal or POI result is reported to the LocationBack and
 * ends the client, so a new instance is needed for another fix.
 */
package cn.com.melnovia.manager;

import cn.com.melnovia.listener.LocationBack;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {
	private LocationBack back;
	private LocationClient locationClient;

	public LocationManager(LocationBack back) {
		this.back = back;
		initLocation();
		startLocation();
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// Asks for a fix only once the client reports that it has started; otherwise it relies on
		// start() in initLocation.
		if (locationClient == null || !locationClient.isStarted())
			return;
		locationClient.requestLocation();
	}

	/**
	 * 初始化，设置属性，定位
	 */
	private void initLocation() {
		locationClient = new LocationClient(ContextManager.getInstance().getContext());
		locationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.disableCache(true);
		option.setPoiNumber(5);
		option.setPoiDistance(1000);
		option.setPoiExtraInfo(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	private class MyLocationListenner implements BDLocationListener {

		public MyLocationListenner() {

		}

		/**
		 * 普通定位回调
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				back.locationBack(location.getLongitude(), location.getLatitude());
			} else {
				// A null result is reported as longitude 0, latitude 0; the object overload below
				// still receives the null.
				back.locationBack(0, 0);
			}
			back.locationBack(location);
			locationClient.stop();
			// Nulling the client makes startLocation return early afterward, so this instance
			// gives no further fixes.
			locationClient = null;
		}

		/**
		 * poi定位回调
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				back.locationBack(poiLocation.getLongitude(), poiLocation.getLatitude());
			} else {
				back.locationBack(0, 0);
			}
			back.locationBack(poiLocation);
			locationClient.stop();
			locationClient = null;
		}
	}
}
