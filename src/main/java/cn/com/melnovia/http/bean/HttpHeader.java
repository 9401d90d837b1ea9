/*
 * Keeps header name/value pairs in insertion order in two parallel lists. DealHttp sets each pair
 * on the outgoing request and builds a new instance from every response header.
 */
package cn.com.melnovia.http.bean;

import cn.com.melnovia.utils.StringUtils;

import java.util.ArrayList;

public class HttpHeader 
{
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();
	/**
	 * 给http请求添加一组头信息
	 * @param key
	 * @param value
	 */
	public void add(String key, String value)
	{
		// Dropping a blank key or null value as a pair keeps the lists aligned, so index i of one
		// matches index i of the other.
		if (StringUtils.isNotBlank(key) && value != null)
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	/**
	 * 返回头信息的长度
	 * @return
	 */
	public int size()
	{
		return mKeys.size();
	}
	/**
	 * 返回位置为location的头信息key
	 * @param location
	 * @return
	 */
	public String getKey(int location)
	{
		return location >= 0 && location < mKeys.size() ?mKeys.get(location):"";
	}
	/**
	 * 返回位置为location的头信息value
	 * @param location
	 * @return
	 */
	public String getValue(int location)
	{
		return location >= 0 && location < mKeys.size() ?mValues.get(location):"";
	}
	/**
	 * 清空http请求头
	 */
	public void clear()
	{
		mKeys.clear();
		mValues.clear();
	}
}
