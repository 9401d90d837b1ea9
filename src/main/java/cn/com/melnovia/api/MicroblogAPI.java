/*
 * Builds the client requests for the micro-community (微社区) service. Public methods put their
 * arguments into a fresh HttpParam, join a base path with an endpoint name, and hand the TaskType,
 * URL, HTTP method and callback to the inherited doTask. Most paged lists come in pairs: a
 * first-page call and a "More" call that share one private helper and differ only in the TaskType
 * passed on. Paging is driven by from_seq and page_size. Everything goes out as GET except reply,
 * forward and new-blog posting, which take a caller-built HttpParam and are sent as POST.
 */
package cn.com.melnovia.api;

import android.content.Context;

import cn.com.melnovia.api.base.BaseAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.callback.HttpCallBack;

/**
 * 微社区
 * 
 * */
public class MicroblogAPI extends BaseAPI {

    // 微社区
    protected final String SERVER_URL_PRIX = "http://access.portal.example/wbcportal/microblog/";
    /**
     * Second base path. Only the three-argument getSearchTask, report and addBlog build their URLs
     * on it; the rest use SERVER_URL_PRIX or a full literal URL.
     */
    protected final String SERVER_URL_PRIX_WBCLIENT = "http://access.portal.example/wbclient/microblog/";
    /**
     * Used only by getShequDetailFocus, together with area_id. getFocus calls a focus.do under a
     * microblog12 path instead.
     */
    protected final String DO_FOCUS = "focus.do";// 微社区焦点图
    /**
     * Used by getXiaoqu. getAreaList asks for an arealist.do under the microblog12 path with its
     * own TaskType.
     */
    protected final String DO_AREA_LIST = "arealist.do";// 小区列表
    protected final String DO_AREA_CONTENTLIST = "area_contentlist.do";// 小区微爆列表
    protected final String DO_DATING_CONTENTLIST = "dating_contentlist.do";// 约会微爆列表
    protected final String DO_DETAIL = "detail.do";// 微社区微爆详情
    protected final String DO_REPLYLIST = "reply_list.do";// 微社区微爆回帖列表
    protected final String DO_MY_INDEX = "my_index.do";//微社区我的微爆列表
    protected final String DO_APPROVAL = "approval.do";// 新增微爆点赞
    protected final String DO_PHYS_CONTENTLIST = "phys_contentlist.do";// 微社区属性小区列表
    protected final String DO_ADD_REPLY = "addreply.do";// 微社区回帖
    protected final String DO_SEARCH_CONTENTLIST = "search_contentlist.do";// 搜索微社区内容
    protected final String DO_DEL_REPLY = "delreply.do";//删除回帖
    protected final String DO_LABEL_CONTENTLIST = "label_contentlist.do";//根据标签获取微爆
    protected final String DO_SEND_FORWARD_BLOG = "forwardblog.do";//转发微爆
    /**
     * Joined to the wbclient prefix in report(), not to the microblog one.
     */
    protected final String DO_REPORT = "report.do";
    protected final String DO_DEL_BLOG = "delblog.do";
    protected final String DO_SEARCH_KWS = "search_kws.do";//搜索关健词
    protected final String DO_FORWARD_SINA="forwardsina.do";
    protected final String DO_USER_LABELS="user_labels.do";
    protected final String DO_USER_LABEL_CONTENT="user_label_content.do";
    protected final String DO_RECOMMENDED_LABELLIST="recommended_labellist.do";

    public MicroblogAPI(Context context) {
        super(context);
    }

    /**
     * Returns a new instance on each call, so parameters from one request never carry into the
     * next.
     */
    protected HttpParam getHttpParameters() {
        return new HttpParam();
    }

    // 参数
    protected final String PARAM_ID = "id";// 微爆ID
    protected final String PARAM_AREA_ID = "area_id";// 微社区区ID
    /**
     * In the paged methods the caller passes this through unchanged; nothing here computes or
     * checks it.
     */
    protected final String PARAM_FROM_SEQ = "from_seq";// 从的记录ID
    protected final String PARAM_PAGE_SIZE = "page_size";// 每页记录数

