// Stand-in for Baidu location (com.baidu.location), a device service this build cannot reach: receives the fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
