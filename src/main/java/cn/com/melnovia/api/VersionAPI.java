/*
 * Asks a separate upgrade endpoint for version information with a parameterless GET tagged
 * TS_CHECK_VERSION, reporting through the caller's callback.
 */
package cn.com.melnovia.api;

import android.content.Context;

import cn.com.melnovia.api.base.BaseAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.callback.HttpCallBack;

public class VersionAPI extends BaseAPI {
	public VersionAPI(Context context) {
		super(context);
	}

	public void checkVersion(HttpCallBack callBack) {
		this.doTask(TaskType.TS_CHECK_VERSION,
				"http://mgt.portal.example:9080/wbclient/software/upgrade.do", Http.GET, callBack);
	}

}
