/*
 * Collects request parameters as an ordered list of keys with parallel values: a String,
 * URLEncoderStr, File or boxed primitive. paramForGet turns the pairs into a query string.
 * DealHttp reads them by index to build a form or multipart POST body, choosing the encoding from
 * each value's runtime class. The multipart flag only records the caller's choice, which
 * HttpTask.isMultipart reads.
 */
package cn.com.melnovia.http.bean;

import cn.com.melnovia.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpParam 
{
	private final String CLASSNAME_STRING = "java.lang.String";
	private final String CLASSNAME_URLENCODE_STRING = "cn.com.melnovia.http.bean.URLEncoderStr";
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<Object> mValues = new ArrayList<Object>();
	private boolean isMultipart;
	
	public HttpParam()
	{
		
	}
	
	public HttpParam(boolean isMultipart)
	{
		this.isMultipart = isMultipart;
	}
	/**
	 * 给http请求添加字符串类型的一组参数
	 * @param key
	 * @param value
	 */
	public void add(String key, String value)
	{
		// String pairs need both key and value to pass StringUtils.isNotBlank. The other overloads
		// check only the key, plus null for File.
		if (StringUtils.isNotBlank(key, value))
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, URLEncoderStr value)
	{
		if (StringUtils.isNotBlank(key))
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	/**
	 * Primitives are boxed (int becomes Integer and so on) and later written with String.valueOf,
	 * so 3 gives "3".
	 */
	public void add(String key, int value)
	{
		if (StringUtils.isNotBlank(key))
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, long value)
	{
		if (StringUtils.isNotBlank(key))
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, boolean value)
	{
		if (StringUtils.isNotBlank(key))
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, double value)
	{
		if (StringUtils.isNotBlank(key))
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, char value)
	{
		if (StringUtils.isNotBlank(key))
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, float value)
	{
		if (StringUtils.isNotBlank(key))
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, File value)
	{
		if (StringUtils.isNotBlank(key) && value != null)
		{
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public int size()
	{
		return mKeys.size();
	}
	
	public String getKey(int location)
	{
		return location >= 0 && location < mKeys.size() ?mKeys.get(location):"";
	}
	
	public Object getValue(String key)
	{
		// indexOf finds the first match, so with duplicate keys only the earliest value is
		// returned; an unknown key gives null.
		int index = mKeys.indexOf(key);
		return index >= 0 && index < mKeys.size() ?mValues.get(index):null;
	}
	
	public Object getValue(int location)
	{
		return location >= 0 && location < mKeys.size() ?mValues.get(location):null;
	}
	/**
	 * 返回拼装好的请求参数
	 * @return
	 */
	public String paramForGet() 
	{
		if (mKeys != null && mKeys.size() > 0)
		{
			StringBuilder sb = new StringBuilder();
			boolean isFirst = true;
			for (int loc = 0;loc < this.size();loc ++)
			{
				if (isFirst)
				{
					isFirst = false;
				}
				else
				{
					sb.append("&");
				}
				String _key = this.getKey(loc);
				Object value = this.getValue(loc);
				String _value = "";
				// Exact class names decide the encoding. A String is URL-encoded with the
				// single-argument URLEncoder.encode, a URLEncoderStr is inserted from getStr() as
				// is, and anything else goes through String.valueOf. For pairs a="x y" and n=3 the
				// result is a=x+y&n=3.
				String className = value.getClass().getName();
				if (CLASSNAME_STRING.equals(className))
				{
					_value = URLEncoder.encode((String) value);
				}
				else if (CLASSNAME_URLENCODE_STRING.equals(className))
				{
					_value = ((URLEncoderStr)value).getStr();
				}
				else
				{
					_value = String.valueOf(value);
				}
				
				if (StringUtils.isNotBlank(_key,_value))
				{
					sb.append(_key + "=" + _value);
				}
			}
			
			return sb.toString();
		}
		return "";
	}

	public boolean isMultipart() {
		return isMultipart;
	}

	public void setMultipart(boolean isMultipart) {
		this.isMultipart = isMultipart;
	}
}
