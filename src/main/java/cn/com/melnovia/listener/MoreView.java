package cn.com.melnovia.listener;

import android.view.View;

/**
 * Builds a view for the given type; the meaning of view depends on the caller.
 */
public interface MoreView {
  public View moreView(int type,Object view);
}
