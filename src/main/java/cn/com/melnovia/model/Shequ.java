package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

import com.sellatro.core.json.annotation.JsonKey;

/**
 * A community area; screens also build one from an area_id alone to open its posts.
 */
public class Shequ extends BaseObject {

	@NowJson("id") @JsonKey("id")
	private long id;
	@NowJson("name") @JsonKey("name")
	private String name;
	@NowJson("info") @JsonKey("info")
	private String info;
	@NowJson("bigImgurl") @JsonKey("bigImgurl")
	private String bigImgurl;
	@NowJson("topicCount") @JsonKey("topicCount")
	private int topicCount;

	public Shequ() {
	}

	public Shequ(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getBigImgurl() {
		return bigImgurl;
	}

	public int getTopicCount() {
		return topicCount;
	}

}
