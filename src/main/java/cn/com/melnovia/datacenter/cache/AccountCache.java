/*
 * Stores and reads the signed-in account's data under the app data directory through BaseCache.
 * Login parameters and open info are kept as objects, while the current user and unread counts are
 * kept as string data and read back as beans. Unread counts and open info are kept per user by
 * appending getUid() to the name.
 */
package cn.com.melnovia.datacenter.cache;

import android.content.Context;

import cn.com.melnovia.enumparams.OpenType;
import cn.com.melnovia.model.LoginParam;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.UnReadCount;
import cn.com.melnovia.model.User;

public class AccountCache extends BaseCache {
    public AccountCache(Context context) {
        super(context);
    }

    public void setLoginParam(LoginParam lp){
        cacheObjByMd5(lp,NAME_LOGIN_PARAM);
    }
    public LoginParam getLoginParam(){
                return (LoginParam) getObjByMd5(NAME_LOGIN_PARAM);
    }

    public void setNowUser(String data) {
        cacheDataByMd5(data, NAME_NOW_USER);
    }

    public User getNowUser() {
        return getBean(User.class, NAME_NOW_USER);

    }

    /**
     * The name ends with the current uid, so uid "42" gives "unread_count42" and each account
     * keeps its own count.
     */
    public void setUnreadCount(String data) {
        cacheDataByMd5(data, NAME_UNREAD_COUNT + getUid());
    }

    public UnReadCount getUnreadCount() {
        return getBean(UnReadCount.class, NAME_UNREAD_COUNT + getUid());
    }

    public void setOpenInfo(OpenInfo openInfo,OpenType type){
        cacheObjByMd5(openInfo, NAME_OPENINFO +type.name() + getUid());
    }

    public OpenInfo getOpenInfo(OpenType type){
        return (OpenInfo) getObjByMd5(NAME_OPENINFO +type.name() + getUid());
    }
}
