package com.sellatro.baby.bean;

import com.sellatro.core.bean.BaseBean;
import com.sellatro.core.json.annotation.JsonKey;

/**
 * The "status" part of a server reply: code 0 is success, below 0 an error; desc is the text to show.
 */
public class Status extends BaseBean {

	@JsonKey("code")private int code;
	@JsonKey("desc")private String desc;

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

}
