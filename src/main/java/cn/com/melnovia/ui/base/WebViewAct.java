/*
 * Routes links tapped in a WebView to native screens. dealUrl calls openUrl, which tests the url
 * against the portal's page addresses in a fixed order, mostly by prefix, and reads ids from the
 * query with getUrlParams. The first match opens an activity, switches a main tab or acts locally.
 * Unmatched urls load in place when isFocus is set and otherwise open in a new FocusAct.
 * Subclasses must assign webView before passing urls to dealUrl, because openUrl always ends by
 * calling into it.
 */
package cn.com.melnovia.ui.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.webkit.WebView;

import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.HeadManager;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.ui.shequ.LabelContentAct;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.act.ActMainTab;
import com.sellatro.baby.act.bobao.ActBobaoDetail;
import com.sellatro.baby.act.mine.ActCollections;
import com.sellatro.baby.act.mine.ActFans;
import com.sellatro.baby.act.mine.ActFollows;
import com.sellatro.baby.act.mine.ActUserInfo;
import com.sellatro.baby.act.mine.ActUserStatus;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActPic;
import com.sellatro.baby.act.shequ.ActStatus;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.HashMap;

public class WebViewAct extends BaseActivity {

	/**
	 * This view takes the in-place loads and the closing setpagefrom script. It is dereferenced at
	 * the end of openUrl, so it must be non-null before dealUrl runs.
	 */
	protected WebView webView;
	 
	/*布孢*/
	private final String CLIENT="/wbcportal";
	private final String BOBAO_HOME_PAGE="http://access.site.example"+CLIENT+"/broad/index.do";//布孢首页
	private final String BOBAO_INFO_PAGE="http://access.site.example"+CLIENT+"/broad/info.do";//布孢信息
	private final String BOBAO_LABEL_CONTENTLIST="http://access.site.example"+CLIENT+"/broad/label_contentlist.do";//布孢标签内容列表
	/*社区*/
	private final String SHEQU_HOME_PAGE="http://access.site.example"+CLIENT+"/microblog/index.do";//社区首页
	private final String SHEQU_AREA_CONTENTLIST="http://access.site.example"+CLIENT+"/microblog/area_contentlist.do";//本地信息
	private final String SHEQU_DATING_CONTENTLIST="http://access.site.example"+CLIENT+"/microblog/dating_contentlist.do";//孕妈交友
	/*用户*/
	private final String USER_INFO="http://access.site.example"+CLIENT+"/user/userinfo.do";//用户信息
	private final String USER_BLOGLIST="http://access.site.example"+CLIENT+"/user/user_bloglist.do";//用户发布内容列表
	 
	private final String INFO="http://access.site.example"+CLIENT+"/microblog/info.do";//信息详情
	private final String LABEL_CONTENTLIST="http://access.site.example"+CLIENT+"/microblog/label_contentlist.do";//标签内容列表
	private final String MY_SPACE="http://access.site.example"+CLIENT+"/user/my_space.do";//我的空间
	private final String USER_FOLLOWERSLIST="http://access.site.example"+CLIENT+"/user/followerslist.do";//我关注的人列表
	private final String USER_FANSLIST="http://access.site.example"+CLIENT+"/user/fanslist.do";//关注我的人列表
	private final String USER_FAV_BLOGLIST="http://access.site.example"+CLIENT+"/user/fav_bloglist.do";//我收藏的内容列表
	private final String MY_INDEX="http://access.site.example"+CLIENT+"/microblog/my_index.do";//我的首页
	private final String URL_EX_REPLY="http://access.site.example"+CLIENT+"/microblog/open_reply.do";//外链转发
	 
	/**
	 * When true, this activity shows ordinary pages itself: label lists and unmatched urls load in
	 * webView instead of opening a new FocusAct.
	 */
	protected boolean isFocus;
	private String nextUrl;

	protected void dealUrl(String url) {
		// A site link whose id, uid or area_id is missing or not a number opens nothing.
		try {
			openUrl(url);
		} catch (NumberFormatException e) {
			logThrowable(e);
		}
	}

