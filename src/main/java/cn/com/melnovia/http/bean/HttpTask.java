/*
 * Describes one HTTP request and, after DealHttp runs it, carries the response back in the same
 * object: status code, body, response headers and cookies. Callers set url, method and an
 * HttpParam before adding parameters; headers and cookies are created on first add. taskType is
 * only stored and returned here.
 */
package cn.com.melnovia.http.bean;

import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;

import java.io.File;

public class HttpTask
{
	private String url;
	private int method;
	/**
	 * Must be set with setParam before addParam, isMultipart or a POST request, since those use it
	 * directly.
	 */
	private HttpParam param;
	private HttpHeader httpHeader;
	private HttpCookie httpCookie;
	/**
	 * data and responseCode start as null and 0 and are filled by DealHttp from the response body
	 * and status line.
	 */
	private String data;
	private int responseCode;
	private TaskType taskType;
	
	/**
	 * 给http请求添加字符串类型的一组参数
	 * @param key
	 * @param value
	 */
	public void addParam(String key, String value)
	{
		param.add(key, value);
	}
	
	public void addParam(String key, int value)
	{
		param.add(key, value);
	}
	
	public void addParam(String key, long value)
	{
		param.add(key, value);
	}
	
	public void addParam(String key, boolean value)
	{
		param.add(key, value);
	}
	
	public void addParam(String key, double value)
	{
		param.add(key, value);
	}
	
	public void addParam(String key, char value)
	{
		param.add(key, value);
	}
	
	public void addParam(String key, float value)
	{
		param.add(key, value);
	}
	
	public void addParam(String key, File value)
	{
		param.add(key, value);
	}
	/**
	 * 给http添加一组头
	 * @param key
	 * @param value
	 */
	public void addHeader(String key, String value)
	{
		// Created lazily, so hasHttpHeader stays false until a pair with a non-blank key and
		// non-null value is actually added.
		if (httpHeader == null)
		{
			httpHeader = new HttpHeader();
		}
		httpHeader.add(key, value);
	}
	/**
	 * 给http请求添加一组cookie参数
	 * @param key
	 * @param value
	 */
	public void addCookie(String key, String value)
	{
		if (httpCookie == null)
		{
			httpCookie = new HttpCookie();
		}
		httpCookie.add(key, value);
	}
	
	
	/**
	 * 是否要将http转变为multipart/form-data形式数据
	 * @return
	 */
	public boolean isMultipart()
	{
		return param.isMultipart();
	}
	
	/**
	 * 拼装get请求的url参数
	 * @return
	 */
	public String paramForGet() 
	{
		if (method != Http.GET)
		{
			throw new RuntimeException("不是get方法");
		}

		return param == null ? "":"?" + param.paramForGet();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public HttpParam getParam() {
		return param;
	}

	public void setParam(HttpParam param) {
		this.param = param;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public HttpHeader getHttpHeader() {
		return httpHeader;
	}

	public void setHttpHeader(HttpHeader httpHeader) {
		this.httpHeader = httpHeader;
	}

	public boolean hasHttpHeader() {
		return httpHeader != null && httpHeader.size() > 0;
	}
	
	public HttpCookie getHttpCookie() {
		return httpCookie;
	}

	public void setHttpCookie(HttpCookie httpCookie) {
		this.httpCookie = httpCookie;
	}
	
	public boolean hasHttpCookie() {
		return httpCookie != null && httpCookie.size() > 0;
	}
	
	public TaskType getTaskType()
	{
		return taskType;
	}
	
	public void setTaskType(TaskType taskType)
	{
		this.taskType = taskType;
	}
}
