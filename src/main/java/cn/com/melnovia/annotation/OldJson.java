/*
 * Runtime-retained annotation carrying one required String value, readable through reflection.
 */
package cn.com.melnovia.annotation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface OldJson {
	public String value();
}
