package cn.com.melnovia.utils;

import java.util.Collection;

public class CollectionUtils {

	/**
	 * Null or without elements.
	 */
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotBlank(Collection<?> c) {
		return !isEmpty(c);
	}
}
