/*
 * Runtime-retained annotation holding a required int array, so it can be read by reflection at run
 * time.
 */
package cn.com.melnovia.annotation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 点击注解
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ClickMethod {

	public int[] value();
}
