/*
 * Sends moderation requests to the manager service. Each method puts ids and flags into a fresh
 * HttpParam from getHttpParam and picks an endpoint under one base URL. It then passes them by
 * GET, with a TaskType and callback, to the inherited doTask. Paired operations share an endpoint
 * and parameter set and differ only in TaskType. So any difference in what reaches the server
 * comes from the flag values the caller passes.
 */
package cn.com.melnovia.api;

import android.content.Context;

import cn.com.melnovia.api.base.BaseAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.callback.HttpCallBack;

/**
 * 管理用户操作接口
 */
public class ManagerAPI extends BaseAPI {

	protected final String SERVER_URL_PRIX = "http://access.portal-service.example/wbcportal/manager/";

	protected final String DO_CTRL_LIST 		= "ctrl_list.do";
	protected final String DO_LOCK_USER 		= "lock_user.do";
	protected final String DO_TOP_BLOG = "top_blog.do";
	protected final String DO_REPLY_STATUS = "reply_status.do";

	public ManagerAPI(Context mContext) {
		super(mContext);
	}

	protected HttpParam getHttpParam() {
		// Returns a new HttpParam on each call, so parameters added for one request never carry
		// into another.
		return new HttpParam();
	}
	
	/**
	 * 管理用户操作API
	 * 
	 * @param id
	 * @param areaId
	 * @param topFlag
	 * @param httpCallBack
	 */
	public void ctrolList( long id,  long areaId, int topFlag, HttpCallBack httpCallBack) {
		// id, area_id and top_flag are sent as given. This matches topBlogTask's parameters but
		// targets ctrl_list.do with TS_CTRL_LIST.
		HttpParam httpParam = getHttpParam();
		httpParam.add("id", id);
		httpParam.add("area_id", areaId);
		httpParam.add("top_flag", topFlag);
		doTask(TaskType.TS_CTRL_LIST, SERVER_URL_PRIX + DO_CTRL_LIST, Http.GET,
				httpCallBack, httpParam);
	}

	/**
	 * 禁言
	 */
	public void lockUserTask(long uid, HttpCallBack httpCallBack) {
		HttpParam httpParam = getHttpParam();
		// Only the user id is sent.
		httpParam.add("uid", uid);
		doTask(TaskType.TS_LOCK_USER, SERVER_URL_PRIX + DO_LOCK_USER, Http.GET,
				httpCallBack, httpParam);
	}

	/**
	 * 置顶
	 */
	public void topBlogTask(long id, long area_id, int top_flag,
							HttpCallBack httpCallBack) {
		HttpParam httpParam = getHttpParam();
		httpParam.add("id", id);
		httpParam.add("area_id", area_id);
		httpParam.add("top_flag", top_flag);
		doTask(TaskType.TS_TOP_BLOG, SERVER_URL_PRIX + DO_TOP_BLOG, Http.GET,
				httpCallBack, httpParam);
	}

	/**
	 * 取消置顶
	 */
	public void unTopBlogTask(long id, long area_id, int top_flag,
			HttpCallBack httpCallBack) {
		// Same endpoint and parameters as topBlogTask, and only TS_UNTOP_BLOG differs. The request
		// itself differs only by the top_flag the caller passes.
		HttpParam httpParam = getHttpParam();
		httpParam.add("id", id);
		httpParam.add("area_id", area_id);
		httpParam.add("top_flag", top_flag);
		doTask(TaskType.TS_UNTOP_BLOG, SERVER_URL_PRIX + DO_TOP_BLOG, Http.GET,
				httpCallBack, httpParam);
	}

	/**
	 * 审核通过
	 */
	public void replyStatusTask(long id, int reply_flag,
			HttpCallBack httpCallBack) {
		HttpParam httpParam = getHttpParam();
		httpParam.add("id", id);
		httpParam.add("reply_flag", reply_flag);
		doTask(TaskType.TS_REPLY_STATUS, SERVER_URL_PRIX + DO_REPLY_STATUS, Http.GET,
				httpCallBack, httpParam);
	}

	/**
	 * 审核不通过
	 */
	public void unreplyStatusTask(long id, int reply_flag,
			HttpCallBack httpCallBack) {
		// Same as replyStatusTask except for TS_UNREPLY_STATUS. The request sent differs only by
		// the reply_flag the caller passes.
		HttpParam httpParam = getHttpParam();
		httpParam.add("id", id);
		httpParam.add("reply_flag", reply_flag);
		doTask(TaskType.TS_UNREPLY_STATUS, SERVER_URL_PRIX + DO_REPLY_STATUS,
				Http.GET, httpCallBack, httpParam);
	}

}
