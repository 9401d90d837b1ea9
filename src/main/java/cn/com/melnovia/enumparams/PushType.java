package cn.com.melnovia.enumparams;

/**
 * Kinds of push message that the app can receive.
 */
public enum PushType {
	broad,//广播推送
	microblog,//微博推送
	msg,//消息推送
}
