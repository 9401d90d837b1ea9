/*
 * Keeps cookie name/value pairs in insertion order in two parallel lists. DealHttp reads one to
 * set request cookies and builds another from the client's cookie store after the response.
 */
package cn.com.melnovia.http.bean;

import cn.com.melnovia.utils.StringUtils;

import java.util.ArrayList;

public class HttpCookie
{
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();
	
	/**
	 * 给http请求添加一组cookie参数
	 * @param key
	 * @param value
	 */
	public void add(String key, String value)
	{
		// Blank keys and null values are skipped together, so both lists keep the same length;
		// duplicate keys are kept.
		if (StringUtils.isNotBlank(key) && value != null)
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	/**
	 * 返回cookie参数个数
	 * @return
	 */
	public int size()
	{
		return mKeys.size();
	}
	/**
	 * 返回一组cookie参数的key
	 * @param location
	 * @return
	 */
	public String getKey(int location)
	{
		// An out-of-range index yields an empty string rather than throwing.
		return location >= 0 && location < mKeys.size() ?mKeys.get(location):"";
	}
	/**
	 * 返回一组cookie参数的value
	 * @param location
	 * @return
	 */
	public String getValue(int location)
	{
		return location >= 0 && location < mKeys.size() ?mValues.get(location):"";
	}
	/**
	 * 清空cookie参数
	 */
	public void clear()
	{
		mKeys.clear();
		mValues.clear();
	}
}
