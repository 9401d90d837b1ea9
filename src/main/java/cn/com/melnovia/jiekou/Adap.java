/*
 * Extends ViewSetting with accessors for an Adap and its Activity.
 */
package cn.com.melnovia.jiekou;

import android.app.Activity;

public interface Adap extends ViewSetting {

	public Adap getAdap();

	public void setAdap(Adap adap);

	public Activity getAdapActivity();

}
