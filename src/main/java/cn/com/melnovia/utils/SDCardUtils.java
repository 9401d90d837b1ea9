package cn.com.melnovia.utils;

import android.os.Environment;

public class SDCardUtils {
	/**
	 * sdCardCanUse 是否可用
	 * @return boolean  已挂载:true 其他状态:false
	 */
	public static boolean sdCardCanUse(){
		// Only the exact mounted state counts; read-only mounts return false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * getSdCardAbsolutePath 获得SD卡的绝对路径
	 * @return String  SD卡绝对路径
	 */
	public static String getSdCardAbsolutePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
