/*
 * Builds GET requests for one content service. Each public method puts any query values into an
 * HttpParam and picks a TaskType. It also picks a URL made from a BaseAPI base path plus an
 * endpoint file name, then hands everything to the inherited doTask, which passes it on to Http
 * with the given callback. URLs come from three prefixes: portal plus /broad/, client plus
 * /broad/, and portal plus /broad12/; a few methods write their /zhima/ path inline. The class
 * keeps no state between calls beyond the context held by the base class.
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
 * 微知吗 json接口
 * 
 */
public class ZhimaAPI extends BaseAPI {

	/**
	 * 微知吗接口访问地址，不带 wbclient
	 */
	protected final String SERVER_URL_PRIX = API_SERVER_WBCPORTAL + BANKUAI_BROAD;
	/**
	 * 微知吗接口访问地址，带 wbclient
	 */
	protected final String SERVER_URL_PRIX_WBCLIENT = API_SERVER_WBCLIENT + BANKUAI_BROAD;
	/**
	 * 微知吗12.0接口
	 */
	protected final String SERVER_URL_PRIX_12 = API_SERVER_WBCPORTAL
			+ BANKUAI_BROAD_12;
	/**
	 * Endpoint file names, appended after one of the prefixes above. Which prefix a method uses
	 * differs, so the same name, such as list.do, can reach different paths.
	 */
	protected final String DO_FOCUS = "focus.do";// 首页轮播，无参数
	protected final String DO_LIST = "list.do"; // 波报列表，无参数为取最新
	protected final String DO_SEARCH_CONTENTLIST = "search_contentlist.do"; // 搜索关键字或热词的波报列表。
																	// 有参数，参数来自搜索关键字或热词。
	protected final String DO_SEARCH_KWS = "search_kws.do"; // 搜索框热词列表。无参数

	/**
	 * @param context
	 *            上下文
	 */
	public ZhimaAPI(Context context) {
		super(context);
	}

	/**
	 * Returns a new, empty HttpParameters on each call, so callers never share one instance.
	 */
	protected HttpParameters getHttpParameters() {
		return new HttpParameters();
	}

	/**
	 * 获取波报
	 * 
	 * @param fromSeq
	 * @param pageSize
	 * @param callBack
	 */
	public void getBobao(long fromSeq, int pageSize, HttpCallBack callBack) {
		HttpParam hp = new HttpParam();
		hp.add("page_size", pageSize);
		// A negative fromSeq leaves out from_seq, which per the list.do comment fetches the newest
		// page. For example, fromSeq -1 sends only page_size, while 0 sends from_seq=0.
		if (fromSeq >= 0) {
			hp.add("from_seq", fromSeq);
		}
		doTask(TaskType.TS_GET_BOBAO, SERVER_URL_PRIX_12 + DO_LIST, Http.GET, callBack, hp);
	}

	/**
	 * 获取轮播
	 * 
	 * @param callBack
	 */
	public void getLunbo(HttpCallBack callBack) {
		// The path is written inline here: portal base plus /zhima/, not one of the broad
		// prefixes.
		doTask(TaskType.TS_GET_LUNBO, API_SERVER_WBCPORTAL + "/zhima/"
				+ DO_FOCUS, Http.GET, callBack);
	}

	/**
	 * 搜索热词
	 * 
	 * @param callBack
	 */
	public void getSearchKws(HttpCallBack callBack) {
		doTask(TaskType.TS_GET_BOBAO_SEARCH_KWS, SERVER_URL_PRIX
				+ DO_SEARCH_KWS, Http.GET, callBack);
	}

	/**
	 * 获取首页波报
	 * 
	 * @param pageSize  条数
	 * @param callBack
	 */
	public void getBobao(int pageSize, HttpCallBack callBack) {
		// Sends the same request as the three-argument getBobao with a negative fromSeq: only
		// page_size, to the broad12 list endpoint, under the same task type.
		HttpParam hp = new HttpParam();
		hp.add("page_size", pageSize);
		doTask(TaskType.TS_GET_BOBAO, SERVER_URL_PRIX_12 + DO_LIST, Http.GET, callBack, hp);
	}

	/**
	 * 获取更多波报列表
	 * 
	 * @param fromSeq
	 * @param pageSize
	 * @param callBack
	 */
	public void getBobaoMore(int fromSeq, int pageSize, HttpCallBack callBack) {
		HttpParam httpParameters = new HttpParam();
		httpParameters.add("page_size", pageSize);
		httpParameters.add("from_seq", fromSeq);
		// Unlike getBobao, from_seq is always sent, and the request goes to the /broad/ path
		// rather than /broad12/, under TS_GET_BOBAO_MORE.
		doTask(TaskType.TS_GET_BOBAO_MORE, SERVER_URL_PRIX + DO_LIST,
				Http.GET, callBack, httpParameters);
	}

