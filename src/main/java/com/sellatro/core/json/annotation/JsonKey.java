package com.sellatro.core.json.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The JSON key a bean field is read from by JsonUtils.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonKey {

	/**
	 * Read while running, which is why retention is RUNTIME.
	 */
	String value();

}