    /**
     * 获取用户标签微爆
     * 
     */
    public void userLabelContent(String labelContext,long fromSeq,int pageSize, HttpCallBack callback) {
        // This and userLabelContentMore both end in labelContent with the same arguments; only the
        // TaskType differs (TS_USER_LABEL_CONTENT here, the _MORE variant below).
        labelContent(TaskType.TS_USER_LABEL_CONTENT, labelContext, fromSeq, pageSize, callback);
    }
    public void userLabelContentMore(String labelContext,long fromSeq,int pageSize, HttpCallBack callback) {
        labelContent(TaskType.TS_USER_LABEL_CONTENT_MORE, labelContext, fromSeq, pageSize, callback);
    }
    /**
     * Example: labelContent(ts, "x", 100, 20, cb) sends label=x, from_seq=100 and page_size=20 by
     * GET to SERVER_URL_PRIX + user_label_content.do.
     */
    private void labelContent(TaskType ts, String labelContext,long fromSeq,int pageSize, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        param.add("label", labelContext);
        param.add(this.PARAM_FROM_SEQ, fromSeq);
        param.add(this.PARAM_PAGE_SIZE, pageSize);
        String url = SERVER_URL_PRIX + DO_USER_LABEL_CONTENT;
        doTask(ts, url, Http.GET, callback, param);
    }

    /**
     * 用户标签
     * 
     */
    public void userLabels(long fromSeq,int pageSize, HttpCallBack callback) {
        lables(TaskType.TS_USER_LABELS,fromSeq,pageSize, callback);
    }
    public void userMoreLabels(long fromSeq,int pageSize, HttpCallBack callback) {
        lables(TaskType.TS_USER_LABELS_MORE,fromSeq,pageSize, callback);
    }
    
    /**
     * Same shape as labelContent but without a label, so it pages through the user's labels rather
     * than the blogs under one.
     */
    private void lables(TaskType ts, long fromSeq,int pageSize, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        param.add(this.PARAM_FROM_SEQ, fromSeq);
        param.add(this.PARAM_PAGE_SIZE, pageSize);
        String url = SERVER_URL_PRIX + DO_USER_LABELS;
        doTask(ts, url, Http.GET, callback, param);
    }

    /**
     * 获取微社区焦点图列表
     * 
     * @param callback
     */
    public void getFocus(HttpCallBack callback) {
        // Takes a full literal URL under microblog12 and sends no parameters, unlike
        // getShequDetailFocus, which adds area_id to SERVER_URL_PRIX + focus.do.
        doTask(TaskType.TS_GET_SHEQU_FOCUS, "http://access.portal.example/wbcportal/microblog12/focus.do", Http.GET, callback);
    }

    /**
     * 获取小区列表
     * 
     * @param callback
     */
    public void getXiaoqu(HttpCallBack callback) {
        doTask(TaskType.TS_GET_SHEQU_AREA_LIST, SERVER_URL_PRIX + DO_AREA_LIST, Http.GET, callback);
    }
    /**
     * 获取搜索关键词
     * @param callback
     */
    public void getSearchKws(HttpCallBack callback){
        // Sends no parameters; the keywords come back through the callback under
        // TS_GET_SEARCH_KWS.
        doTask(TaskType.TS_GET_SEARCH_KWS, SERVER_URL_PRIX + DO_SEARCH_KWS, Http.GET, callback);
    }
    
    /**
     * 获取微社区小区焦点图
     * 
     */
    public void getShequDetailFocus(long areaId, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        param.add(this.PARAM_AREA_ID, areaId);
        // A single area_id is the only parameter; there is no paging for the focus images.
        doTask(TaskType.TS_GET_SHEQU_DETAIL_FOCUS, SERVER_URL_PRIX + DO_FOCUS, Http.GET, callback,
                param);
    }

