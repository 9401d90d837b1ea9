package com.sellatro.core.exception;

/**
 * Thrown when a cache file cannot be read, e.g. because it was never written.
 */
public class CacheException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it. The cause keeps the original failure.
	 */
	public CacheException(Throwable cause) {
		super(cause);
	}
}
