/*
 * Saves a BgLocation object under the name cache_location and loads it back.
 */
package cn.com.melnovia.datacenter.cache;

import android.content.Context;

import cn.com.melnovia.manager.BgLocation;

import com.sellatro.baby.core.utils.LogUtils;

public class CacheLocation extends BaseCache{

    public CacheLocation(Context context) {
        super(context);
    }

    public void cacheLocation(BgLocation bgLocation){
        cacheObjByMd5(bgLocation,"cache_location");
    }

    /**
     * Any exception during the load or the cast is caught and logged as an info message, and null
     * is returned.
     */
    public BgLocation getLocation(){
        BgLocation result = null;
        try {
            result = (BgLocation)getObjByMd5("cache_location");
        }catch (Exception e){
            LogUtils.logInfo("没有缓存位置信息");
        }
        return result;
    }

}
