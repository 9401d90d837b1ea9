/*
 * Single-method contract turning one Object into another Object.
 */
package cn.com.melnovia.jiekou;

public interface Deal {
	
	public Object deal(Object object);
	
}
