package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

/**
 * One private message; sendUid is the uid of its sender.
 */
public class MessageContent extends BaseObject {

	@NowJson("id")
	private long id;
	@NowJson("seq")
	private long seq;
	/**
	 * A long, while UserParameters keeps the uid as a String, so comparing the two needs a
	 * conversion.
	 */
	@NowJson("sendUid")
	private long sendUid;
	@NowJson("content")
	private String content;
	@NowJson("createTime")
	private String createTime;

	public long getId() {
		return id;
	}

	public long getSeq() {
		return seq;
	}

	public long getSendUid() {
		return sendUid;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

}
