/*
 * Base for the API classes: holds the context and the shared URL pieces, and funnels every request
 * through one eight-argument doTask. The shorter doTask overloads only fill in what they lack
 * (null parameters, header or cookie, and utf-8 as charset) before calling it. That method builds
 * an HttpTask, gets the header through HeadManager and passes the task, callback and charset to
 * Http.doTask.
 */
package cn.com.melnovia.api.base;

import android.content.Context;

import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpCookie;
import cn.com.melnovia.http.bean.HttpHeader;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.manager.HeadManager;

public class BaseAPI {
	/**
	 * Root of every request URL; the two server bases below append a fixed path to it.
	 */
	public static final String HOST = "http://access.api-host.example";
	protected final String API_SERVER_WBCLIENT = HOST + "/wbclient";
	protected final String API_SERVER_WBCPORTAL = HOST + "/wbcportal";
	/**
	 * Section segments carry a slash on both sides, so server base plus segment plus file name
	 * gives a full path with no doubled or missing slash, such as portal base + /broad/ + list.do.
	 */
	protected final String BANKUAI_BROAD = "/broad/";
	protected final String BANKUAI_BROAD_12 = "/broad12/";
	protected final String BANKUAI_MANAGER = "/manager/";
	protected final String BANKUAI_MICROBLOG = "/microblog/";
	protected final String BANKUAI_USER = "/user/";
	protected final String BANKUAI_MORE = "/more/";
	protected final String BANKUAI_PUSH = "/push/";
	protected final String BANKUAI_SHARE = "/share/";
	/**
	 * Set once in the constructor and used to build a HeadManager for each request.
	 */
	protected Context context;

	public BaseAPI(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Creates a new HeadManager on each call and lets it build the header from the one passed in,
	 * which is null whenever a caller gave none.
	 */
	public HttpHeader getHeader(HttpHeader httpHeader) {
		return new HeadManager(context).getHeader(httpHeader);
	}

	/**
	 * Each overload passes utf-8 as charset and null for each piece it lacks. The null arguments
	 * must sit in the order of the full signature: parameters, callback, charset, header, cookie.
	 */
	protected void doTask(TaskType taskType, String url, int method,
			HttpCallBack callBack) {
		doTask(taskType, url, method, null, callBack, "utf-8", null, null);
	}

	protected void doTask(TaskType taskType, String url, int method,
			HttpCallBack callBack, HttpParam httpParameters) {
		doTask(taskType, url, method, httpParameters, callBack, "utf-8",
				null, null);
	}

	protected void doTask(TaskType taskType, String url, int method,
			HttpCallBack callBack, HttpParam httpParameters,
			HttpHeader httpHeader) {
		doTask(taskType, url, method, httpParameters, callBack, "utf-8",
				httpHeader, null);
	}

	protected void doTask(TaskType taskType, String url, int method,
			HttpCallBack callBack, HttpParam httpParameters,
			HttpHeader httpHeader, HttpCookie httpCookie) {
		doTask(taskType, url, method, httpParameters, callBack, "utf-8",
				httpHeader, httpCookie);
	}

	protected void doTask(TaskType taskType, String url, int method,
			HttpCallBack callBack, HttpParam httpParameters,
			HttpCookie httpCookie) {
		doTask(taskType, url, method, httpParameters, callBack, "utf-8",
				null, httpCookie);
	}

	/**
	 * This overload and its HttpParam and HttpCookie siblings differ only in their last parameter
	 * type, so a bare null there is ambiguous and needs a cast.
	 */
	protected void doTask(TaskType taskType, String url, int method,
			HttpCallBack callBack, HttpHeader httpHeader) {
		doTask(taskType, url, method, null, callBack, "utf-8", httpHeader,
				null);
	}

	protected void doTask(TaskType taskType, String url, int method,
			HttpCallBack callBack, HttpHeader httpHeader, HttpCookie httpCookie) {
		doTask(taskType, url, method, null, callBack, "utf-8", httpHeader,
				httpCookie);
	}

	protected void doTask(TaskType taskType, String url, int method,
			HttpCallBack callBack, HttpCookie httpCookie) {
		doTask(taskType, url, method, null, callBack, "utf-8", null,
				httpCookie);
	}

	/**
	 * Every request ends here. The cookie and parameters are stored as given, but the header is
	 * always replaced by what getHeader returns, even when none was passed.
	 */
	protected void doTask(TaskType taskType, String url, int method,
			HttpParam httpParameters, HttpCallBack callBack, String charset,
			HttpHeader httpHeader, HttpCookie httpCookie) {
		HttpTask task = new HttpTask();
		task.setTaskType(taskType);
		task.setUrl(url);
		task.setParam(httpParameters);
		task.setMethod(method);
		task.setHttpHeader(getHeader(httpHeader));
		task.setHttpCookie(httpCookie);
		Http.doTask(task, callBack, charset);
	}
}
