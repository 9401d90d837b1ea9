package com.sellatro.baby.bean;

import com.sellatro.core.bean.BaseBean;

import java.util.ArrayList;

/**
 * List reply: a status, the items, and whether another page exists.
 */
public class ReturnArray<T> extends BaseBean {

	private Status status;
	private ArrayList<T> returnArray;
	private boolean hasMore;
	
	/**
	 * Code 0 means success; an answer without status (an error or no answer at all) is not ok.
	 */
	public boolean isOk() {
		return status != null && status.getCode() == 0;
	}
	
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public ArrayList<T> getReturnArray() {
		return returnArray;
	}
	public void setReturnArray(ArrayList<T> returnArray) {
		this.returnArray = returnArray;
	}

	public boolean isHasMore() {
		return hasMore;
	}
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	
}
