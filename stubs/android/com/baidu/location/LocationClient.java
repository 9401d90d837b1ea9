// Stand-in for Baidu location (com.baidu.location), a device service this build cannot reach: it reports the settable
// position "location" to the registered listeners on the main thread, once after start() and once per
// requestLocation(), while the client is started.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	/** The position every client reports; a test or the start may set it. */
	public static volatile BDLocation location = new BDLocation(116.404, 39.915);

	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setAccessKey(String key) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started) {
					BDLocation fix = location;
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
						l.onReceiveLocation(fix);
					}
				}
			}
		});
		return 0;
	}
}
