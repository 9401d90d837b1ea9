package com.sellatro.baby.bean;

import com.sellatro.core.bean.BaseBean;

/**
 * 返回的数据对象
 */
public class ReturnDate<T> extends BaseBean{
	
	//是否有下一页
	private boolean hasMore;
	
	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	private Status status;
	
	private T returndata;
	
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

	public T getReturndata() {
		return returndata;
	}

	public void setReturndata(T returndata) {
		this.returndata = returndata;
	}
}
