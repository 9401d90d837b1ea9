/*
 * Provides one shared Baidu location client that takes a single fix per startLocation call, stores
 * it and hands it back. The first fix received is copied into a BgLocation and saved through
 * CacheLocation. It is then passed to the waiting callback, and the client is stopped. Before any
 * fix arrives, getLocation serves the cached location; after that it serves the in-memory fix.
 */
package cn.com.melnovia.manager;

import android.content.Context;

import cn.com.melnovia.datacenter.cache.CacheLocation;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocManager {
	private LocationClient mLocationClient = null;
	private Context context;

	public interface LocCallBack {
		void callBack(BgLocation location);
	}

	private BgLocation location;;
	private LocCallBack callBack;

	private LocManager(Context context) {
		mLocationClient = new LocationClient(context);
		mLocationClient.setAccessKey("YOUR_BAIDU_ACCESS_KEY");
		mLocationClient.registerLocationListener(new MyRe());

	}

	private static LocManager instance = null;

	public static LocManager getInstance(Context context) {
		if (instance == null) {
			synchronized (LocManager.class) {
				if (instance == null) {
					// The client is built with the first context given; later calls only swap the
					// context used for the cache.
					instance = new LocManager(context);
				}
			}
		}
		instance.setContext(context);
		return instance;
	}

	public BgLocation getLocation() {
		if (location == null) {
			location = new CacheLocation(context).getLocation();
		}
		return location;
	}

	private void cacheLocation(BDLocation location) {
		// The same BgLocation object is reused, so references returned earlier by getLocation see
		// the new values.
		if (this.location == null) {
			this.location = new BgLocation();
		}
		this.location.copyFormBDLocation(location);
		new CacheLocation(context).cacheLocation(this.location);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	/***
	 * 开始定位
	 */
	public synchronized void startLocation(LocCallBack callBack) {
		// While a request is running, later calls are ignored and the first callback is kept.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			this.callBack = callBack;
			setLocationOption();
			mLocationClient.start();
		}

	}

	/***
	 * 停止定位
	 */
	public void stopLocation() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/***
	 * 设置定位参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		// 打开GPS
		option.setOpenGps(true); // 打开gps
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置产品线名称
		option.setServiceName("com.baidu.location.service_v2.2");
		// 可选，设置是否需要POI结果，可以在BDLocation.getPoi()中获得
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		// 可选，设置发起定位请求的间隔，int类型，单位ms
		option.setScanSpan(3000);
		option.setPriority(1);
		option.setPoiNumber(10);
		option.disableCache(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 实现定位回调
	 */
	private class MyRe implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			deal(location);
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			deal(location);
		}
	}

	/**
	 * 统一处理方法
	 * 
	 * @param location
	 */

	private synchronized void deal(BDLocation location) {
		// Runs for both normal and POI results, so either one ends the request.
		cacheLocation(location);
		if (callBack != null) {
			callBack.callBack(getLocation());
		}
		// Stopping after the first result makes each start a one-shot request despite the 3000 ms
		// scan span.
		stopLocation();
	}
}
