/*
 * Runtime-retained annotation holding a required int array, readable through reflection at run
 * time.
 */
package cn.com.melnovia.annotation;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodAnno {

	public int[] value();
}
