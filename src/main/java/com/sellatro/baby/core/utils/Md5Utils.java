package com.sellatro.baby.core.utils;

import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits, used for cache file names.
 */
public class Md5Utils {

	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing 0x100 forces three hex digits, so substring(1) keeps the leading zero:
				// byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null s also ends here, as a wrapped NullPointerException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same as the digest of the number's decimal text (int keys widen to this).
	 */
	public static String MD5(long s) {
		return MD5(String.valueOf(s));
	}
}
