package com.sellatro.baby.core.ui.interfaces;

import android.content.Context;
import android.view.View;

import java.util.Collection;

/**
 * @scene: 核心的接口
 */
public interface Core {
	/***************************
	 * 
	 * 输出的日志类
	 * 
	 ***************************/
	public void logVerbose(String format);

	public void logInfo(String format);

	public void logDebug(String format);

	public void logWarning(String format);

	public void logError(String format);

	public void logVerbose(Object format);

	public void logInfo(Object format);

	public void logDebug(Object format);

	public void logWarning(Object format);

	public void logError(Object format);

	public void logThrowable(Throwable throwable);

	/**
	 * isNull takes a tag and an object but returns nothing, so callers cannot use it as a test.
	 */
	public void isNull(String tag, Object format);

	public void logArray(String tag, Collection<?> collection);

	public Context getContext();

	/**
	 * Takes a layout resource id and returns the inflated view.
	 */
	public View inflate(int id);

}