	/**
	 * 搜索波报
	 * 
	 * @param kw
	 *            关键词
	 * @param pageSize
	 *            条数
	 * @param callBack
	 */
	public void getSearchTask(long fromSeq, String kw, int pageSize,
			HttpCallBack callBack) {
		HttpParam httpParameters = new HttpParam();
		httpParameters.add("kw", kw);
		// resp_type=html is sent on both search paths, and kw is added as given, with no check for
		// null or empty.
		httpParameters.add("resp_type", "html");
		LogUtils.logInfo("---------------->" + "fromSeq:" + fromSeq);
		// As in getBobao, a negative fromSeq leaves out from_seq, so the first page is fetched;
		// this method uses the client-side search prefix.
		if (fromSeq >= 0) {
			httpParameters.add("from_seq", fromSeq);
		}
		httpParameters.add("page_size", pageSize);
		doTask(TaskType.TS_SEARCH_BOBAO, SERVER_URL_PRIX_WBCLIENT
				+ DO_SEARCH_CONTENTLIST, Http.GET, callBack, httpParameters);
	}

	/**
	 * 搜索波报更多列表
	 * 
	 * @param from_seq
	 *            开始回显位置序号
	 * @param kw
	 *            关键词
	 * @param pageSize
	 *            条数
	 * @param callBack
	 */
	public void getSearchMoreTask(long from_seq, String kw, int pageSize,
			HttpCallBack callBack) {
		// Delegates to SearchTask, which always sends from_seq, even a negative one, to the
		// portal-side search path.
		SearchTask(TaskType.TS_SEARCH_BOBAO_MORE, from_seq, kw, pageSize,
				callBack);
	}

	/**
	 * Shared builder for search requests with a caller-chosen task type. Unlike getSearchTask, it
	 * adds from_seq unconditionally and uses the portal prefix instead of the client one.
	 */
	private void SearchTask(TaskType taskType, long from_seq, String kw,
			int pageSize, HttpCallBack callBack) {
		HttpParam httpParameters = new HttpParam();
		httpParameters.add("kw", kw);
		httpParameters.add("resp_type", "html");
		httpParameters.add("from_seq", from_seq);
		httpParameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_SEARCH_CONTENTLIST,
				Http.GET, callBack, httpParameters);
	}

	/**
	 * 分类列表
	 * 
	 * @param callBack  
	 */
	public void getCatList(HttpCallBack callBack) {
		doTask(TaskType.TS_ZHIMA_CAT_LIST, API_SERVER_WBCPORTAL
				+ "/zhima/cat_list.do", Http.GET, callBack);
	}

	/**
	 * 精华精选列表
	 * 
	 * @param fromSeq        
	 * @param pageSize
	 * @param callBack
	 */
	public void getSubList(long fromSeq, int pageSize, HttpCallBack callBack) {
		HttpParam hp = new HttpParam();
		hp.add("page_size", pageSize);
		if (fromSeq >= 0) {
			hp.add("from_seq", fromSeq);
		}
		// sub_list.do is appended to the broad12 prefix inline, and a negative fromSeq leaves out
		// from_seq as in getBobao.
		doTask(TaskType.TS_GET_JINGHUA, SERVER_URL_PRIX_12
				+ "sub_list.do", Http.GET, callBack, hp);
	}

	/**
	 * 分类详情列表
	 * 
	 * @param fromSeq
	 * @param pageSize
	 * @param callBack
	 */
	public void getCatCnList(long catId, long fromSeq, int pageSize,
			HttpCallBack callBack) {
		HttpParam hp = new HttpParam();
		hp.add("page_size", pageSize);
		if (fromSeq >= 0) {
			hp.add("from_seq", fromSeq);
		}
		// cat_id is always sent; the path is the client base plus /zhima/list.do, not one of the
		// broad list endpoints.
		hp.add("cat_id", catId);
		doTask(TaskType.TS_GET_CAT_CN_LIST, API_SERVER_WBCLIENT
				+ "/zhima/list.do", Http.GET, callBack, hp);

	}

	/**
	 * 得到精选详情首页轮波头部 专题焦点列表
	 * 
	 * @param subId
	 */
	public void getSubjectFocus(long subId, HttpCallBack callBack) {
		HttpParam hp = new HttpParam();
		// Only sub_id is sent; this request has no paging values.
		hp.add("sub_id", subId);
		doTask(TaskType.TS_GET_SUBJECT_FOCUS, SERVER_URL_PRIX_12
				+ "subject_focus.do", Http.GET, callBack, hp);
	}

	/**
	 * 得到精选首页波报内容列表
	 * 
	 * @param subId
	 */
	public void getSubCntList(long subId, HttpCallBack callBack) {
		HttpParam hp = new HttpParam();
		hp.add("sub_id", subId);
		// Same shape as getSubjectFocus, differing only in endpoint and task type.
		doTask(TaskType.TS_GET_SUB_CNT_LIST, SERVER_URL_PRIX_12
				+ "sub_cntlist.do", Http.GET, callBack, hp);
	}
}
