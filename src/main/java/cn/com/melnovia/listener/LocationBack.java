/*
 * Receives a fix as longitude and latitude; the BDLocation overload does nothing by default.
 */
package cn.com.melnovia.listener;

import com.baidu.location.BDLocation;

public interface LocationBack {
  public void locationBack(double longitude,double latitude);
  public default void locationBack(BDLocation location) {}
}
