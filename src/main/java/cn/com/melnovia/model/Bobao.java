package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

import com.sellatro.core.json.annotation.JsonKey;

/**
 * A broadcast (news item) of a list; seq is its paging position, tagColor is "r,g,b".
 */
public class Bobao extends BaseObject {

	/**
	 * Each field is keyed for both NowJson and JsonKey; keep the two names equal.
	 */
	@NowJson("id") @JsonKey("id")
	private long id;
	@NowJson("seq") @JsonKey("seq")
	private long seq;
	@NowJson("title") @JsonKey("title")
	private String title;
	@NowJson("info") @JsonKey("info")
	private String info;
	@NowJson("imageUrl") @JsonKey("imageUrl")
	private String imageUrl;
	@NowJson("readCount") @JsonKey("readCount")
	private int readCount;
	@NowJson("tagText") @JsonKey("tagText")
	private String tagText;
	/**
	 * Kept as the "r,g,b" text; whoever shows the tag has to split it into numbers.
	 */
	@NowJson("tagColor") @JsonKey("tagColor")
	private String tagColor;

	public long getId() {
		return id;
	}

	public long getSeq() {
		return seq;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getReadCount() {
		return readCount;
	}

	public String getTagText() {
		return tagText;
	}

	public String getTagColor() {
		return tagColor;
	}

}
