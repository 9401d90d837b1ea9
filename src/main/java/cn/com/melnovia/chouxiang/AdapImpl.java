/*
 * Holds an Adap delegate on top of ViewSettingImpl; setAdap can replace the delegate, and
 * getAdapActivity always returns null.
 */
package cn.com.melnovia.chouxiang;

import android.app.Activity;
import android.content.Context;

import cn.com.melnovia.jiekou.Adap;

public class AdapImpl extends ViewSettingImpl implements Adap{
	private Adap adap;
	public AdapImpl(Adap adap , Context context) {
		super(context);
		this.adap = adap;
	}
	
	public Adap getAdap() {
		return adap;
	}

	public void setAdap(Adap adap) {
		this.adap = adap;
	}
	public Activity getAdapActivity(){
		return null;
	}
}
