/*
 * Fixed settings: file and image cache directories under one folder on the SD card root, a log
 * tag, an isTract flag fixed at false, and the 640-pixel design width that ViewUtils scales from.
 */
package com.sellatro.baby.core.ui.utils;

import cn.com.melnovia.utils.SDCardUtils;

/**
 * @scene: 常规参数配置
 */
public class ConfigsUitls {
	public static String getRootDir(){
		return SDCardUtils.getSdCardAbsolutePath()+"/zumi/";
	}
	
	public static String getFileCacheDir(){
		return SDCardUtils.getSdCardAbsolutePath()+"/zumi/file/cache/";
	}
	
	public static String getImageCacheDir(){
		return SDCardUtils.getSdCardAbsolutePath()+"/zumi/image/";
	}
	
	public static String getLogTag() {
		return "wbb";
	}
	
	public static boolean isTract(){
		return false;
	}

	public static int getDesignWidth() {
		return 640;

	}
}
