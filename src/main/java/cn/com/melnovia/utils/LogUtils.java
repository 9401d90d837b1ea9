package cn.com.melnovia.utils;

import android.util.Log;

import com.sellatro.baby.core.ui.utils.ConfigsUitls;

/**
 * Logs caught exceptions with their stack trace.
 */
public class LogUtils {

	public static void exception(Throwable e) {
		exception(ConfigsUitls.getLogTag(), e);
	}

	public static void exception(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
