package com.sellatro.baby.bean;

import com.sellatro.core.bean.BaseBean;

/**
 * Keyword entry that may also act as a title row, flagged by isTitle.
 */
public class Kws extends BaseBean {

	private String kws;
	private boolean isTitle;
	
	public Kws(){
		
	}
	
	public Kws(String kws,boolean isTitle){
		this.kws=kws;
		this.isTitle=isTitle;
	}
	
	public String getKws() {
		return kws;
	}
	public void setKws(String kws) {
		this.kws = kws;
	}
	public boolean isTitle() {
		return isTitle;
	}
	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	@Override
	public String toString() {
		return "Kws [kws=" + kws + ", isTitle=" + isTitle + "]";
	}

	/**
	 * Equal when text and title flag match; throws if o is not a Kws or either text is null, and
	 * hashCode is not kept in step.
	 */
	@Override
	public boolean equals(Object o) {
		Kws kws =(Kws) o;
		return kws.getKws().equals(this.kws)&&kws.isTitle==this.isTitle;
	};
	
	
}
