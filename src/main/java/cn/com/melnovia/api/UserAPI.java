/*
 * Turns user-related server calls into one method per request. Most methods put their arguments
 * into a new HttpParam under the server's key names. They then pass a TaskType, the full URL
 * (SERVER_URL_PRIX plus a DO_ endpoint name), GET or POST, and the caller's HttpCallBack to
 * BaseAPI's doTask. Paged lists come in pairs, a first-page method and a "More" method, which
 * share one builder and differ only in TaskType. getUnreadCount is the exception: it builds an
 * HttpTask itself, runs it synchronously through DealHttp and returns the task instead of using a
 * callback.
 */
package cn.com.melnovia.api;

import android.content.Context;

import cn.com.melnovia.api.base.BaseAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.http.net.DealHttp;

public class UserAPI extends BaseAPI {

	/**
	 * Every endpoint here is built by appending a DO_ name to this prefix, so SERVER_URL_PRIX +
	 * DO_LOGIN gives the prefix followed by login.do.
	 */
	protected final String SERVER_URL_PRIX = "http://access.portal.example/wbcportal/user/";
	protected final String SERVER_URL_PRIX_WBCLIENT = "http://access.portal.example/wbclient/user/";

	// USER
	protected final String DO_LOGIN = "login.do";
	/**
	 * Several endpoint names serve more than one method, which then differ only in parameter keys
	 * or TaskType: DO_FAVORITE, DO_CONCERN_USER, DO_DEL_MESSAGE, DO_USER_INFO and DO_SEARCH_SAME.
	 */
	protected final String DO_MY_INFO = "my_info.do";
	protected final String DO_USER_BLOGLIST = "user_bloglist.do";
	protected final String DO_USER_INFO = "userinfo.do";
	protected final String DO_MESSAGE_LIST = "message_list.do";
	protected final String DO_AT_ME_LIST = "atme_list.do";
	protected final String DO_REPLYME_LIST = "replyme_list.do";
	protected final String DO_FAV_BLOGLIST_LIST = "fav_bloglist.do";
	protected final String DO_FANS_LIST = "fanslist.do";
	protected final String DO_FOLLOWERS_LIST = "followerslist.do";
	protected final String DO_USER_MESSAGE_LIST = "user_message_list.do";
	protected final String DO_SEND_MESSAGE = "send_message.do";
	protected final String DO_UNREAD_COUNT = "unread_count.do";
	protected final String DO_REGISTER = "register.do";
	protected final String DO_FAVORITE = "favorite.do";
	protected final String DO_GETBACK_PW = "getback_pw.do";
	protected final String DO_CONCERN_USER = "concern_user.do";
	protected final String DO_BIND_SINA = "bind_sina.do";
	protected final String DO_GET_VERIFYCODE = "get_verifycode.do";
	protected final String DO_FILL_USERINFO = "fill_userinfo.do";
	protected final String DO_SEARCH_USER = "search_user.do";
	protected final String DO_LOGIN_SINA = "login_sina.do";
	protected final String DO_DEL_MESSAGE = "del_message.do";
	protected final String DO_LOGIN_QQ = "login_qq.do";
	protected final String DO_USER_PHOTO_LIST = "user_photo_list.do";
	protected final String DO_USER_LOGINTYPE = "get_logintype.do";
	protected final String DO_UNBIND="unbind.do";
	protected  final  String  DO_ALL_FOLLOWERS_LIST="allfollowerslist.do";
	protected  final  String  DO_BLACK_USER="black_user.do";// 拉黑
	protected  final  String  DO_VERIFY_PW="verify_pw.do";// 校验密码
	protected  final  String  DO_SEARCH_SAME="search_same.do";// 位置附近
	
	/**
	 * Only login uses these key constants; register sends the same keys as string literals, so a
	 * renamed key has to be changed in both places.
	 */
	protected final String PARAM_USERNAME = "username";
	protected final String PARAM_PSW = "password";
	protected final String PARAM_LONGITUDE = "longitude";
	protected final String PARAM_LATITUDE = "latitude";
	
