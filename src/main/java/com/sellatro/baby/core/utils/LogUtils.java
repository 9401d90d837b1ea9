package com.sellatro.baby.core.utils;

import android.util.Log;

import com.sellatro.baby.core.ui.utils.ConfigsUitls;

import java.util.Collection;

/**
 * Logs under the tag of ConfigsUitls. Info, debug and verbose lines (and logArray, isNull) are
 * written only while IS_TRACE is on; warnings, errors and throwables always.
 */
public class LogUtils {
	/**
	 * Public and mutable, so any code can switch trace output on or off while running. It is not
	 * volatile, so other threads may see a change late.
	 */
	public static boolean IS_TRACE = false;

	/**
	 * Read on every call, so a change of the configured tag applies from the next line logged.
	 */
	private static String tag() {
		return ConfigsUitls.getLogTag();
	}

	public static void logInfo(Object msg) {
		if (IS_TRACE) {
			Log.i(tag(), String.valueOf(msg));
		}
	}

	public static void logDebug(Object msg) {
		if (IS_TRACE) {
			Log.d(tag(), String.valueOf(msg));
		}
	}

	public static void logVerbose(Object msg) {
		if (IS_TRACE) {
			Log.v(tag(), String.valueOf(msg));
		}
	}

	public static void logWarning(Object msg) {
		Log.w(tag(), String.valueOf(msg));
	}

	public static void logError(Object msg) {
		Log.e(tag(), String.valueOf(msg));
	}

	/**
	 * Writes the size, then one line per element.
	 */
	@SuppressWarnings("rawtypes")
	public static void logArray(String name, Collection c) {
		// Checked here as well so that a large collection is not walked while tracing is off.
		if (!IS_TRACE) {
			return;
		}
		logInfo(name + " size:" + (c == null ? "null" : String.valueOf(c.size())));
		if (c != null) {
			int i = 0;
			for (Object o : c) {
				logInfo(name + "[" + (i++) + "]:" + o);
			}
		}
	}

	public static void isNull(String name, Object obj) {
		logInfo(name + (obj == null ? " is null" : " is not null"));
	}

	public static void logThrowable(Throwable t) {
		Log.e(tag(), String.valueOf(t), t);
	}
}
