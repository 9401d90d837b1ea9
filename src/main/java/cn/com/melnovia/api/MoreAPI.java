/*
 * Requests for the "more" section: the module list, the start-up ad and feedback submission, all
 * joined to one base path and passed to doTask with their own TaskType.
 */
package cn.com.melnovia.api;

import android.content.Context;

import cn.com.melnovia.api.base.BaseAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.model.HttpParameters;

public class MoreAPI extends BaseAPI {

    protected final String SERVER_URL_PRIX = "http://access.portal.example/wbcportal/more/";
    protected final String DO_MODULE_LIST = "module_list.do";
    protected final String DO_START_AD="start_ad.do";
    protected final String DO_FEEDBACK="feedback.do";
    
    
    public MoreAPI(Context context) {
        super(context);
    }

    /**
     * Returns an HttpParameters, a different type from the HttpParam the other classes use;
     * sendFeedback in this class builds an HttpParam directly.
     */
    protected HttpParameters getHttpParameters() {
        return new HttpParameters();
    }

    /**
     * No parameters; the module list comes back under TS_GET_MORE.
     */
    public void getMore(HttpCallBack callback) {
        doTask(TaskType.TS_GET_MORE, SERVER_URL_PRIX + DO_MODULE_LIST, Http.GET, callback);
    }
    
    public void getAd(HttpCallBack callback){
        doTask(TaskType.TS_GET_AD, SERVER_URL_PRIX + DO_START_AD, Http.GET, callback);
    }

    /** 意见反馈 */
    public void sendFeedback(String content, HttpCallBack callback){
        // The feedback text is the only parameter and is sent by POST rather than GET.
        HttpParam param=new HttpParam();
        param.add("content", content);
        doTask(TaskType.TS_FEEDBACK, SERVER_URL_PRIX + DO_FEEDBACK, Http.POST, callback, param);
    }
}
