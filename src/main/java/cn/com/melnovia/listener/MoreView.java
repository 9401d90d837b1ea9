package cn.com.melnovia.listener;

import android.view.View;

/**
 * Builds the "more" row at the end of a list. adjustWidth is the width the adapter fits rows
 * to; data is extra data from the adapter (often null), whose meaning depends on the caller.
 */
public interface MoreView {
  public View moreView(int adjustWidth,Object data);
}
