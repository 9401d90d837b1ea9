/*
 * Base for the cache classes: it holds a Context and routes each store and load to ObjectUtils,
 * resolving the app data directory through ManageApp on every call. String data written by
 * cacheDataByMd5 is read back with getBean or getCacheArray, and objects written by cacheObjByMd5
 * are read with getObjByMd5. The subclasses keep each name on one matching pair. The NAME_
 * constants are the names that entries are stored under.
 */
package cn.com.melnovia.datacenter.cache;

import android.content.Context;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.utils.ObjectUtils;

import java.util.ArrayList;

public class BaseCache {

    protected static final String NAME_NOW_USER = "now_user";
    protected static final String NAME_LOGIN_PARAM = "login_param";
    protected static final String NAME_BACKMSG = "backmsg";
    protected static final String NAME_CONTENTLIST = "Contentlist";
    protected static final String NAME_UNREAD_COUNT = "unread_count";


    //社区缓存文件名
    protected static final String NAME_SHEQUS = "shequs";
    protected static final String NAME_FOCUSES = "focuses";
    protected static final String NAME_DETAIL_FOCUSES = "detail_focuses";
    protected static final String NAME_OPENINFO ="openInfo";

    //波宝缓存文件名
    protected static final String NAME_LUNBOS = "lunbos";
    protected static final String NAME_BOBAOS = "bobaos";

    protected static final String NAME_PUSH_FROM_SEQ = "push_from_seq";

    /**
     * May be null; hasContext lets callers check it, and setContext replaces it after
     * construction.
     */
    private Context context;

    public BaseCache(Context context) {
        this.context = context;
    }

    public boolean hasContext() {
        return context != null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected String getAppDataDir() {
        return ManageApp.getAppDataDir(context);
    }

    protected void cacheDataByMd5(String data, String name) {
        ObjectUtils.cacheDataByMd5(context, data, getAppDataDir(), name);
    }

    protected <T> T getBean(Class<T> clazz, String name) {
        return ObjectUtils.getBean(context, clazz, getAppDataDir(), name);
    }

    protected void cacheObjByMd5(Object obj, String name) {
        ObjectUtils.cacheObjByMd5(obj, getAppDataDir(), name);
    }

    protected Object getObjByMd5(String name) {
        return ObjectUtils.getObjByMd5(getAppDataDir(), name);
    }

    /**
     * Unlike the two-argument form, the name is fixed to NAME_BACKMSG, so this reads only the back
     * message entry.
     */
    protected <T> T getBean(Class<T> clazz) {
        return ObjectUtils.getBean(context, clazz, getAppDataDir(), NAME_BACKMSG);
    }

    protected <T> ArrayList<T> getCacheArray(Class<T> clazz, String name) {
        return ObjectUtils.getCacheArray(context, clazz, getAppDataDir(), name);
    }

    /**
     * Gives the current user's id from UserParameters; subclasses append it to names to keep each
     * user's entries apart.
     */
    protected String getUid(){
        return UserParameters.getUid(context);
    }

}
