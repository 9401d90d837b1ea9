package cn.com.melnovia.http.callback;

import cn.com.melnovia.http.bean.HttpTask;

/**
 * http回调函数
 *
 */
public interface HttpCallBack
{
	/**
	 * http回调函数
	 * @param httpTask http任务
	 */
	public void callBack(HttpTask httpTask);
}
