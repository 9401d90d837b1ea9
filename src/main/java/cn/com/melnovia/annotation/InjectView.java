/*
 * Runtime-retained annotation holding a single required int value, readable through reflection.
 */
package cn.com.melnovia.annotation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {

	public int value();
}