	protected final int SIZE = 20;

	/**
	 * The Context goes straight to BaseAPI; apart from constant strings this class holds no state,
	 * so one instance can issue any number of requests.
	 */
	public UserAPI(Context context) {
		super(context);
	}
	/**
	 * Each request method calls this once and, as written here, gets a new HttpParam, so
	 * parameters from one request never leak into the next.
	 */
	protected HttpParam getHttpParameters() {
		return new HttpParam();
	}

	
	/**
	 * 	寻找同类/同星座接口
	 * @param province
	 * @param city
	 * @param fromSeq
	 * @param pageSize
	 * @param callBack
	 */
	public  void searchSame(String province,String city,long fromSeq,int pageSize,HttpCallBack callBack){
		// from_seq is sent only when fromSeq is zero or more, so -1 sends just page_size and city
		// while 0 also sends from_seq=0.
		HttpParam hp=getHttpParameters();
		if (fromSeq >= 0) {
			hp.add("from_seq", fromSeq);
		}
		hp.add("page_size", pageSize);
		hp.add("city", city);
		// Both searchSame overloads hit DO_SEARCH_SAME; this one is told apart by
		// TS_SEARCH_SAME_LOC and by sending city instead of babyBirthday.
		doTask(TaskType.TS_SEARCH_SAME_LOC, SERVER_URL_PRIX + DO_SEARCH_SAME, Http.GET, callBack, hp);
	}
	/**
	 * Same endpoint and same from_seq rule as the location overload, but keyed by babyBirthday and
	 * tagged TS_SEARCH_SAME_BIRTH.
	 */
	public  void searchSame(String birthday,long fromSeq,int pageSize,HttpCallBack callBack){
		HttpParam hp=getHttpParameters();
		if (fromSeq >= 0) {
			hp.add("from_seq", fromSeq);
		}
		hp.add("page_size", pageSize);
		hp.add("babyBirthday", birthday);
		doTask(TaskType.TS_SEARCH_SAME_BIRTH, SERVER_URL_PRIX + DO_SEARCH_SAME, Http.GET, callBack, hp);
	}
	/**
	 * 	校验密码
	 * @param verifyCode
	 * @param psw
	 * @param callBack
	 */
	public void verifyPsw(String verifyCode,String psw, HttpCallBack callBack) {
		// Sent as POST with the verification code and the password under the literal keys
		// verifycode and password.
		HttpParam httpParameters = this.getHttpParameters();
		httpParameters.add("verifycode", verifyCode);
		httpParameters.add("password", psw);
		doTask(TaskType.TS_VERIFY_PSW,SERVER_URL_PRIX + DO_VERIFY_PW,
				Http.POST, callBack, httpParameters);
		
	}
	/**
	 * 	拉黑 true 拉黑   false 恢复
	 * @param uid
	 */
	public void laHei(boolean isLa,long uid, HttpCallBack callBack) {
		HttpParam httpParameters = this.getHttpParameters();
		// Exactly one of add or del is sent, chosen by isLa: laHei(true, 42, cb) sends add=42 and
		// laHei(false, 42, cb) sends del=42, both tagged TS_BLACK_USER.
		if (isLa) {
			httpParameters.add("add", uid);
		}else {
			httpParameters.add("del", uid);
		}
		doTask(TaskType.TS_BLACK_USER,SERVER_URL_PRIX + DO_BLACK_USER,Http.GET, callBack, httpParameters);
	}
	/**
	 * 取所有关注及已关注用户信息
	 */
	public void allFollowersList(String uid,HttpCallBack callBack) {
		HttpParam httpParameters = this.getHttpParameters();
		httpParameters.add("uid", uid);
		doTask(TaskType.TS_ALL_FOLLOWERS_LIST,SERVER_URL_PRIX + DO_ALL_FOLLOWERS_LIST,
				Http.GET, callBack, httpParameters);
	}
	/**
	 * 用户登陆
	 * 
	 * @param longitude
	 * @param latitude
	 * @param username
	 * @param psw
	 * @param callBack
	 */
	public void login(double longitude, double latitude, String username,
			String psw, HttpCallBack callBack) {
		// Credentials and coordinates go out in one POST; longitude and latitude are added as
		// doubles, unlike the third-party logins, which pass them as Strings.
		HttpParam httpParameters = this.getHttpParameters();
		httpParameters.add(PARAM_USERNAME, username);
		httpParameters.add(PARAM_PSW, psw);
		httpParameters.add(PARAM_LONGITUDE, longitude);
		httpParameters.add(PARAM_LATITUDE, latitude);
		doTask(TaskType.TS_LOGIN, SERVER_URL_PRIX + DO_LOGIN,
				Http.POST, callBack, httpParameters);
	}