    /**
     * 获取微社区小区微爆列表
     * 
     */
    public void getShequDetailContentlist(long fromSeq, long areaId, int pageSize, HttpCallBack callback) {
     
        // Note the argument order (fromSeq, areaId, pageSize); it is kept as is when passed to the
        // helper.
        getShequDetailContentlist1(TaskType.TS_GET_SHEQU_DETAIL_CONTENTLIST,fromSeq,areaId,pageSize,callback);
    }
    /**
     * 获取更多微社区小区微爆列表
     * 
     */
    public void getShequDetailContentlistMore(long fromSeq, long areaId, int pageSize, HttpCallBack callback) {
     
        getShequDetailContentlist1(TaskType.TS_GET_SHEQU_DETAIL_CONTENTLIST_MORE,fromSeq,areaId,pageSize,callback);
    }
    /**
     * 获取微社区小区微爆列表
     * 
     */
    private void getShequDetailContentlist1(TaskType taskType,long fromSeq, long areaId, int pageSize, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        param.add(this.PARAM_AREA_ID, areaId);
        param.add(this.PARAM_FROM_SEQ, fromSeq);
        param.add(this.PARAM_PAGE_SIZE, pageSize);
        doTask(taskType, SERVER_URL_PRIX + DO_AREA_CONTENTLIST, Http.GET, callback, param);
    }
    /**
     * 获取约会微爆列表
     * 
     */
    public void getDatingContentList(long fromSeq,int pageSize, HttpCallBack callback) {
        // Builds its parameters inline rather than through a helper; there is no area_id, only
        // from_seq and page_size against dating_contentlist.do.
        HttpParam param = getHttpParameters();
        param.add(this.PARAM_FROM_SEQ, fromSeq);
        param.add(this.PARAM_PAGE_SIZE, pageSize);
        doTask(TaskType.TS_GET_SHEQU_DETAIL_CONTENTLIST, SERVER_URL_PRIX + DO_DATING_CONTENTLIST, Http.GET, callback, param);
    }
    public void getDatingContentListMore(long fromSeq,int pageSize, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        param.add(this.PARAM_FROM_SEQ, fromSeq);
        param.add(this.PARAM_PAGE_SIZE, pageSize);
        doTask(TaskType.TS_GET_SHEQU_DETAIL_CONTENTLIST_MORE, SERVER_URL_PRIX + DO_DATING_CONTENTLIST, Http.GET, callback, param);
    }
    /**
     * 获取微社区微爆详情
     * 
     */
    public void getShequDetailMicroblog(long id, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        // id is the single blog whose detail is fetched.
        param.add(this.PARAM_ID, id);
        doTask(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG, SERVER_URL_PRIX + DO_DETAIL, Http.GET,
                callback, param);
    }

    /**
     * 获取微社区微爆回帖列表
     * 
     */
    public void getShequDetailMicroblogReply(long fromSeq, long id, int pageSize, HttpCallBack callback) {
        getReply(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG_REPLY,fromSeq,id,pageSize,callback);
    }
    public void getShequDetailMicroblogReplyMore (long fromSeq, long id, int pageSize, HttpCallBack callback) {
        getReply(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG_REPLY_MORE,fromSeq,id,pageSize,callback);
    }
    
    /**
     * id names the blog whose replies are listed. For example, id 55, fromSeq 0 and pageSize 10
     * send id=55, from_seq=0 and page_size=10 to reply_list.do.
     */
    private void getReply(TaskType taskType,long fromSeq, long id, int pageSize, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        param.add(this.PARAM_ID, id);
        param.add(this.PARAM_FROM_SEQ, fromSeq);
        param.add(this.PARAM_PAGE_SIZE, pageSize);
        doTask(taskType, SERVER_URL_PRIX + DO_REPLYLIST, Http.GET, callback, param);
    }
    

    /**
     * 新增微爆点赞
     * 
     */

    public void addUserApprovalBlogTask(long id, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        // The liked blog's id is the only parameter, and the request is a GET.
        param.add(PARAM_ID, id);
        doTask(TaskType.TS_ADD_USER_APPROVAL_BLOG, SERVER_URL_PRIX + DO_APPROVAL, Http.GET, callback,
                param);
    }

    /**
     * 获取微社区属性小区列表；
     * 
     */

    public void getPhysContentlist(HttpCallBack callback) {
        doTask(TaskType.TS_PHYS_CONTENTLIST, SERVER_URL_PRIX + DO_PHYS_CONTENTLIST, Http.GET, callback);
    }

