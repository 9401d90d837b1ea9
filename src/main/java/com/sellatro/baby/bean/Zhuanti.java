package com.sellatro.baby.bean;

import com.sellatro.core.bean.BaseBean;
import com.sellatro.core.json.annotation.JsonKey;

/**
 * An item of a special topic: a broadcast (id) shown with its title, info and picture.
 */
public class Zhuanti extends BaseBean {

	@JsonKey("id")private long id;
	@JsonKey("title")private String title;
	@JsonKey("info")private String info;
	@JsonKey("subImg")private String subImg;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getSubImg() {
		return subImg;
	}

}
