package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

import com.sellatro.core.json.annotation.JsonKey;

/**
 * A user's baby; birthday is "yyyy-MM-dd HH:mm:ss", a future one being the due date.
 */
public class Baby extends BaseObject {

	@NowJson("name") @JsonKey("name")
	private String name;
	/** 1 boy, 0 girl */
	@NowJson("gender") @JsonKey("gender")
	private int gender;
	@NowJson("birthday") @JsonKey("birthday")
	private String birthday;
	/**
	 * The JSON key "face" differs from the field name; the annotation, not the name, must match
	 * the server.
	 */
	@NowJson("face") @JsonKey("face")
	private String faceUrl;
	/**
	 * Read from the key "middleface", not from the field name.
	 */
	@NowJson("middleface") @JsonKey("middleface")
	private String middlefaceUrl;

	public String getName() {
		return name;
	}

	public int getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public String getMiddlefaceUrl() {
		return middlefaceUrl;
	}
}
