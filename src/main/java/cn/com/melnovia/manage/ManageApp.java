/*
 * Collects app-wide values in static fields that are filled lazily on first request and then
 * reused for the rest of the process: screen size and density, storage directories, version info
 * and a hashed device identifier. It also returns fixed constants for design width, OS, platform
 * and channel. Numeric fields use -1 and strings use empty as the not-yet-loaded marker, so a
 * lookup that fails leaves the marker in place and is retried on the next call. Each directory is
 * chosen by whether the SD card is usable at its first call, and that choice is then kept.
 */
package cn.com.melnovia.manage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.melnovia.utils.AppUtils;
import cn.com.melnovia.utils.SDCardUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.core.ui.utils.ManagerUitls;
import com.sellatro.baby.core.utils.LogUtils;
import com.sellatro.baby.core.utils.Md5Utils;

/**
 * 管理app
 * 
 */
public class ManageApp {
	/**
	 * -1 means not yet read; the first value read is kept even if the display metrics later
	 * change.
	 */
	private static int screenWidth = -1;
	private static int screenHight = -1;
	private static float density = -1;
	private static String imageFileDir = "";
	private static String appDataDir = "";
	private static String screenShorFileDir = "";
	private static int versionCode = -1;
	private static String versionName = "";
	private static String clientId;
	private static String machineId;

	/***
	 * 设计时候的宽度
	 * 
	 * @return
	 */
	public static int getDesignWidth() {
		return 640;
	}

	/**
	 * 系统标识
	 * @return
	 */
	public static String getOs() {
		return "android";
	}

	/**
	 * 返回ClientId
	 * 
	 * @return
	 */
	public static String getClientId() {
		return clientId;
	}

	/**
	 * 设置ClientId
	 * 
	 * @param clientId
	 */
	public static void setClientId(String clientId) {
		ManageApp.clientId = clientId;
	}

	/*************************** 安卓系统中存储的一些变量 **************************************************/
	/**
	 * 手机屏幕宽度
	 * 
	 * @param context
	 * @return
	 */
	public static int getSreenWidth(Context context) {
		if (screenWidth < 0) {
			screenWidth = getDm(context).widthPixels;
		}
		return screenWidth;
	}

	/**
	 * 屏幕高
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenHight(Context context) {
		if (screenHight < 0) {
			screenHight = getDm(context).heightPixels;
		}
		return screenHight;
	}

	/**
	 * 比例
	 * 
	 * @param context
	 * @return
	 */
	public static float getDensity(Context context) {
		if (density < 0) {
			density = getDm(context).density;
		}
		return density;
	}

	/**
	 * 屏幕
	 * 
	 * @param context
	 * @return
	 */
	private static DisplayMetrics getDm(Context context) {
		return AppUtils.getDisplayMetrics(context);
	}

	/**
	 * @param context
	 * @return 返回应用的文件根目录
	 */
	public static String getAppDataDir(Context context) {
		// Builds a path that ends in a separator. With an SD card it is <sd root>/<app
		// name>/file/<md5 of "app">/. Without one, the same hash folder sits under the cache
		// directory, not under the files directory used for images.
		if (strIsEmpty(appDataDir)) {
			if (sdCardCanUse()) {
				appDataDir = getSdCardDir(context) + "/file/"
						+ Md5Utils.MD5("app") + "/";
			} else {
				appDataDir = getCacheDir(context) + "/"
						+ Md5Utils.MD5("app") + "/";
			}
		}
		return appDataDir;
	}

	/**
	 * 
	 * @param context
	 * @return 返回图片的根目录
	 */
	public static String getImageFileDir(Context context) {
		if (strIsEmpty(imageFileDir)) {
			if (sdCardCanUse()) {
				imageFileDir = getSdCardDir(context) + "/file/image/";
			} else {
				imageFileDir = getFileDir(context) + "/image/";
			}
		}
		return imageFileDir;
	}

	/**
	 * 
	 * @param context
	 * @return 截图存放的地址
	 */
	public static String getScreenshotFileDir(Context context) {
		if (strIsEmpty(screenShorFileDir)) {
			if (sdCardCanUse()) {
				screenShorFileDir = getSdCardDir(context) + "/file/截图/";
			} else {
				// Without an SD card, screenshots share the image folder returned by
				// getImageFileDir.
				screenShorFileDir = getFileDir(context) + "/image/";
			}
		}
		return screenShorFileDir;
	}

