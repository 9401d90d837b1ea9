package cn.com.melnovia.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class AppUtils {

	/**
	 * The application's label, used as a folder name.
	 */
	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String getCacheDirAbsolutePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	public static String getFileDirAbsolutePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
