package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

import java.util.ArrayList;

/**
 * A private-message conversation with oppositeUser: total messages, the latest first in messages.
 */
public class Message extends BaseObject {

	@NowJson("seq")
	private long seq;
	/**
	 * This is taken from the server as given and is not derived from messages.size().
	 */
	@NowJson("total")
	private int total;
	/**
	 * This is the other party of the conversation, not the signed-in user.
	 */
	@NowJson("oppositeUser")
	private User oppositeUser;
	@NowJson("messages")
	private ArrayList<MessageContent> messages;

	public long getSeq() {
		return seq;
	}

	public int getTotal() {
		return total;
	}

	public User getOppositeUser() {
		return oppositeUser;
	}

	public ArrayList<MessageContent> getMessages() {
		return messages;
	}

}
