/*
 * Shared string keys: one intent extra name for an id, and four cache entry names.
 */
package com.sellatro.baby.contants;

public class StringConstant {
	public static final String INTENT_EXTRA_NAME_ID = "id";
	public static final String CACHE_NAME_LUNBOS = "lunbos";
	public static final String CACHE_NAME_BOBAOS = "bobaos";
	public static final String CACHE_NAME_NEW_VERSION = "new_version";
	public static final String CACHE_NAME_ME = "me";

}
