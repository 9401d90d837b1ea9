/*
 * Serializable base class that gives subclasses logging shortcuts forwarding to DebugUtils.
 * Numeric overloads turn the number into a string and chain into the string forms. The message
 * forms pass getClass(), so output is attributed to the runtime subclass rather than to
 * BaseObject.
 */
package cn.com.melnovia.model;

import cn.com.melnovia.utils.DebugUtils;

import java.io.Serializable;

/**
 * @Description:底层对象
 */
public class BaseObject implements Serializable {

	protected void debug(int msg) {
		debug(String.valueOf(msg));
	}

	protected void debug(long msg) {
		debug(String.valueOf(msg));
	}

	protected void debug(String msg) {
		DebugUtils.debug(msg, getClass());
	}

	protected void debug(String name, int msg) {
		debug(name, String.valueOf(msg));
	}

	protected void debug(String name, long msg) {
		debug(name, String.valueOf(msg));
	}

	/**
	 * Joins name and message with a colon, e.g. ("count", 5) is logged as "count:5".
	 */
	protected void debug(String name, String msg) {
		DebugUtils.debug(name + ":" + msg, getClass());
	}

	protected void debug(String tag, String name, String msg) {
		DebugUtils.debug(tag, name + ":" + msg, getClass());
	}

	protected void error(Throwable e) {
		DebugUtils.error(e);
	}

	protected void exception(Exception e) {
		DebugUtils.exception(e);
	}

	protected void isNull(String name, Object obj) {
		DebugUtils.isNull(name, obj, getClass());
	}

}
