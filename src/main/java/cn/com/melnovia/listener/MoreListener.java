/*
 * Supplies a View through onMore, for callers that need one on demand.
 */
package cn.com.melnovia.listener;

import android.view.View;

public interface MoreListener {
  public View onMore();
}
