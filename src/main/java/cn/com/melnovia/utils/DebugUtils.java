/*
 * Logging helpers for debug and error output. Each method that ends in one of the empty-bodied
 * overloads produces no output. The overloads taking int or long convert the value with
 * String.valueOf and pass it on. The error and exception overloads walk the throwable's stack
 * trace, sending one line per frame after a header and a "Caused by:" line.
 */
package cn.com.melnovia.utils;

public class DebugUtils {
	public static final boolean ISTRACE = false;
	/**
	 * Default tag used by the debug and error overloads that take no tag.
	 */
	public static final String TAG = "wibibi";
	private static void debug(String info) {
		debug(TAG,info);
	}
	private static void debug(String tag,String info){
	}
	public static void debug(String tag,int info,Class cls){
		debug(tag,String.valueOf(info),cls);
	}
	public static void debug(String tag,long info,Class cls){
		debug(tag,String.valueOf(info),cls);
	}
	public static void debug(String tag,String info,Class cls) {
	}
	public static void debug(int info,Class cls){
		debug(String.valueOf(info),cls);
	}
	public static void debug(long info,Class cls){
		debug(String.valueOf(info),cls);
	}
	public static void debug(String info,Class cls) {
	}
	private static void error(String tag,String info) {
	}
	private static void error(String info) {
		error(TAG,info);
	}
	public static void error(Throwable e) {
		error("错误:");
		error("Caused by:" + e.toString());
		for (StackTraceElement s : e.getStackTrace()) {
			error(s.toString());
		}
	}
	public static void exception(Exception e) {
		error("异常:");
		error("Caused by:" + e.toString());
		for (StackTraceElement s : e.getStackTrace()) {
			error(s.toString());
		}
	}
	/**
	 * Same as exception(Exception), but every line goes out under the given tag instead of TAG.
	 */
	public static void exception(String tag,Exception e) {
		error(tag,"异常:");
		error(tag,"Caused by:" + e.toString());
		for (StackTraceElement s : e.getStackTrace()) {
			error(tag,s.toString());
		}
	}
	public static void isNull(String name,Object obj,Class cls) {
	}
}
