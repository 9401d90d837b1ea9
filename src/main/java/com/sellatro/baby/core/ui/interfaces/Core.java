/*
 * Declares the common surface of a UI component: logging at each level with String and Object
 * overloads, logging of throwables and collections, a null check by tag, and access to a Context
 * plus layout inflation by resource id.
 */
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
	public void logVerbose(String msg);

	public void logInfo(String msg);

	public void logDebug(String msg);

	public void logWarning(String msg);

	public void logError(String msg);

	public void logVerbose(Object msg);

	public void logInfo(Object msg);

	public void logDebug(Object msg);

	public void logWarning(Object msg);

	public void logError(Object msg);

	public void logThrowable(Throwable throwable);

	public void isNull(String tag, Object obj);

	public void logArray(String tag, Collection<?> collection);

	public Context getContext();

	public View inflate(int id);

}
