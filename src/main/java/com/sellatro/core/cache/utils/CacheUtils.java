/*
 * Stores objects as Java-serialized files in the configured file cache directory and reads them
 * back. Writer and reader must use the same file name, and the Md5 variants hash a logical name
 * first so both sides derive it. getObj throws CacheException for a missing file and returns null
 * on read errors; getCacheObj and getCacheArray turn both cases into null.
 */
package com.sellatro.core.cache.utils;

import com.sellatro.baby.core.ui.utils.ConfigsUitls;
import com.sellatro.baby.core.utils.LogUtils;
import com.sellatro.baby.core.utils.Md5Utils;
import com.sellatro.core.exception.CacheException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * @scene: 缓存数据辅助类
 */
public class CacheUtils {
	/**
	 * 获取一个object对象根据Md5的名称
	 * 
	 * @param name
	 * @return
	 */
	public static <T> T getCacheObjByMd5Name(Class<T> t, String name) {
		// The same string always hashes to the same file, so pair this with cacheObjByMd5Name
		// using the identical name.
		return getCacheObj(t, Md5Utils.MD5(name));
	}
	public static <T> ArrayList<T> getCacheArrayByMd5Name(Class<T> t, String name) {
		return getCacheArray(t, Md5Utils.MD5(name));
	}

	/**
	 * 获取一个缓存对象
	 * 
	 * @param name
	 * @return
	 */
	public static <T> T getCacheObj(Class<T> t, String name) {
		T t1 = null;
		try {
			 // The Class argument is not used, and the cast is unchecked, so a stored object of
			 // another type only fails later where the caller uses it.
			 t1 = (T) getObj(ConfigsUitls.getFileCacheDir(), name);
		} catch (Exception e) {
			LogUtils.logThrowable(e);
			LogUtils.logInfo("没有缓存此文件："+name);
		}
		return t1;
	}
	
	/**
	 * 获取一个缓存数组
	 * 
	 * @param name
	 * @return
	 */
	public static <T> ArrayList<T> getCacheArray(Class<T> t, String name) {
		ArrayList<T> t1 = null;
		try {
			 // A missing file is only logged at info level here, without the stack trace that
			 // getCacheObj records.
			 t1 = (ArrayList<T>) getObj(ConfigsUitls.getFileCacheDir(), name);
		} catch (Exception e) {
			LogUtils.logInfo("没有缓存次文件："+name);
		}
		return t1;
	}

	/**
	 * 缓存至md5的文件名称
	 * 
	 * @param name
	 * @return
	 */
	public static void cacheObjByMd5Name(Object object, String name) {
		cacheObj(object, ConfigsUitls.getFileCacheDir(), Md5Utils.MD5(name));
	}

	/**
	 * 写入对象
	 * 
	 * @param object
	 * @param name
	 */
	public static void cacheObj(Object object, String path, String name) {
		ObjectOutputStream objectOutputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			File file = new File(path);
			// mkdirs creates every missing parent on the first write; if it cannot, opening the
			// file below throws and is logged.
			if (!file.exists()) {
				file.mkdirs();
			}
			// FileOutputStream truncates an existing file, so writing the same name replaces the
			// earlier entry. The object must be Serializable.
			fileOutputStream = new FileOutputStream(new File(file, name));
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(object);
			objectOutputStream.flush();
			fileOutputStream.flush();
		} catch (Exception e) {
			LogUtils.logThrowable(e);
		} finally {
			// The object stream is closed first, and the file stream is then closed in a nested
			// finally, so it still closes if the outer close throws.
			if (objectOutputStream != null)
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					LogUtils.logThrowable(e);
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							LogUtils.logThrowable(e);
						}
					}
				}
			else {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						LogUtils.logThrowable(e);
					}
				}
			}
		}

	}

	/**
	 * 获取对象
	 * 
	 * @param name
	 * @return
	 */
	public static Object getObj(String path, String name) {
		Object obj = null;
		FileInputStream fileInputStream;
		ObjectInputStream in = null;
		try {
			// A missing file becomes an unchecked CacheException, since getObj declares no checked
			// exceptions; the callers above catch it.
			fileInputStream = new FileInputStream(new File(path, name));// 获取文件

		} catch (FileNotFoundException e2) {
			throw new CacheException(e2);

		}
		try {
			in = new ObjectInputStream(fileInputStream);
			// Corrupt data, I/O errors and unknown classes go to the catches below, where they are
			// logged and leave obj null.
			obj = in.readObject();
			fileInputStream.close();
			in.close();
		} catch (StreamCorruptedException e) {
			LogUtils.logThrowable(e);
		} catch (IOException e) {
			LogUtils.logThrowable(e);
		} catch (ClassNotFoundException e) {
			LogUtils.logThrowable(e);
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception e) {
					LogUtils.logThrowable(e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							LogUtils.logThrowable(e);
						}
					}
				}
			} else {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						LogUtils.logThrowable(e);
					}
				}
			}

		}

		return obj;
	}

}
