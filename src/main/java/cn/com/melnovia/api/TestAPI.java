/*
 * Issues a single fixed GET request under TS_TEST, with no caller input other than the callback.
 */
package cn.com.melnovia.api;

import android.content.Context;

import cn.com.melnovia.api.base.BaseAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.callback.HttpCallBack;

public class TestAPI extends BaseAPI {

    public TestAPI(Context context) {
        super(context);
    }
    
    public void test(HttpCallBack callback){
        HttpParam param=new HttpParam();
        // Both values are fixed: resp_type html and a page_size of 20.
        param.add("resp_type", "html");
        param.add("page_size", 20);
        doTask(TaskType.TS_TEST, "", Http.GET, callback, param);
    }

}
