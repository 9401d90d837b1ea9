/*
 * Callback that receives a tag and a result object once database work finishes.
 */
package cn.com.melnovia.listener;

/**
 * 想对数据库处理完成后的回调
 * 
 */
public abstract interface DBCallBack {
	public void dbTaskFinish(String tag, Object obj);
}
