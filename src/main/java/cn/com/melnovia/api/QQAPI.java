/*
 * Asks QQ's public OAuth endpoint graph.qq.com/oauth2.0/me about a QQ access token, under
 * TS_GET_OPEN_ID.
 */
package cn.com.melnovia.api;

import android.content.Context;

import cn.com.melnovia.api.base.BaseAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.callback.HttpCallBack;

public class QQAPI extends BaseAPI {

    public QQAPI(Context context) {
        super(context);
    }

    public void getOpenId(String qqToken, HttpCallBack callback) {
        HttpParam param = new HttpParam();
        // The token is sent as is under access_token; nothing is checked locally.
        param.add("access_token", qqToken);
        doTask(TaskType.TS_GET_OPEN_ID, "https://graph.qq.com/oauth2.0/me", Http.GET, callback, param);
    }
}
