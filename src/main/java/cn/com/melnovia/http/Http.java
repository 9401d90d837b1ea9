/*
 * Gives callers one static entry point for asynchronous HTTP requests and holds the constants the
 * request code relies on. Both doTask methods hand the task to the AsyncHttp singleton and return
 * at once. The filled-in task arrives later in the callback, on a pool thread.
 */
package cn.com.melnovia.http;

import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.http.net.AsyncHttp;

public class Http 
{
	public static final String CHARSET_UTF_8 = "utf-8";
	public static final String CHARSET_GBK = "gbk";
	public static final String CHARSET_GB2312 = "gb2312";
	public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
	
	/**
	 * Values for HttpTask.setMethod. DealHttp accepts only these two and throws for any other.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	
	//http请求参数:服务器返回状态
	public static final String HTTP_PARAM_STATUS = "status";
	//http请求参数:返回信息
	public static final String HTTP_PARAM_RESULT = "result";
	//http请求参数:返回数据
	public static final String HTTP_PARAM_DATA = "data";
	//http请求参数:错误信息
	public static final String HTTP_PARAM_MESSAGE = "message";
	//http请求参数:是否有更多数据
	public static final String HTTP_PARAM_HAS_MORE = "hasMore";
	//http请求参数:返回数据
	public static final String HTTP_PARAM_RETURN_DATA = "returndata";
	//http返回状态成功
	public static final String HTTP_RESULT_OK = "ok";
	//http返回状态错误
	public static final String HTTP_RESULT_ERROR = "error";
	
	/**
	 * Compared with getClass().getName() of each parameter value to pick how DealHttp encodes it.
	 */
	public static final String CLASSNAME_STRING = "java.lang.String";
	public static final String CLASSNAME_FILE = "java.io.File";
	public static final String CLASSNAME_URLENCODE_STRING = "cn.com.melnovia.http.bean.URLEncoderStr";
	
	public static void doTask(HttpTask httpTask,HttpCallBack httpCallBack)
	{
		AsyncHttp.getInstance().doTask(httpTask, httpCallBack);
	}
	
	public static void doTask(HttpTask httpTask,HttpCallBack httpCallBack,String charset)
	{
		AsyncHttp.getInstance().doTask(httpTask, httpCallBack,charset);
	}
}
