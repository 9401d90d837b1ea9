/*
 * A unit of database work whose deal call returns its result.
 */
package cn.com.melnovia.listener;

/**
 * 对数据库的处理
 * 
 */
public abstract interface DBDeal {
	public Object  deal();

}
