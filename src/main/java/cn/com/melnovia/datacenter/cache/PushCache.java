/*
 * Stores a push sequence number as an object.
 */
package cn.com.melnovia.datacenter.cache;

import android.content.Context;

public class PushCache extends BaseCache {

    public PushCache(Context context) {
        super(context);
    }

    public void setPushFromSeq(long seq) {
        cacheObjByMd5(seq, NAME_PUSH_FROM_SEQ);
    }

    /**
     * Returns -1 when nothing is stored under the name.
     */
    public long getPushFromSeq() {
        Object obj = getObjByMd5(NAME_PUSH_FROM_SEQ);
        return obj == null ? -1 : (long) obj;
    }
}
