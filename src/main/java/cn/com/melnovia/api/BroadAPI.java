/*
 * Builds GET requests for the broadcast service. Each public method fills a fresh HttpParam with
 * paging, keyword or id values and joins one of three URL prefixes with an endpoint name. It then
 * passes these, with a TaskType and the caller's HttpCallBack, to the inherited doTask. No request
 * state is kept in the object between calls, and the TaskType tags which request a reply belongs
 * to.
 */
package cn.com.melnovia.api;

import android.content.Context;

import cn.com.melnovia.api.base.BaseAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.model.HttpParameters;

import com.sellatro.baby.core.utils.LogUtils;

/**
 * @ClassName BroadAPI
 * @Description 播报接口
 */
public class BroadAPI extends BaseAPI {

	/**
	 * The three base URLs divide the calls. The broad/ prefix serves carousel, hot words, the
	 * more-list and later search pages. The wbclient prefix serves only the first search page. The
	 * broad12/ prefix serves the main list, channel and subject calls.
	 */
	protected final String SERVER_URL_PRIX = "http://access.portal-service.example/wbcportal/broad/";
	protected final String SERVER_URL_PRIX_WBCLIENT = "http://access.portal-service.example/wbclient/broad/";
	protected final String SERVER_URL_PRIX_12 = "http://access.portal-service.example/wbcportal/broad12/";
	/**
	 * Endpoint names are appended to a prefix; for example, SERVER_URL_PRIX plus DO_FOCUS ends in
	 * broad/focus.do.
	 */
	protected final String DO_FOCUS 		= "focus.do";// 播报轮播
	protected final String DO_LIST 		= "list.do";// 播报列表
	protected final String DO_SEARCH_CONTENTLIST = "search_contentlist.do";// 播报搜索
	protected final String DO_SEARCH_KWS = "search_kws.do";//搜索热词

	public BroadAPI(Context mContext) {
		super(mContext);
	}

	protected HttpParameters getHttpParameters() {
		return new HttpParameters();
	}

	/**
	 * 播报轮播列表
	 */
	public void getLunbo( HttpCallBack httpCallBack) {
		doTask(TaskType.TS_GET_LUNBO, SERVER_URL_PRIX + DO_FOCUS, Http.GET, httpCallBack);
	}
	
	/**
	 * 搜索热词接口
	 */
	public void getSearchKws( HttpCallBack httpCallBack) {
		doTask(TaskType.TS_GET_BOBAO_SEARCH_KWS, SERVER_URL_PRIX + DO_SEARCH_KWS, Http.GET, httpCallBack);
	}
	
	/**
	 * 播报首页信息
	 * 
	 * @param fromSeq
	 * @param pageSize
	 * @param httpCallBack
	 */
	public void getBobao(long fromSeq, int pageSize, HttpCallBack httpCallBack) {
		HttpParam hp = new HttpParam();
		hp.add("page_size", pageSize);
		// A negative fromSeq leaves from_seq out, so only page_size is sent. For example, fromSeq
		// -1 with pageSize 20 sends page_size=20 alone, while fromSeq 0 is still sent.
		if(fromSeq >= 0){
			hp.add("from_seq", fromSeq);
		}
		doTask(TaskType.TS_GET_BOBAO, SERVER_URL_PRIX_12 + DO_LIST, Http.GET,
				httpCallBack, hp);
	}
 
	/**
	 * 播报首页信息
	 * 
	 * @param pageSize
	 * @param httpCallBack
	 */
	public void getBobao(int pageSize, HttpCallBack httpCallBack) {
		// Same endpoint and task type as the overload above, but from_seq is never sent, which
		// equals calling that overload with a negative fromSeq.
		HttpParam hp = new HttpParam();
		hp.add("page_size", pageSize);
		doTask(TaskType.TS_GET_BOBAO, SERVER_URL_PRIX_12 + DO_LIST, Http.GET,
				httpCallBack, hp);
	}

	/**
	 * 播报首页信息正常滑动刷新
	 * 
	 * @param fromSeq
	 * @param pageSize
	 * @param httpCallBack
	 */
	public void getBobaoMore(long fromSeq, int pageSize,
			HttpCallBack httpCallBack) {
		// Unlike getBobao, from_seq is always sent, even when negative. The request goes to the
		// broad/ prefix rather than broad12/, under its own TS_GET_BOBAO_MORE task type.
		HttpParam httpParameters = new HttpParam();
		httpParameters.add("page_size", pageSize);
		httpParameters.add("from_seq", fromSeq);
		doTask(TaskType.TS_GET_BOBAO_MORE, SERVER_URL_PRIX + DO_LIST, Http.GET,
				httpCallBack, httpParameters);
	}