	/**
	 * 获取自己的信息
	 * 
	 * @param callBack
	 */
	public void myInfo(HttpCallBack callBack) {
		// Takes no parameters, so it uses the doTask overload without an HttpParam.
		doTask(TaskType.TS_MY_INFO, SERVER_URL_PRIX + DO_MY_INFO,
				Http.GET, callBack);
	}

	/**
	 * 获取用户博文列表
	 * 
	 * @param uid
	 * @param fromSeq
	 * @param pageSize
	 * @param callBack
	 */
	public void getUserBloglist(String uid, String fromSeq, int pageSize,
			HttpCallBack callBack) {
		// getUserBloglist and getUserBloglistMore both call the private builder below and differ
		// only in TaskType, so results can be told apart by task type alone.
		getUserBloglist(TaskType.TS_GET_USER_BLOGLIST, uid, fromSeq, pageSize,
				callBack);
	}
	
	public void getUserBloglistMore(String uid, String fromSeq, int pageSize,
			HttpCallBack callBack){
		getUserBloglist(TaskType.TS_GET_USER_BLOGLIST_MORE, uid, fromSeq, pageSize,
				callBack);
	}
	/**
	 * 用户是否绑定用户名，绑定则第三方登陆
	 * @param callBack
	 */
	public void getUserLoginTask(HttpCallBack callBack){
		// Like myInfo, this sends no parameters and uses the doTask overload without an HttpParam.
		doTask(TaskType.TS_GET_USER_LOGIN_TYPE,SERVER_URL_PRIX+DO_USER_LOGINTYPE,Http.GET, callBack);
	}
	/**
	 * uid, from_seq and page_size are all sent as given; unlike searchSame, nothing here drops
	 * from_seq.
	 */
	private void getUserBloglist(TaskType taskType, String uid,
			String fromSeq, int pageSize, HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("uid", uid);
		parameters.add("from_seq", fromSeq);
		parameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_USER_BLOGLIST,
				Http.GET, callBack, parameters);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void getUserInfoByUid(long uid,HttpCallBack callBack) {
		// The long and String overloads send the same uid key to the same endpoint with the same
		// TaskType, so the caller may hold the id in either form.
		HttpParam parameters = this.getHttpParameters();
		parameters.add("uid", uid);
		doTask(TaskType.TS_GET_USER_INFO, SERVER_URL_PRIX + DO_USER_INFO,
				Http.GET, callBack, parameters);
	}
	public void getUserInfoByUid(String uid,HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("uid", uid);
		doTask(TaskType.TS_GET_USER_INFO, SERVER_URL_PRIX + DO_USER_INFO,
				Http.GET, callBack, parameters);
	}
	/**
	 * Hits the same DO_USER_INFO endpoint as the uid lookups but sends nickname instead of uid and
	 * is tagged TS_GET_USER_INFO_BY_NICKNAME.
	 */
	public void getUserInfoByNickname(String nickname,HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("nickname", nickname);
		doTask(TaskType.TS_GET_USER_INFO_BY_NICKNAME, SERVER_URL_PRIX + DO_USER_INFO,
				Http.GET, callBack, parameters);
	}
	/**
	 * 获取我的信息列表
	 * 
	 * @param fromSeq
	 * @param pageSize
	 * @param callBack
	 */
	public void getMessageList(String fromSeq, int pageSize,
			HttpCallBack callBack) {
		// First page of the message list; getMessageListMore issues the same request under
		// TS_GET_MESSAGE_LIST_MORE.
		getMessageList(TaskType.TS_GET_MESSAGE_LIST, fromSeq,
				pageSize, callBack);
	}