	/**
	 * 返回app 的版本Code
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Stays -1 when package info can't be read, so later calls try again.
		if (versionCode < 0) {
			PackageInfo packagetInfo = getPackagetInfo(context);
			if (packagetInfo != null) {
				versionCode = packagetInfo.versionCode;

			}
		}
		return versionCode;
	}

	/**
	 * 
	 * @param context
	 * @return 返回版本号
	 */
	public static String getVersionName(Context context) {

		if (strIsEmpty(versionName)) {
			PackageInfo packagetInfo = getPackagetInfo(context);
			if (packagetInfo != null) {
				versionName = packagetInfo.versionName;

			}
		}

		return versionName;
	}

	/**
	 * 获取 PacketInfo
	 * 
	 * @param context
	 * @return
	 */
	private static PackageInfo getPackagetInfo(Context context) {
		// Flag 0 asks for no extra package details. A NameNotFoundException is logged and turned
		// into null, which both version getters treat as not loaded.
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.logThrowable(e);
			packageInfo = null;
		}
		return packageInfo;
	}

	/**
	 * 字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	private static boolean strIsEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	/**
	 * 缓存目录的绝对路径
	 * 
	 * @param context
	 * @return
	 */
	private static String getCacheDir(Context context) {
		return AppUtils.getCacheDirAbsolutePath(context);
	}

	/**
	 * @param context
	 * @return 文件目录的绝对路径
	 */
	private static String getFileDir(Context context) {
		return AppUtils.getFileDirAbsolutePath(context);
	}

	/**
	 * SD卡能用吗
	 * 
	 * @return
	 */
	private static boolean sdCardCanUse() {
		return SDCardUtils.sdCardCanUse();
	}

	/**
	 * 返回SD卡
	 * 
	 * @param context
	 * @return
	 */
	private static String getSdCardDir(Context context) {
		// For example, an app named Demo gives <sd root>/Demo, which the directory getters then
		// extend with /file/... folders.
		return SDCardUtils.getSdCardAbsolutePath() + "/" + getAppName(context);
	}
	/**
	 * 
	 * @param context
	 * @return	获取app name
	 */
	private static String getAppName(Context context) {
		return AppUtils.getAppName(context);
	}
	
	/**
	 * 渠道Id
	 * @return
	 */
	public static String  getChannelID() {
		return "2001";
	}

	/**
	 * 获取手机唯一标识制
	 * 
	 * @param context
	 * @return
	 */
	private static String generateMachineId(Context context) {
		// Stays empty on any failure, which makes getMachineId retry on its next call.
		String ret = "";
		try {
			// A null from getDeviceId still joins the string below, as the text null.
			String szImei = ManagerUitls.getTelephonyManager(context)
					.getDeviceId();
			// After the fixed prefix, appends one digit per Build field, its length mod 10. For
			// example, a BOARD of seven characters adds 7, giving 35 followed by 13 digits.
			String szDevIDShort = "35" + (Build.BOARD.length() % 10)
					+ (Build.BRAND.length() % 10)
					+ (Build.CPU_ABI.length() % 10)
					+ (Build.DEVICE.length() % 10)
					+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
					+ (Build.ID.length() % 10)
					+ (Build.MANUFACTURER.length() % 10)
					+ (Build.MODEL.length() % 10)
					+ (Build.PRODUCT.length() % 10)
					+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
					+ (Build.USER.length() % 10);
			String szAndroidID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String szLongID = szImei + szDevIDShort + szAndroidID;
			// Sends the joined device id, Build digits and ANDROID_ID through MD5, so the raw
			// identifiers are not returned.
			ret = Md5Utils.MD5(szLongID);
		} catch (Exception e) {
			LogUtils.logThrowable(e);
		}
		return ret;
	}

	/**
	 * 返回手机的唯一标识
	 * 
	 * @param context
	 * @return
	 */
	public static String getMachineId(Context context) {
		// An empty result from a failed earlier attempt is regenerated here rather than kept.
		if (TextUtils.isEmpty(machineId)) {
			machineId = ManageApp.generateMachineId(context);
		}
		return machineId;
	}

	/**
	 * 平台
	 * 
	 * @return
	 */
	public static String getPlatform() {
		return "Android";
	}

}
