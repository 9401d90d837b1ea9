/*
 * Runtime-retained annotation whose required value is an array of DbTaskType constants, readable
 * by reflection.
 */
package cn.com.melnovia.annotation;

import cn.com.melnovia.enumparams.DbTaskType;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface DBMethod {
	
	public DbTaskType[] value();

	
}
