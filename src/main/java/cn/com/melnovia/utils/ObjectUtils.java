package cn.com.melnovia.utils;

import android.content.Context;

import cn.com.melnovia.model.CacheObj;

import com.sellatro.baby.core.utils.LogUtils;
import com.sellatro.baby.core.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unused", "unchecked"})
public class ObjectUtils {
    /**
     * cacheDataByMd5 手动生成CacheObj并将其缓存
     *
     * @param data     缓存的数据
     * @param filePath 缓存目录
     * @param fileName 文件名（会自动转换成该文件名的md5存储）
     * @return void 无返回值
     */
    public static void cacheDataByMd5(Context context, String data, String filePath, String fileName) {
        CacheObj obj = new CacheObj(data, context);
        cacheObjByMd5(obj, filePath, fileName);
    }

    /**
     * cacheObjByMd5 将object缓存于指定文件的md5文件中
     *
     * @param obj      Object对象
     * @param filePath 缓存目录
     * @param fileName 文件名（会自动转换成该文件名的md5存储）
     * @return void 无返回值
     */
    public static void cacheObjByMd5(Object obj, String filePath, long fileName) {
        // All cacheObjByMd5 overloads store under the MD5 of the key, so a value cached here must
        // be read with a getObjByMd5 overload of the same key type.
        cacheObj(obj, filePath, Md5Utils.MD5(fileName));
    }

    /**
     * cacheObjByMd5 将object缓存于指定文件的md5文件中
     *
     * @param obj      Object对象
     * @param filePath 缓存目录
     * @param fileName 文件名（会自动转换成该文件名的md5存储）
     * @return void 无返回值
     */
    public static void cacheObjByMd5(Object obj, String filePath, int fileName) {
        cacheObj(obj, filePath, Md5Utils.MD5(fileName));
    }

    /**
     * cacheObjByMd5 将object缓存于指定文件的md5文件中
     *
     * @param obj      Object对象
     * @param filePath 缓存目录
     * @param fileName 文件名（会自动转换成该文件名的md5存储）
     * @return void 无返回值
     */
    public static void cacheObjByMd5(Object obj, String filePath, String fileName) {
        cacheObj(obj, filePath, Md5Utils.MD5(fileName));
    }

    /**
     * cacheObj 将Object缓存于指定文件
     *
     * @param filePath 缓存目录
     * @param fileName   文件名
     * @return void 无返回值
     */
    private static void cacheObj(Object obj, String filePath , String fileName){
        FileOutputStream fileOut = null;
        ObjectOutputStream objOut = null;
        try {
            File file = new File(filePath);
            if(!file.exists()){
                // Missing parent directories are created first; if mkdirs fails, the
                // FileOutputStream below throws and the failure is only logged.
                file.mkdirs();
            }
            file = new File(file,fileName);

            // Opening the stream truncates any existing file, so a write that fails midway leaves
            // a partial file that later reads will reject and return null for.
            fileOut =new FileOutputStream(file);
            objOut = new ObjectOutputStream(fileOut);
            objOut.writeObject(obj);
            objOut.flush();
            fileOut.flush();
        } catch (Exception e) {
            logThrowable(e);
        }finally{
            try {
                // The object stream is closed before the raw stream; each close is guarded
                // separately so a failure in one still lets the other run.
                if(objOut != null){
                    objOut.close();
                }
            } catch (IOException e) {
                logThrowable(e);
            }finally{
                if(fileOut != null){
                    try {
                        fileOut.close();
                    } catch (IOException e) {
                        logThrowable(e);
                    }
                }
            }
        }
    }

    /**
     * getCacheObj 从指定md5文件中获取CacheObj对象
     *
     * @param filePath 缓存目录
     * @param fileName   文件名（会自动转换成该文件名的md5取得值）
     * @return CacheObj 如果有该文件，返回该文件对应的CacheObj对象，否则返回null
     */
    public static CacheObj getCacheObj(String filePath,String fileName){
        // A missing, unreadable or non-CacheObj file is logged and yields null here, since
        // getObjByOriName swallows every exception.
        return (CacheObj) getObjByMd5(filePath, fileName);
    }

