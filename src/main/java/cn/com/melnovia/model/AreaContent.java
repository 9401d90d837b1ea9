package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

import com.sellatro.core.json.annotation.JsonKey;

/**
 * A community post (microblog) with its author; originalBlog is the forwarded post, null when the
 * post is not a forward. smallImgurl is the thumbnail of imgurl.
 */
public class AreaContent extends BaseObject {

	/**
	 * Each field is named the same under NowJson and JsonKey; renaming a key means changing both
	 * annotations.
	 */
	@NowJson("id") @JsonKey("id")
	private long id;
	@NowJson("seq") @JsonKey("seq")
	private long seq;
	@NowJson("content") @JsonKey("content")
	private String content;
	/**
	 * The times stay as the server's text; nothing here parses them.
	 */
	@NowJson("createTime") @JsonKey("createTime")
	private String createTime;
	@NowJson("lastReplyTime") @JsonKey("lastReplyTime")
	private String lastReplyTime;
	@NowJson("imgurl") @JsonKey("imgurl")
	private String imgurl;
	@NowJson("smallImgurl") @JsonKey("smallImgurl")
	private String smallImgurl;
	@NowJson("readCount") @JsonKey("readCount")
	private int readCount;
	@NowJson("replyCount") @JsonKey("replyCount")
	private int replyCount;
	@NowJson("approvalCount") @JsonKey("approvalCount")
	private int approvalCount;
	@NowJson("topFlag") @JsonKey("topFlag")
	private int topFlag;
	@NowJson("user") @JsonKey("user")
	private User user;
	/**
	 * Of the same type, so a forward nests the forwarded post, and that post may carry its own
	 * originalBlog.
	 */
	@NowJson("originalBlog") @JsonKey("originalBlog")
	private AreaContent originalBlog;

	public long getId() {
		return id;
	}

	public long getSeq() {
		return seq;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getLastReplyTime() {
		return lastReplyTime;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getSmallImgurl() {
		return smallImgurl;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public int getApprovalCount() {
		return approvalCount;
	}

	public int getTopFlag() {
		return topFlag;
	}

	public User getUser() {
		return user;
	}

	public AreaContent getOriginalBlog() {
		return originalBlog;
	}

}
