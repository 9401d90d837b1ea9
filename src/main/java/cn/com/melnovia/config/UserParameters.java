package cn.com.melnovia.config;

import android.content.Context;

import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

/**
 * The signed-in user's session: uid and cookie (set on each log-in) and the Weibo and QQ
 * sign-ins. After a restart uid and cookie are taken from the cached user.
 */
public class UserParameters {

	public static String UID = "";
	public static String COOKIE = "";
	public static OpenInfo WEIBO;
	public static OpenInfo QQ;

	public static String getUid(Context context) {
		load(context);
		return UID;
	}

	public static String getCookie(Context context) {
		load(context);
		return COOKIE;
	}

	/**
	 * Loads only while UID is empty, so a uid set at log-in is never overwritten; with no cached
	 * user it stays empty and is looked up again on every call.
	 */
	private static void load(Context context) {
		if (StringUtils.isEmpty(UID)) {
			User user = AccountManager.getInstance().getNowUser(context);
			if (!UserUtils.isEmpty(user)) {
				UID = user.getId() + "";
				COOKIE = user.getCookie();
			}
		}
	}
}