    /**
     * getBean 从指定文件获取对象
     * @param tClass 要转换为的对象对应的类文件
     * @param filePath 文件所在目录
     * @param fileName 文件名
     * @return T 成功返回<T>，失败返回null
     */
    public static <T> T getBean(Context context,Class<T> tClass,String filePath,String fileName){
        Object obj = null;
        CacheObj cacheObj = getCacheObj(filePath,fileName);
        try {
            // getCacheObj returns null when nothing is cached; the resulting exception is caught
            // and logged, so the caller gets null rather than a crash.
            if(cacheObj.isNowBean(context)){
                // Which BeanUtils converter applies is decided by the cached object itself against
                // the current context, so data written under one format is still read with the
                // matching parser.
                obj = BeanUtils.nowBean(tClass, new JSONObject(cacheObj.getData()));
            }else {
                obj = BeanUtils.oldBean(tClass, new JSONObject(cacheObj.getData()));
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        return (T) obj;
    }

    /**
     * getCacheArray 从指定直接获取<T>类集合对象
     *
     * @param classZ 数组中的泛型类文件
     * @param filePath 文件所在目录
     * @param fileName 文件名
     * @return ArrayList<T> 如果有该文件，返回该文件对应的ArrayList对象，否则返回null
     */
    public static <T> ArrayList<T> getCacheArray(Context context,Class<T> classZ, String filePath, String fileName){
        CacheObj cacheObj = getCacheObj(filePath, fileName);
        ArrayList<T> array = null;
        // Unlike getBean this checks for null first, so a missing cache gives null, while an
        // unparsable one gives null from the String overloads below.
        if(cacheObj != null){
            String arrayJson = cacheObj.getData();
            if (cacheObj.isNowBean(context)){
                array = getNowBeanArray(classZ, arrayJson);
            }else {
                array = getOldBeanArray(classZ, arrayJson);
            }
        }
        return array;
    }


    /**
     * getNowBeanArray
     * @param classZ 数组中的泛型类文件
     * @param array 实体类Json字符串数组
     * @return ArrayList<T> 返回由泛型<T>构成的ArrayList对象，解析失败返回null
     */
    public static <T> ArrayList<T> getNowBeanArray(Class<T> classZ, String array){
        ArrayList<T> list = null;
        try {
            // Only a malformed JSON string makes this overload return null; per-element failures
            // are handled by the JSONArray overload, which skips them.
            return getNowBeanArray(classZ, new JSONArray(array));
        } catch (Exception e) {
            logThrowable(e);
        }
        return list;
    }

    /**
     * getNowBeanArray
     * @param classZ 数组中的泛型类文件
     * @param array 实体类Json数组
     * @return ArrayList<T> 返回由泛型<T>构成的ArrayList对象，转换失败的元素被跳过
     */
    public static <T> ArrayList<T> getNowBeanArray(Class<T> classZ, JSONArray array){
        ArrayList<T> list = new ArrayList<T>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    // A failing element is logged and left out, so the result can be shorter than
                    // the JSON array but is never null.
                    T t = BeanUtils.nowBean(classZ, array.getJSONObject(i));
                    list.add(t);
                } catch (Exception e) {
                    logThrowable(e);
                }
            }
        return list;
    }


    /**
     * getOldBeanArray
     * @param classZ 数组中的泛型类文件
     * @param array 实体类Json字符串数组
     * @return ArrayList<T> 返回由泛型<T>构成的ArrayList对象，解析失败返回null
     */
    public static <T> ArrayList<T> getOldBeanArray(Class<T> classZ, String array){
        ArrayList<T> list = null;
        try {
            // Same contract as getNowBeanArray(Class, String): null only when the string is not a
            // JSON array.
            return getOldBeanArray(classZ, new JSONArray(array));
        } catch (Exception e) {
            logThrowable(e);
        }
        return list;
    }

    /**
     * getOldBeanArray
     * @param classZ 数组中的泛型类文件
     * @param array 实体类Json数组
     * @return ArrayList<T> 返回由泛型<T>构成的ArrayList对象，转换失败的元素被跳过
     */
    public static <T> ArrayList<T> getOldBeanArray(Class<T> classZ, JSONArray array){
        ArrayList<T> list = new ArrayList<T>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Bad elements are skipped, so list indices need not match JSON indices.
                    T t = BeanUtils.oldBean(classZ, array.getJSONObject(i));
                    list.add(t);
                } catch (Exception e) {
                    logThrowable(e);
                }
            }
        return list;
    }

    /**
     * getObjByMd5 从指定文件的md5中获取对象
     *
     * @param filePath 缓存目录
     * @param fileName   文件名
     * @return Object 如果缓存文件已存在，则返回该Object(强制转换为对应类型即可)，否则返回null
     */
    public static Object getObjByMd5(String filePath, long fileName){
        return getObjByOriName(filePath, Md5Utils.MD5(fileName));
    }

    /**
     * getObjByMd5 从指定文件的md5中获取对象
     *
     * @param filePath 缓存目录
     * @param fileName   文件名
     * @return Object 如果缓存文件已存在，则返回该Object(强制转换为对应类型即可)，否则返回null
     */
    public static Object getObjByMd5(String filePath, int fileName){
        return getObjByOriName(filePath, Md5Utils.MD5(fileName));
    }

    /**
     * getObjByMd5 从指定文件的md5中获取对象
     *
     * @param filePath 缓存目录
     * @param fileName   文件名
     * @return Object 如果缓存文件已存在，则返回该Object(强制转换为对应类型即可)，否则返回null
     */
    public static Object getObjByMd5(String filePath, String fileName){
        return getObjByOriName(filePath, Md5Utils.MD5(fileName));
    }

    /**
     * getObjByOriName 从指定名的文件中获取对象
     *
     * @param filePath 缓存目录
     * @param fileName   文件名
     * @return Object 如果缓存文件已存在，则返回该Object(强制转换为对应类型即可)，否则返回null
     */
    public static Object getObjByOriName(String filePath , String fileName ){
        Object obj = null;
        FileInputStream fileIn = null;
        ObjectInputStream objIn = null;
        try {
            // The path is joined with File(dir, name), as in cacheObj, so filePath need not end
            // with a separator.
            fileIn = new FileInputStream(new File(filePath, fileName));
            objIn = new ObjectInputStream(fileIn); // 若进行强制转换，目标类必须实现了Serializable接口
            obj = objIn.readObject();
            // Streams are closed here and again in finally; the second close on an already closed
            // stream is harmless.
            fileIn.close();
            objIn.close();
        } catch (Exception e) {
            logThrowable(e);
        }finally{
            try {
                if(fileIn != null){
                    fileIn.close();
                }
            } catch (Exception e) {
                logThrowable(e);
            }finally{
                try {
                    if(objIn != null){
                        objIn.close();
                    }
                } catch (Exception e) {
                    logThrowable(e);
                }
            }
        }
        return obj;
    }
    
    
    private static void logThrowable(Throwable e){
    	LogUtils.logThrowable(e);
    }
}
