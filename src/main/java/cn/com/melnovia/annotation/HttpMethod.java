/*
 * Runtime-retained annotation listing TaskType constants as its required value, readable through
 * reflection at run time.
 */
package cn.com.melnovia.annotation;

import cn.com.melnovia.enumparams.TaskType;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Http协议框架注解
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpMethod {

	public TaskType[] value();
}