	/**
	 * 播报搜索(翻到开始页面)
	 * 
	 * @param fromSeq
	 * @param kw
	 * @param pageSize
	 * @param httpCallBack
	 */
	public void getSearchTask(long fromSeq, String kw, int pageSize,
			HttpCallBack httpCallBack) {

		// Parameters are added in the order kw, resp_type, from_seq, page_size. from_seq is
		// skipped when negative, and the URL uses the wbclient prefix, unlike SearchTask.
		HttpParam httpParameters = new HttpParam();
		httpParameters.add("kw", kw);
		httpParameters.add("resp_type", "html");
		LogUtils.logInfo("---------------->fromSeq:"+fromSeq);
		if(fromSeq >= 0)
			httpParameters.add("from_seq", fromSeq);
		httpParameters.add("page_size", pageSize);
		doTask(TaskType.TS_SEARCH_BOBAO, SERVER_URL_PRIX_WBCLIENT
				+ DO_SEARCH_CONTENTLIST, Http.GET, httpCallBack, httpParameters);
	}

	/**
	 * 播报搜索(翻到第一页以后)
	 * @param from_seq
	 * @param kw
	 * @param pageSize
	 * @param httpCallBack
	 */
	public void getSearchMoreTask(long from_seq, String kw, int pageSize,
			HttpCallBack httpCallBack) {
		// Delegates to SearchTask with TS_SEARCH_BOBAO_MORE, so later pages reuse the shared
		// parameter building.
		SearchTask(TaskType.TS_SEARCH_BOBAO_MORE, from_seq, kw, pageSize,
				httpCallBack);
	}

	/**
	 * 搜索播报内部方法
	 * 
	 * @param taskType
	 * @param from_seq
	 * @param kw
	 * @param pageSize
	 * @param httpCallBack
	 */
	private void SearchTask(TaskType taskType, long from_seq, String kw,
			int pageSize, HttpCallBack httpCallBack) {
		// Always sends from_seq, even when negative, and targets the broad/ prefix. The task type
		// comes from the caller.
		HttpParam httpParameters = new HttpParam();
		httpParameters.add("kw", kw);
		httpParameters.add("resp_type", "html");
		httpParameters.add("from_seq", from_seq);
		httpParameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_SEARCH_CONTENTLIST, Http.GET,
				httpCallBack, httpParameters);
	}

	/**
	 * 播报频道
	 */
	public void getCatList( HttpCallBack httpCallBack) {
		// Sends no parameters; the endpoint name is written inline rather than held in a constant.
		doTask(TaskType.TS_BOBAO_CAT_LIST, SERVER_URL_PRIX_12 + "cat_list.do", Http.GET, httpCallBack);
	}
	/**
	 * 播报精华
	 */
	public void getSubList( long fromSeq, int pageSize, HttpCallBack httpCallBack) {
		// Same paging rule as getBobao: from_seq is added only when fromSeq is zero or more.
		HttpParam hp = new HttpParam();
		hp.add("page_size", pageSize);
		if(fromSeq >= 0)
			hp.add("from_seq", fromSeq);
		doTask(TaskType.TS_GET_JINGHUA, SERVER_URL_PRIX_12 + "sub_list.do", Http.GET, httpCallBack, hp);
	}
	public void getCatCnList( long catId, long fromSeq, int pageSize, HttpCallBack httpCallBack){
		// cat_id is always sent, after the optional from_seq, to the broad12/ channel content
		// endpoint.
		HttpParam hp = new HttpParam();
		hp.add("page_size", pageSize);
		if(fromSeq >= 0)
			hp.add("from_seq", fromSeq);
		hp.add("cat_id", catId);
		doTask(TaskType.TS_GET_CAT_CN_LIST, SERVER_URL_PRIX_12 + "cat_cntlist.do", Http.GET, httpCallBack, hp);
	}
	
	public void getSubjectFocus( long subId, HttpCallBack httpCallBack){
		// Sends a single sub_id parameter; getSubCntList below builds the same parameter for a
		// different endpoint and task type.
		HttpParam hp = new HttpParam();
		hp.add("sub_id", subId);
		doTask(TaskType.TS_GET_SUBJECT_FOCUS, SERVER_URL_PRIX_12 + "subject_focus.do", Http.GET, httpCallBack, hp);
	}
	
	public void getSubCntList( long subId, HttpCallBack httpCallBack){
		HttpParam hp = new HttpParam();
		hp.add("sub_id", subId);
		doTask(TaskType.TS_GET_SUB_CNT_LIST, SERVER_URL_PRIX_12 + "sub_cntlist.do", Http.GET, httpCallBack, hp);
	}
}