	public void getMessageListMore(String fromSeq, int pageSize,
			HttpCallBack callBack) {
		getMessageList(TaskType.TS_GET_MESSAGE_LIST_MORE, fromSeq,
				pageSize, callBack);
	}

	/**
	 * Sends no uid, so the server decides whose list this is; compare getMessage, which targets
	 * DO_USER_MESSAGE_LIST with a uid.
	 */
	private void getMessageList(TaskType taskType, String fromSeq,
			int pageSize, HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("from_seq", fromSeq);
		parameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_MESSAGE_LIST,
				Http.GET, callBack, parameters);
	}

	/**
	 * 获取@我的列表
	 * 
	 * @param fromSeq
	 * @param pageSize
	 * @param callBack
	 */
	public void getAtMeList(String fromSeq, int pageSize,
			HttpCallBack callBack) {
		// First page of the @-me list; the More variant differs only in TaskType.
		getAtMeList(TaskType.TS_GET_ATME_LIST, fromSeq,
				pageSize, callBack);
	}

	public void getAtMeListMore(String fromSeq, int pageSize,
			HttpCallBack callBack) {
		getAtMeList(TaskType.TS_GET_ATME_LIST_MORE, fromSeq,
				pageSize, callBack);
	}

	/**
	 * Same from_seq/page_size shape as getMessageList, but against DO_AT_ME_LIST.
	 */
	private void getAtMeList(TaskType taskType, String fromSeq,
			int pageSize, HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("from_seq", fromSeq);
		parameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_AT_ME_LIST,
				Http.GET, callBack, parameters);
	}

	/**
	 * 获取回复我的列表
	 * 
	 * @param fromSeq
	 * @param pageSize
	 * @param callBack
	 */
	public void getCommentList(String fromSeq, int pageSize,
			HttpCallBack callBack) {
		// First page of the reply list; the More variant differs only in TaskType.
		getCommentList(TaskType.TS_GET_REPLYME_LIST, fromSeq,
				pageSize, callBack);
	}

	public void getCommentListMore(String fromSeq, int pageSize,
			HttpCallBack callBack) {
		getCommentList(TaskType.TS_GET_REPLYME_LIST_MORE, fromSeq,
				pageSize, callBack);
	}

	/**
	 * Same from_seq/page_size shape as the other list builders, but against DO_REPLYME_LIST.
	 */
	private void getCommentList(TaskType taskType, String fromSeq,
			int pageSize, HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("from_seq", fromSeq);
		parameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_REPLYME_LIST,
				Http.GET, callBack, parameters);
	}

	/**
	 * 获取关注列表
	 * 
	 * @param uid
	 * @param from_seq
	 * @param pageSize
	 * @param callBack
	 */
	public void getUserFollower(long uid, long from_seq, int pageSize,
			HttpCallBack callBack) {
		// uid, from_seq and pageSize are all longs or ints here, so from_seq is always sent as a
		// number.
		getUserFollowerTask(TaskType.TS_GET_USER_FOLLOWERS, uid,
				from_seq, pageSize, callBack);
	}

	public void getUserFollowerMore(long uid, long from_seq, int pageSize,
			HttpCallBack callBack) {
		getUserFollowerTask(TaskType.TS_GET_USER_FOLLOWERS_MORE, uid,
				from_seq, pageSize, callBack);
	}

	/**
	 * This builder is public, unlike the blog-list and message builders, so outside code can send
	 * a followers request under any TaskType.
	 */
	public void getUserFollowerTask(TaskType taskType, long uid,
			long fromSeq, int pageSize, HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("uid", uid);
		parameters.add("from_seq", fromSeq);
		parameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_FOLLOWERS_LIST,
				Http.GET, callBack, parameters);
	}

	/**
	 * 获取收藏博文列表
	 */
	public void getUserFavorite(long uid, long from_seq, int pageSize,
			HttpCallBack callBack) {
		// First page of favourites; the More variant differs only in TaskType.
		getUserFavoriteTask(TaskType.TS_GET_USER_FAVORITE, uid,
				from_seq, pageSize, callBack);
	}

	public void getUserFavoriteMore(long uid, long from_seq, int pageSize,
			HttpCallBack callBack) {
		getUserFavoriteTask(TaskType.TS_GET_USER_FAVORITE_MORE, uid,
				from_seq, pageSize, callBack);
	}

	/**
	 * Public like getUserFollowerTask; sends uid, from_seq and page_size to DO_FAV_BLOGLIST_LIST.
	 */
	public void getUserFavoriteTask(TaskType taskType, long uid,
			long fromSeq, int pageSize, HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("uid", uid);
		parameters.add("from_seq", fromSeq);
		parameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_FAV_BLOGLIST_LIST,
				Http.GET, callBack, parameters);
	}

	/**
	 * 获取粉丝列表
	 */
	public void getUserFans(long uid, long from_seq, int pageSize,
			HttpCallBack callBack) {
		// First page of fans; the More variant differs only in TaskType.
		getUserFansTask(TaskType.TS_GET_USER_FANS, uid, from_seq,
				pageSize, callBack);
	}

	public void getUserFansMore(long uid, long from_seq, int pageSize,
			HttpCallBack callBack) {
		getUserFansTask(TaskType.TS_GET_USER_FANS_MORE, uid,
				from_seq, pageSize, callBack);
	}

	/**
	 * Public like the followers and favourites builders; sends uid, from_seq and page_size to
	 * DO_FANS_LIST.
	 */
	public void getUserFansTask(TaskType taskType, long uid, long fromSeq,
			int pageSize, HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("uid", uid);
		parameters.add("from_seq", fromSeq);
		parameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_FANS_LIST,
				Http.GET, callBack, parameters);
	}

	/**
	 * 获取私信列表
	 */
	public void getMessage(long uid, long fromSeq, int pageSize,
			HttpCallBack callBack) {
		// First page of one conversation; getMessageMore issues the same request under
		// TS_GET_MESSAGE_MORE.
		getMessage(TaskType.TS_GET_MESSAGE, uid, fromSeq, pageSize,
				callBack);
	}

	public void getMessageMore(long uid, long fromSeq, int pageSize,
			HttpCallBack callBack) {
		getMessage(TaskType.TS_GET_MESSAGE_MORE, uid, fromSeq,
				pageSize, callBack);
	}

	/**
	 * Adds uid to the usual paging keys and targets DO_USER_MESSAGE_LIST, which keeps it separate
	 * from getMessageList.
	 */
	private void getMessage(TaskType taskType, long uid, long fromSeq,
			int pageSize, HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("uid", uid);
		parameters.add("from_seq", fromSeq);
		parameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_USER_MESSAGE_LIST,
				Http.GET, callBack, parameters);
	}

	/**
	 * 发送私信
	 */
	public void sendMessage(String content, long toUid, HttpCallBack callBack) {
		// Sent as POST with the recipient under to_uid.
		HttpParam parameters = this.getHttpParameters();
		parameters.add("content", content);
		parameters.add("to_uid", toUid);
		doTask(TaskType.TS_SEND_MESSAGE, SERVER_URL_PRIX
				+ DO_SEND_MESSAGE, Http.POST, callBack, parameters);
	}

	/**
	 * 获取未读数（同步请求）
	 * 
	 * @return 请求后的任务，请求失败时为未请求的任务
	 */
	public HttpTask getUnreadCount() {
		// Fills in the task fields that doTask would otherwise be given: type, URL, method and
		// header.
		HttpTask task = new HttpTask();
		task.setTaskType(TaskType.TS_GET_UNREAD_COUNT);
		task.setUrl(SERVER_URL_PRIX + DO_UNREAD_COUNT);
		task.setMethod(Http.GET);
		// Header comes from BaseAPI's getHeader with a null argument; no HttpParam is attached, so
		// the request carries no parameters.
		task.setHttpHeader(getHeader(null));
		try {
			// The request runs on the calling thread, so this method blocks until DealHttp
			// returns; request hands back the task, which replaces the local one.
			DealHttp http = new DealHttp(null);
			task = http.request(task);
		} catch (Exception e) {

		}
		// If DealHttp throws, the exception is dropped and the task built above is returned as it
		// stands: type, URL, method and header set, but never requested. Callers must inspect the
		// returned task rather than expect an exception.
		return task;
	}

	/**
	 * 注册
	 */
	public void register(String username, String psw, String nickname,
			double longitude, double latitude, HttpCallBack callBack) {
		// Sent as POST; the keys match the PARAM_ constants used by login, but they are written
		// here as literals.
		HttpParam parameters = this.getHttpParameters();
		parameters.add("username", username);
		parameters.add("password", psw);
		parameters.add("nickname", nickname);
		parameters.add("longitude", longitude);
		parameters.add("latitude", latitude);
		doTask(TaskType.TS_REGISTER, SERVER_URL_PRIX + DO_REGISTER,
				Http.POST, callBack, parameters);
	}

	/**
	 * 收藏/取消收藏 博文
	 * 
	 * @param id
	 * @param stype
	 * @param callBack
	 */
	public void addUserFavBlogTask(long id, int stype, HttpCallBack callBack) {
		// Adding and removing a favourite share DO_FAVORITE; the id goes under add here and under
		// del in delUserFavBlogTask, and stype is passed through in both.
		HttpParam parameters = this.getHttpParameters();
		parameters.add("add", id);
		parameters.add("stype", stype);
		doTask(TaskType.TS_ADD_USER_FAV_BLOG, SERVER_URL_PRIX
				+ DO_FAVORITE, Http.GET, callBack, parameters);
	}

	/**
	 * Same endpoint and stype as addUserFavBlogTask, but the id goes under del and the task is
	 * tagged TS_DEL_USER_FAV_BLOG.
	 */
	public void delUserFavBlogTask(long id, int stype, HttpCallBack callBack) {
		HttpParam parameters = this.getHttpParameters();
		parameters.add("del", id);
		parameters.add("stype", stype);
		doTask(TaskType.TS_DEL_USER_FAV_BLOG, SERVER_URL_PRIX
				+ DO_FAVORITE, Http.GET, callBack, parameters);
	}

	/**
	 * 找回密码
	 * 
	 * @param username
	 * @param callBack
	 */
	public void forgetPsw(String username, HttpCallBack callBack) {
		// Sends only the username, as POST.
		HttpParam parameters = this.getHttpParameters();
		parameters.add("username", username);
		doTask(TaskType.TS_GETBACK_PSW, SERVER_URL_PRIX + DO_GETBACK_PW,
				Http.POST, callBack, parameters);
	}

	/**
	 * 关注
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void concernUserTask(long uid, HttpCallBack callBack) {
		// Follow and unfollow share DO_CONCERN_USER; this one sends the uid under add and tags it
		// TS_CONCERN_USER.
		HttpParam parameters = this.getHttpParameters();
		parameters.add("add", uid);
		doTask(TaskType.TS_CONCERN_USER, SERVER_URL_PRIX + DO_CONCERN_USER,
				Http.GET, callBack, parameters);
	}

	/**
	 * 取消关注
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void unConcernUserTask(long uid, HttpCallBack callBack) {
		// Sends the uid under del and tags it TS_UNCONCERN_USER, so the same endpoint can tell the
		// two actions apart.
		HttpParam parameters = this.getHttpParameters();
		parameters.add("del", uid);
		doTask(TaskType.TS_UNCONCERN_USER, SERVER_URL_PRIX + DO_CONCERN_USER,
				Http.GET, callBack, parameters);
	}

	/**
	 * 绑定新浪微博
	 * 
	 * @param accessToken
	 * @param expiresIn
	 * @param uid
	 * @param callBack
	 */
	public void bindSina(String accessToken, String expiresIn, String uid,
			HttpCallBack callBack) {
		// Token, expiry and uid are all passed as Strings and sent as POST.
		HttpParam parameters = this.getHttpParameters();
		parameters.add("access_token", accessToken);
		parameters.add("expires_in", expiresIn);
		parameters.add("uid", uid);
		doTask(TaskType.TS_BIND_SINA, SERVER_URL_PRIX + DO_BIND_SINA,
				Http.POST, callBack, parameters);
	}

	/**
	 * 发送验证码
	 * 
	 * @param mobile
	 * @param callBack
	 */
	public void verifyCode(String mobile, HttpCallBack callBack) {
		// Sends only the mobile number, as POST.
		HttpParam parameters = this.getHttpParameters();
		parameters.add("mobile", mobile);
		doTask(TaskType.TS_VERIFY_CODE, SERVER_URL_PRIX + DO_GET_VERIFYCODE,
				Http.POST, callBack, parameters);
	}

	/**
	 * 按昵称搜索用户
	 * 
	 * @param from_seq
	 * @param nickname
	 * @param pageSize
	 * @param callBack
	 */
	public void getSearchTask(long from_seq, String nickname, int pageSize,
			HttpCallBack callBack) {
		// Builds the same nickname/from_seq/page_size request as SearchUserTask, but inline and
		// tagged TS_SEARCH_BOBAO_USER.
		HttpParam httpParameters = this.getHttpParameters();
		httpParameters.add("nickname", nickname);
		httpParameters.add("from_seq", from_seq);
		httpParameters.add("page_size", pageSize);
		doTask(TaskType.TS_SEARCH_BOBAO_USER, SERVER_URL_PRIX
				+ DO_SEARCH_USER, Http.GET, callBack, httpParameters);
	}

	public void getSearchMoreTask(long from_seq, String nickname,
			int pageSize, HttpCallBack callBack) {
		// Delegates to SearchUserTask, so the only difference from getSearchTask is the TaskType.
		SearchUserTask(TaskType.TS_SEARCH_BOBAO_USER_MORE, from_seq, nickname,
				pageSize, callBack);
	}

	private void SearchUserTask(TaskType taskType, long from_seq,
			String nickname, int pageSize, HttpCallBack callBack) {
		HttpParam httpParameters = this.getHttpParameters();
		httpParameters.add("nickname", nickname);
		httpParameters.add("from_seq", from_seq);
		httpParameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_SEARCH_USER,
				Http.GET, callBack, httpParameters);
	}

	/**
	 * 新浪登陆
	 * 
	 * @param accessToken
	 * @param expiresIn
	 * @param uid
	 * @param callBack
	 */
	public void loginSina(String accessToken, String expiresIn, String uid,
			String longitude, String latitude, HttpCallBack callBack) {
		// Coordinates arrive as Strings here, unlike login's doubles, and go out under the same
		// longitude/latitude keys.
		HttpParam httpParameters = this.getHttpParameters();
		httpParameters.add("access_token", accessToken);
		httpParameters.add("expires_in", expiresIn);
		httpParameters.add("uid", uid);
		httpParameters.add("longitude", longitude);
		httpParameters.add("latitude", latitude);
		doTask(TaskType.TS_LOGIN_SINA, SERVER_URL_PRIX + DO_LOGIN_SINA,
				Http.POST, callBack, httpParameters);
	}

	/**
	 * qq登陆
	 * 
	 * @param accessToken
	 * @param uid
	 * @param callBack
	 */
	public void loginQq(String accessToken, String uid, String longitude,
			String latitude, HttpCallBack callBack) {
		// The uid argument is sent under the key openid, not uid.
		HttpParam httpParameters = this.getHttpParameters();
		httpParameters.add("access_token", accessToken);
		httpParameters.add("openid", uid);
		httpParameters.add("longitude", longitude);
		httpParameters.add("latitude", latitude);
		doTask(TaskType.TS_LOGIN_QQ, SERVER_URL_PRIX + DO_LOGIN_QQ,
				Http.POST, callBack, httpParameters);
	}

	/**
	 * 根据私信id删除私信
	 * 
	 * @param id
	 * @param callBack
	 */
	public void delMessageIdTask(long id, HttpCallBack callBack) {
		// Deleting by message id and deleting by user share DO_DEL_MESSAGE; this one sends id and
		// tags it TS_DEL_MESSAGE_ID.
		HttpParam httpParameters = this.getHttpParameters();
		httpParameters.add("id", id);
		doTask(TaskType.TS_DEL_MESSAGE_ID, SERVER_URL_PRIX + DO_DEL_MESSAGE,
				Http.GET, callBack, httpParameters);

	}

	/**
	 * 根据用户uid删除私信
	 * 
	 * @param uid
	 * @param callBack
	 */
	public void delMessageUidTask(long uid, HttpCallBack callBack) {
		// Sends uid instead of id, tagged TS_DEL_MESSAGE_UID, to the same endpoint as
		// delMessageIdTask.
		HttpParam httpParameters = this.getHttpParameters();
		httpParameters.add("uid", uid);
		doTask(TaskType.TS_DEL_MESSAGE_UID, SERVER_URL_PRIX + DO_DEL_MESSAGE,
				Http.GET, callBack, httpParameters);
	}

	/**
	 * 获取用户相册
	 * 
	 * @param from_seq
	 * @param uid
	 * @param pageSize
	 * @param callBack
	 */
	public void getUserPhotoTask(long from_seq, String uid, int pageSize,
			HttpCallBack callBack) {
		// Argument order here (from_seq, uid) differs from userPhotoList (uid, fromSeq); the call
		// swaps them into place.
		userPhotoList(TaskType.TS_USER_PHOTO_LIST, uid, from_seq, pageSize,
				callBack);
	}

	public void getUserPhotoMoreTask(long from_seq, String uid, int pageSize,
			HttpCallBack callBack) {
		userPhotoList(TaskType.TS_USER_PHOTO_LIST_More, uid, from_seq, pageSize,
				callBack);
	}

	/**
	 * Public builder; uid stays a String here, while most other list builders take a long uid.
	 */
	public void userPhotoList(TaskType taskType, String uid, long fromSeq,
			int pageSize, HttpCallBack callBack) {
		HttpParam httpParameters = this.getHttpParameters();
		httpParameters.add("uid", uid);
		httpParameters.add("from_seq", fromSeq);
		httpParameters.add("page_size", pageSize);
		doTask(taskType, SERVER_URL_PRIX + DO_USER_PHOTO_LIST,
				Http.GET, callBack, httpParameters);
	}
	
	/**
	 * 用户解除新浪绑定
	 * @param callBack
	 */
	public void unbind(HttpCallBack callBack) {
		HttpParam httpParameters = this.getHttpParameters();
		// The type is fixed to sina, so this method can only request that one unbind.
		httpParameters.add("type", "sina");
		doTask(TaskType.TS_UNBIND, SERVER_URL_PRIX + DO_UNBIND,
				Http.POST, callBack, httpParameters);
	}
	/**
	 * 注册到第二层
	 * @param httpParam
	 * @param callBack
	 */
	public void registerInfo(HttpParam httpParam,
			HttpCallBack callBack) {
		// The caller builds the whole HttpParam. This call uses a longer doTask overload that also
		// takes the charset name ISO-8859-1 and two further arguments passed as null.
		doTask(TaskType.TS_REGISTER_INFO, SERVER_URL_PRIX + DO_FILL_USERINFO,
				Http.POST, httpParam, callBack, "ISO-8859-1", null, null);
	}
}
