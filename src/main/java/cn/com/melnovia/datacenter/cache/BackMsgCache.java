/*
 * Caches a back message as string data and reads it back as a BackMsg bean.
 */
package cn.com.melnovia.datacenter.cache;

import android.content.Context;

import cn.com.melnovia.model.BackMsg;

public class BackMsgCache extends BaseCache {

    public BackMsgCache(Context context) {
        super(context);
    }

    /**
     * Reads the backmsg name that setBackMsg writes; any exception is swallowed and null is
     * returned.
     */
    public BackMsg getBackMsg() {
        BackMsg result = null;
        try {
            result = getBean(BackMsg.class);
        } catch (Exception e) {

        }
        return result;

    }

    public void setBackMsg(String data) {
        cacheDataByMd5(data, NAME_BACKMSG);
    }

}
