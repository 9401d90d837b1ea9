/*
 * Holds two int codes that tell a Weibo login (1) from the general login (0).
 */
package com.sellatro.baby.contants;

public class RequestCode {
	/**
	 * 微博登陆标识码
	 */
	public static final int WEIBO = 1;
	/**
	 * 通用登陆标识码
	 */
	public static final int LOGIN = 0;
}
