/*
 * Click handler that takes an int tag, a view, or both.
 */
package cn.com.melnovia.listener;

import android.view.View;

public interface OnClick {
	public void setClick(int tag);
	public void setClick(int tag,View view);
	public void setClick(View view);
}
