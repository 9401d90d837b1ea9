/*
 * Fetches push messages without doTask or a callback: it builds an HttpTask and returns what
 * DealHttp.request gives back.
 */
package cn.com.melnovia.api;

import android.content.Context;

import cn.com.melnovia.api.base.BaseAPI;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.net.DealHttp;

public class PushAPI extends BaseAPI {
    protected final String SERVER_URL_PRIX = "http://access.portal.example/wbcportal/push/";
    protected final String DO_ANDROID_MSG="android_msg.do";
    
    public PushAPI(Context context) {
        super(context);
    }

    public HttpTask getPushMessage(long fromSeq) {
        HttpTask task = new HttpTask();
        task.setUrl(SERVER_URL_PRIX + DO_ANDROID_MSG);
        // A fromSeq of zero or less attaches no parameters at all, so from_seq is only sent for
        // positive values.
        if (fromSeq > 0) {
            HttpParam param = new HttpParam();
            param.add("from_seq", fromSeq);
            task.setParam(param);
        }

        task.setMethod(Http.GET);
        try {
            // If request throws, the exception is dropped and the locally built task is returned
            // as it was.
            task = new DealHttp(null).request(task);
        } catch (Exception e) {

        }
        return task;
    }
}
