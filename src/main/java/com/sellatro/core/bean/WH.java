package com.sellatro.core.bean;

/**
 * A width and height in pixels.
 */
public class WH extends BaseBean {

	/**
	 * Both stay 0 until set, and neither setter checks the range.
	 */
	private int w;
	private int h;

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}
}
