package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

/**
 * The signed-in user's unread counts: new fans, @mentions, private messages and replies.
 */
public class UnReadCount extends BaseObject {

	@NowJson("newFans")
	private int newFans;
	@NowJson("newMention")
	private int newMention;
	@NowJson("newMessage")
	private int newMessage;
	@NowJson("newReply")
	private int newReply;

	public int getNewFans() {
		return newFans;
	}

	public void setNewFans(int newFans) {
		this.newFans = newFans;
	}

	public int getNewMention() {
		return newMention;
	}

	public void setNewMention(int newMention) {
		this.newMention = newMention;
	}

	public int getNewMessage() {
		return newMessage;
	}

	public void setNewMessage(int newMessage) {
		this.newMessage = newMessage;
	}

	public int getNewReply() {
		return newReply;
	}

	public void setNewReply(int newReply) {
		this.newReply = newReply;
	}

	/**
	 * What the messages tab shows: mentions, private messages and replies.
	 */
	public int getXiaoxiCount() {
		return newMention + newMessage + newReply;
	}

	public int getTotalCount() {
		return getXiaoxiCount() + newFans;
	}
}