    /**
     * 搜索微社区内容
     * 
     * @param kw
     * @param pageSize
     * @param callback
     */
    public void getSearchTask(long fromSeq, String kw, int pageSize, HttpCallBack callback) {
        // This overload has no area and uses the wbclient prefix. The String-area overloads below
        // go to the microblog prefix with area_id, and both this and getSearchTask with areaId
        // report as TS_SEARCH_SHEQU.
        HttpParam param = getHttpParameters();
        param.add("key", kw);
        param.add(PARAM_FROM_SEQ, fromSeq);
        param.add(PARAM_PAGE_SIZE, pageSize);
        doTask(TaskType.TS_SEARCH_SHEQU, SERVER_URL_PRIX_WBCLIENT + DO_SEARCH_CONTENTLIST,
                Http.GET, callback, param);
    }
    public void getSearchTask(long fromSeq, String areaId,String kw, int pageSize, HttpCallBack callback) {
        SearchBlogTask(TaskType.TS_SEARCH_SHEQU,fromSeq,areaId,kw,pageSize,callback);
    }
    public void getSearchMoreTask(long fromSeq, String areaId,String kw, int pageSize, HttpCallBack callback) {
        SearchBlogTask(TaskType.TS_SEARCH_SHEQU_MORE,fromSeq,areaId,kw,pageSize,callback);
    }
    
    /**
     * areaId is a String here and is added under the literal key "area_id", the same text as
     * PARAM_AREA_ID. kw goes under "key".
     */
    private void SearchBlogTask(TaskType taskType,long fromSeq, String areaId, String kw, int pageSize, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        param.add("area_id", areaId);
        param.add("key", kw);
        param.add(PARAM_FROM_SEQ, fromSeq);
        param.add(PARAM_PAGE_SIZE, pageSize);
        doTask(taskType, SERVER_URL_PRIX + DO_SEARCH_CONTENTLIST,
                Http.GET, callback, param);
    }
    
    
    /**
     * 删除回帖
     * @param replyId
     * @param callback
     */
    public void delReply(long replyId,HttpCallBack callback){
        HttpParam param = getHttpParameters();
        // The reply id is sent under the same "id" key that the blog methods use.
        param.add(PARAM_ID, replyId);
        doTask(TaskType.TS_DEL_REPLY, SERVER_URL_PRIX+DO_DEL_REPLY, Http.GET, callback, param);
    }

    /**
     * 按标签获取微爆列表
     * @param kw
     * @param pageSize
     * @param callback
     */
    public void getLabelBlogTask(long fromSeq,String kw, int pageSize, HttpCallBack callback) {
        labelBlogTask(TaskType.TS_LABEL_BLOG,fromSeq,kw,pageSize,callback);
    }
    public void getLabelBlogMoreTask(long fromSeq,String kw, int pageSize, HttpCallBack callback) {
        labelBlogTask(TaskType.TS_LABEL_BLOG_MORE,fromSeq,kw,pageSize,callback);
    }
    /**
     * The keyword is sent as "label" to label_contentlist.do. labelContent sends the same key to
     * user_label_content.do instead.
     */
    private void labelBlogTask(TaskType taskType,long fromSeq,String kw, int pageSize, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        param.add("label", kw);
        param.add(PARAM_FROM_SEQ, fromSeq);
        param.add(PARAM_PAGE_SIZE, pageSize);
        doTask(taskType, SERVER_URL_PRIX + DO_LABEL_CONTENTLIST,Http.GET, callback, param);
    }
    /**
     * 微爆举报
     * @param blogId
     * @param callback
     */
    public void report(long blogId,String report,HttpCallBack callback){
        HttpParam param = getHttpParameters();
        param.add(PARAM_ID, blogId);
        // The report text is sent as given under "report", next to the blog id, to the wbclient
        // prefix.
        param.add("report", report);
        doTask(TaskType.TS_REPORT, SERVER_URL_PRIX_WBCLIENT+DO_REPORT, Http.GET, callback, param);
    }
    /**
     * 单条删除微爆
     * */
    public void delblogTask(long blogId,HttpCallBack callback){
        HttpParam param = getHttpParameters();
        param.add(PARAM_ID, blogId);
        doTask(TaskType.TS_DELBLOG, SERVER_URL_PRIX+DO_DEL_BLOG, Http.GET, callback, param);
    }
    
