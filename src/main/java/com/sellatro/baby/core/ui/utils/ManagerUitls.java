/*
 * Shorthand getters that fetch a system service from the given Context and cast it to its manager
 * type. getPackageManager asks the Context directly instead, and ViewUtils reads display metrics
 * through getWindowManager.
 */
package com.sellatro.baby.core.ui.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * @scene: 系统管理类的快速获取
 */
public class ManagerUitls {
	public static InputMethodManager getInputMethodManager(Context context){
		return (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	public static NotificationManager getNotificationManager(Context context){
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	public static ConnectivityManager getConnectivityManager(Context context){
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public static PackageManager getPackageManager(Context context){
		return context.getPackageManager();
	}

	/**
	 * The cast applies to whatever getSystemService returns, so a null result comes back as null.
	 */
	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
