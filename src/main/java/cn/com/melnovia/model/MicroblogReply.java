package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

/**
 * A reply under a post, numbered by floor; originalReply is the reply it answers, or null.
 */
public class MicroblogReply extends BaseObject {

	/**
	 * Only NowJson names these fields; no JsonKey mapping is declared.
	 */
	@NowJson("id")
	private long id;
	@NowJson("seq")
	private long seq;
	@NowJson("floor")
	private int floor;
	@NowJson("content")
	private String content;
	@NowJson("createTime")
	private String createTime;
	@NowJson("imgurl")
	private String imgurl;
	/**
	 * The thumbnail of imgurl, as in AreaContent.
	 */
	@NowJson("smallImgurl")
	private String smallImgurl;
	@NowJson("user")
	private User user;
	/**
	 * Of the same type, so replies nest; null when the reply answers the post itself.
	 */
	@NowJson("originalReply")
	private MicroblogReply originalReply;

	public long getId() {
		return id;
	}

	public long getSeq() {
		return seq;
	}

	public int getFloor() {
		return floor;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getSmallImgurl() {
		return smallImgurl;
	}

	public User getUser() {
		return user;
	}

	public MicroblogReply getOriginalReply() {
		return originalReply;
	}

}