    /**
     * 微爆转微博
     * @param blogId
     * @param stype
     * @param callback
     */

    public void forwardSina(long blogId,int stype,HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        param.add(PARAM_ID, blogId);
        // stype is passed through as an int without any check.
        param.add("stype", stype);
        doTask(TaskType.TS_FORWARD_SINA, SERVER_URL_PRIX + DO_FORWARD_SINA,
                Http.GET, callback, param);
    }
    /**
     * 微社区 我的微爆
     */
    public void getMyIndexTask(long fromSeq,int pageSize, HttpCallBack callback) {
        myIndexTask(TaskType.MY_INDEX,fromSeq,pageSize,callback);
    }
    public void getMyIndexMoreTask(long fromSeq,int pageSize, HttpCallBack callback) {
        myIndexTask(TaskType.MY_INDEX_MORE,fromSeq,pageSize,callback);
    }
    /**
     * Pages the user's own blogs from my_index.do using only from_seq and page_size; no user id is
     * added here.
     */
    private void myIndexTask(TaskType taskType,long fromSeq,int pageSize, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        param.add(PARAM_FROM_SEQ, fromSeq);
        param.add(PARAM_PAGE_SIZE, pageSize);
        doTask(taskType, SERVER_URL_PRIX+DO_MY_INDEX, Http.GET, callback, param);
    }
    
    
    
    
    // 微社区回帖 type 1
    public void addReply(HttpParam param, HttpCallBack callback) {
        // The caller supplies the whole parameter set. This doTask overload takes the param before
        // the callback, plus the charset name "ISO-8859-1" and two nulls.
        doTask(TaskType.TS_ADD_REPLY, SERVER_URL_PRIX + DO_ADD_REPLY,Http.POST, param, callback, "ISO-8859-1", null,
                null);
    }
    // 微爆转发 type 1
    public void sendForwardBlog(HttpParam param, HttpCallBack callback) {
        // Same POST form as addReply, aimed at forwardblog.do.
        doTask(TaskType.TS_SEND_FORWARD_BLOG, SERVER_URL_PRIX + DO_SEND_FORWARD_BLOG,Http.POST, param, callback, "ISO-8859-1", null,
                null);
    }
    // 发微爆 type 1
    public void addBlog(HttpParam param, HttpCallBack callback) {
        // The endpoint name is written inline and joined to the wbclient prefix. The TaskType
        // passed is TS_ADD_REPLY.
        doTask(TaskType.TS_ADD_REPLY, SERVER_URL_PRIX_WBCLIENT + "addblog.do",Http.POST, param, callback, "ISO-8859-1", null,
                null);
    }

    /**
     * 获取指定昵称的用户信息
     * 
     * @param url
     * @param callback
     */
    public void getUserInfoByNickname(String url, HttpCallBack callback) {
        // The caller passes the complete URL; no parameters are added here.
        doTask(TaskType.TS_GET_USER_INFO_BY_NICKNAME, url, Http.GET, callback);
    }

    /**
     * 获取微社区小区列表
     * 
     * @param callback
     */
    public void getAreaList(HttpCallBack callback) {
        // Full literal URL under microblog12 with its own TaskType; getXiaoqu asks the microblog
        // path for a file of the same name.
        doTask(TaskType.TS_GET_AREA_LIST, "http://access.portal.example/wbcportal/microblog12/arealist.do", Http.GET, callback);
    }
    /**
     * 写微爆时获取推荐标签
     * @param aId
     * @param callback
     */
    public void getRecommendedLabelList(long aId, HttpCallBack callback) {
        HttpParam param = getHttpParameters();
        // aId goes under the literal key "area_id", and it is the only input for picking
        // recommended labels.
        param.add("area_id", aId);
        doTask(TaskType.TS_GET_WRITE_SHEQU_LABLES, SERVER_URL_PRIX + DO_RECOMMENDED_LABELLIST, Http.GET, callback,param);
    }

}
