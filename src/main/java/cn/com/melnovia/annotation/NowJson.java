/*
 * Runtime-readable annotation with one required string, value; when placed on a class, subclasses
 * inherit it.
 */
package cn.com.melnovia.annotation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface NowJson {

	String value();

}
