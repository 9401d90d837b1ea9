package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

/**
 * The "status" part of a server reply: code 0 is success, below 0 an error; desc is the text to show.
 */
public class Status extends BaseObject {

	@NowJson("code")
	private int code;
	@NowJson("desc")
	private String desc;

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

}
