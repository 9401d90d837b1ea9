package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

/**
 * A post label (topic) with the number of posts carrying it.
 */
public class Label extends BaseObject {

	/**
	 * Only NowJson names these fields; a JsonKey mapping would find no keys here.
	 */
	@NowJson("seq")
	private long seq;
	@NowJson("label")
	private String label;
	@NowJson("topicCount")
	private int topicCount;

	public long getSeq() {
		return seq;
	}

	public String getLabel() {
		return label;
	}

	public int getTopicCount() {
		return topicCount;
	}

}
