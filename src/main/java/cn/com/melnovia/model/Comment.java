package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

/**
 * A comment on one of the user's posts: tid is the id of the post it was left on, originalBlog
 * that post.
 */
public class Comment extends BaseObject {

	/**
	 * Only NowJson names these fields; no JsonKey mapping is declared here.
	 */
	@NowJson("id")
	private long id;
	@NowJson("tid")
	private long tid;
	@NowJson("seq")
	private long seq;
	@NowJson("content")
	private String content;
	@NowJson("createTime")
	private String createTime;
	@NowJson("user")
	private User user;
	/**
	 * This is the post the comment was left on, so its id is expected to equal tid.
	 */
	@NowJson("originalBlog")
	private AreaContent originalBlog;

	public long getId() {
		return id;
	}

	public long getTid() {
		return tid;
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

	public User getUser() {
		return user;
	}

	public AreaContent getOriginalBlog() {
		return originalBlog;
	}

}
