/*
 * Runs HTTP tasks off the caller's thread on one shared bounded pool. Each submission creates a
 * fresh DealHttp inside a Runnable, and the callback receives the task on the worker thread.
 */
package cn.com.melnovia.http.net;

import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;

import com.sellatro.baby.core.utils.LogUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncHttp 
{
	public static final int RESPONSE_CODE_OK = 200;
	private static AsyncHttp instance = new AsyncHttp();
	/**
	 * Five core threads, up to eight in all, and ten queued tasks. With 8 running and 10 waiting,
	 * a further submission evicts the oldest waiting task, whose callback then never runs.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 8, 
			3, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.DiscardOldestPolicy());
	private AsyncHttp()
	{
		
	}
	
	public static AsyncHttp getInstance()
	{
		return instance;
	}
	public void doTask(final HttpTask task,final HttpCallBack callBack)
	{
		this.doTask(task, callBack, null);
	}
	
	public void doTask(final HttpTask task,final HttpCallBack callBack,final String charset)
	{
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				DealHttp dealHttp;
				HttpTask newTask;
				try {
					dealHttp = new DealHttp(charset);
					newTask = dealHttp.request(task);
				} catch (Exception e) {
					logThrowable(e);
					newTask = task;
				}

				if (callBack != null)
				{
					callBack.callBack(newTask);
				}
			}
		});
	}
	
	
	private void logThrowable(Throwable e)
	{
		LogUtils.logThrowable(e);
	}
}
