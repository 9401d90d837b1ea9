/*
 * Reports a share to the portal's share/weixin.do endpoint by GET, using a fresh HttpParam per
 * request.
 */
package cn.com.melnovia.api;

import android.content.Context;

import cn.com.melnovia.api.base.BaseAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.callback.HttpCallBack;

public class ShareAPI extends BaseAPI {

    protected final String SERVER_URL_PRIX = "http://access.portal.example/wbcportal/share/";
    protected final String DO_WEIXIN = "weixin.do";

    public ShareAPI(Context context) {
        super(context);
    }

    protected HttpParam getHttpParameters() {
        return new HttpParam();
    }
    
    /**
     * id and stype are sent as given, and share is added as a string; for example, id 7, stype 1
     * and share s send id=7, stype=1 and share=s.
     */
    public void weixin(long id,int stype,String share,HttpCallBack callback){
        HttpParam param=getHttpParameters();
        param.add("id", id);
        param.add("stype", stype);
        param.add("share", share);
        doTask(TaskType.TS_WEIXIN, SERVER_URL_PRIX + DO_WEIXIN, Http.GET, callback, param);
    }
    
}
