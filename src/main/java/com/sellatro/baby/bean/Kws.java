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
	 * Equal when text and title flag match; returns false if o is not a Kws. hashCode is left
	 * as it is, so that the serialized form of stored search history stays readable.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Kws)) return false;
		Kws kws =(Kws) o;
		return (this.kws == null ? kws.getKws() == null : this.kws.equals(kws.getKws()))
				&&kws.isTitle==this.isTitle;
	};
	
	
}