	/**
	 * Branches are tested top to bottom and only the first match runs, so an address that fits a
	 * prefix above is never treated as a picture or apk link below. Home pages are matched with
	 * equals, so one with a query string falls through to the later tests.
	 */
	private void openUrl(String url) {
		// The page uses this custom scheme to ask for the invite link to be put on the clipboard.
		if (url.equals("wbbopt://copyLink")) {
			ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
			cmb.setText("http://www.site.example/download/wapindex.jsp"); 
			toast("邀请链接已复制");
		}else if (url.equals(BOBAO_HOME_PAGE)) {
			toMainActPage(ActMainTab.TAB_BOBAO);
		}else if (url.startsWith(BOBAO_INFO_PAGE)) {//头条详情
			// For example, "...info.do?id=42" opens the detail screen with id 42.
			HashMap<String, String> hash=getUrlParams(url);
			long id=Long.valueOf(hash.get("id"));
			
			Intent intent = new Intent(getApplicationContext(), ActBobaoDetail.class);
			intent.putExtra("id", id);
			openActForNew(intent);
		}else if (url.startsWith(BOBAO_LABEL_CONTENTLIST)) {//布孢标签列表
			if (isFocus) {
				webView.loadUrl(url);
			}else {
				Intent intent = new Intent(getApplicationContext(), FocusAct.class);
				intent.putExtra("url", url);
				openActForNew(intent);
			}
		}else if (url.equals(SHEQU_HOME_PAGE)) {
			toMainActPage(ActMainTab.TAB_SHEQU);
		}else if (url.startsWith(SHEQU_AREA_CONTENTLIST)) {//本地信息
			HashMap<String, String> hash=getUrlParams(url);
			long id=Long.valueOf(hash.get("area_id"));
			
			Shequ shequ=new Shequ(id);
			
			Intent intent=new Intent(getApplicationContext(), ActStatus.class);
			intent.putExtra("shequ", shequ);
			openActForNew(intent);
			
		}else if (url.startsWith(SHEQU_DATING_CONTENTLIST)) {//孕妈交友
			// The dating list has no id parameter, so it passes a Shequ built without one.
			Shequ shequ=new Shequ();
			
			Intent intent=new Intent(getApplicationContext(), ActStatus.class);
			intent.putExtra("shequ", shequ);
			openActForNew(intent);
		}else if (url.startsWith(MY_INDEX)) {//我的首页
			// The own page needs a signed-in account. Its uid comes from stored user parameters,
			// not from the url.
			if (AccountManager.getInstance().hasUser(getContext())) {
				Intent intent=new Intent(getApplicationContext(), ActUserStatus.class);
				intent.putExtra("uid", UserParameters.getUid(getContext()));
				openActForNew(intent);
			}else {
				Intent intent=new Intent(getApplicationContext(), ActLogin.class);
				openActForNew(intent);
			}
		}else if (url.startsWith(USER_INFO)) {//用户信息
			HashMap<String, String> hash=getUrlParams(url);
			String uid=hash.get("uid");
			logInfo("------------------------------uid:"+uid);
			// With a uid the profile opens directly. Without one, the whole url goes to
			// getUserInfoByNickname, and the answer arrives through this activity's HTTP callback.
			if (StringUtils.isNotBlank(uid)) {//uid存在
				Intent intent=new Intent(getApplicationContext(), ActUserInfo.class);
				intent.putExtra("uid", Long.valueOf(uid));
				openActForNew(intent);
			}else {
				MicroblogAPI microblogAPI = new MicroblogAPI(getContext());
				microblogAPI.getUserInfoByNickname(url,getHttpCallBack());
			}
		}else if (url.startsWith(USER_BLOGLIST)) {
			Intent intent=new Intent(getApplicationContext(), ActUserStatus.class);
			intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		}else if (url.startsWith(INFO)) {//信息详情
			Intent intent=new Intent(getApplicationContext(), ActStatusDetail.class);
			intent.putExtra("id", Long.valueOf(getUrlParams(url).get("id")));
			openActForNew(intent);
		}else if (url.startsWith(LABEL_CONTENTLIST)) {//ActStatus中标签列表
			Intent intent=new Intent(getApplicationContext(), LabelContentAct.class);
			intent.putExtra("lable", String.valueOf(getUrlParams(url).get("label")));
			openActForNew(intent);
		}else if (url.equals(MY_SPACE)) {//我的空间
			toMainActPage(ActMainTab.TAB_MINE);
		}else if (url.startsWith(USER_FOLLOWERSLIST)) {//我关注的人
			Intent intent=new Intent(getApplicationContext(),ActFollows.class);
			intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		}else if (url.startsWith(USER_FANSLIST)) {//关注我的人
			Intent intent=new Intent(getApplicationContext(), ActFans.class);
			intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		}else if (url.startsWith(USER_FAV_BLOGLIST)) {//我收藏的内容
			Intent intent=new Intent(getApplicationContext(), ActCollections.class);
			intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		}else if (url.contains("?act=d")) {//图片
			String nowUrl=url.substring(0, url.indexOf("?act=d"));
			
			Intent intent=new Intent(getContext(), ActPic.class);
			intent.putExtra("url", nowUrl);
			openActForNew(intent);
		}else if (url.endsWith(".apk")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}else if (isFocus) {
			// Only pages on the portal's host get the extra request headers from HeadManager.
			// Other hosts load without them.
			if (isPortalUrl(url)) {
				webView.loadUrl(url, new HeadManager(getContext())
						.getHeader());
			}else {
				webView.loadUrl(url);
			}
		}else {
			Intent intent = new Intent(getApplicationContext(), FocusAct.class);
			intent.putExtra("url", url);
			openActForNew(intent);
		}
		// This runs after whichever branch ran, including those that opened another activity, and
		// calls the current page's setpagefrom function with 'Android'.
		webView.loadUrl("javascript:setpagefrom('Android')");
	}
	
	/**
	 * Hosts are compared case-insensitively with the portal's host, so an upper-case host still
	 * matches. A url with no host, such as a relative path, gives null and returns false.
	 */
	private boolean isPortalUrl(String url) {
		String host = Uri.parse(url).getHost();
		String portalHost = Uri.parse(BOBAO_HOME_PAGE).getHost();
		return host != null && host.equalsIgnoreCase(portalHost);
	}
	
	/**
	 * Splits the query after the first "?" into key/value pairs, e.g. "a.do?id=5&uid=7" gives
	 * {id=5, uid=7}. Without "?" indexOf gives -1, so the whole url is parsed. A pair with no "="
	 * is left out of the map, and a later duplicate key replaces the earlier one.
	 */
	private HashMap<String, String> getUrlParams(String url) {
		int staIndex=url.indexOf("?")+1;
		String contentStr=url.substring(staIndex);
		String[] array=contentStr.split("&");
		HashMap<String, String> hash=new HashMap<String, String>();
		for (String str : array) {
			// The -1 limit keeps an empty value, so "id=" stores id as an empty string instead of
			// being dropped. In "a=b=c" only "b" is kept.
			String[] ss=str.split("=", -1);
			if (ss.length > 1) {
				hash.put(ss[0], ss[1]);
			}
		}
		return hash;
	}
}
