/*
 * Signs a user in through QQ inside a WebView whose redirect fragment already carries openid,
 * access_token and expires_in, so no separate open-id request is made. MyWebViewClient catches
 * that redirect in onPageStarted, fills the shared openInfo field, waits for a location fix and
 * sends the app's QQ login with token, open id and coordinates. loginSina then stores the returned
 * user and openInfo in AccountManager, UserParameters and AccountCache, and closes with RESULT_OK.
 */
package cn.com.melnovia.ui.houyuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.OpenType;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.BgLocation;
import cn.com.melnovia.manager.LocManager;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import org.json.JSONObject;

/**
 * QQ登录
 *
 */
public class LoginQQActOld extends BaseActivity {
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton backIb;

	@InjectView(R.id.i_login_weibo_wv)
	private WebView mWebView;
	private WebSettings webSettings;

	private final String TITLE = "QQ登录";
	private String mUrl;

	private Bundle value;
	private AlertDialog dialog;

	public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://open.weibo.cn/oauth2/authorize";
	static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.FILL_PARENT);

	/**
	 * Set in onPageStarted before the login request starts; loginSina reads it, so it must be
	 * assigned before the reply arrives.
	 */
	private OpenInfo openInfo;
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_login_qq);
		onInitView();

		// The redirect_uri here must agree with the prefix tested in onPageStarted, or the token
		// redirect is never intercepted.
		mUrl = "https://openapi" +
				".qzone.qq.com/oauth/show?which=Login&display=mobile&response_type=token&client_id=YOUR_QQ_APP_ID&redirect_uri=auth://tauth.qq" +
				".com/&scope=add_share,check_page_fans,add_t,del_t,add_pic_t,get_repost_list,get_info,get_other_info,get_fanslist,get_idollist," +
				"add_idol,del_idol,get_simple_userinfo,match_nick_tips_weibo,get_intimate_friends_weibo,add_video,add_pic_url";

		dialog = getAlertDialog();

		mWebView = (WebView) findViewById(R.id.i_login_qq_wv);
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl(mUrl);
	}

	protected void onInitView() {
		setText(titleTv, TITLE);
		viewGone(R.id.i_title_bar_ib_right);
		backIb.setBackgroundResource(R.drawable.i_title_bt_return);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backClick(View v) {
		closeActForOld();
	}


	/**
	 * Handles the QQ login reply. A non-zero status shows its description and closes the screen
	 * without a result. Success marks the user as an open login, publishes it and openInfo through
	 * AccountManager and UserParameters, saves the user as JSON and openInfo in AccountCache, and
	 * closes with RESULT_OK. A parse error is only logged and the screen stays open.
	 */
	@HttpMethod(TaskType.TS_LOGIN_QQ)
	protected void loginSina(String result, int code) {
		try {
			JSONObject jo = new JSONObject(result);
			Status s = resultStatus(jo);
			if (s.getCode() != 0) {
				toast(s.getDesc());
				closeActForOld();
				return;
			}
			User user = BeanUtils
					.nowBean(User.class, resultReturnDataObj(jo));
user.setOpenLogin(true);
			AccountManager.getInstance().setNowUser(getContext(), user);
			UserParameters.UID =user.getId()+"";
			UserParameters.COOKIE =user.getCookie();
			UserParameters.QQ= openInfo;
			AccountCache cache = new AccountCache(getContext());
			cache.setNowUser(BeanUtils.nowJson(user).toString());
			cache.setOpenInfo(openInfo, OpenType.qq);
			closeActForOldAndResult(Activity.RESULT_OK);
		} catch (Exception e) {
			logThrowable(e);
		}
	}


	/**
	 * Each callback except shouldOverrideUrlLoading's default path dismisses the dialog. An sms:
	 * link opens an SMS compose screen and returns true so the WebView skips it, and any SSL error
	 * cancels the load.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			dialogCancel(dialog);
			if (url.startsWith("sms:")) {

				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("address", url.replace("sms:", ""));

				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			dialogCancel(dialog);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
// the fragment carries the access token, so it is left out of the log
logInfo("qq登陆：url："+url.split("#")[0]);
			dialogCancel(dialog);
			// Anything after "?#" is parsed as "k=v" pairs. A pair without a value is stored as an
			// empty string.
			String topUrl = "auth://tauth.qq.com/?#";
			if (url.startsWith(topUrl)) {
				String securl = url.substring(topUrl.length());
				String[] keys=securl.split("&");
				value=new Bundle();
				for(String key : keys){
					String[] s = key.split("=");
					value.putString(s[0], s.length > 1 ? s[1] : "");
				}
				// For example, a fragment "openid=A&access_token=T&expires_in=7776000" yields
				// openid "A", token "T" and an expiry of now + 7,776,000,000 ms. The 1000L factor
				// keeps the multiply in long arithmetic.
				final String openid=value.getString("openid");
				String accessToken = value.getString("access_token");
				String  expiresIn=System.currentTimeMillis()+Integer.valueOf(value.getString("expires_in"))*1000L+"";
				openInfo=new OpenInfo();
				openInfo.setUid(openid);
				openInfo.setAccessToken(accessToken);
				openInfo.setExpiresIn(expiresIn);
				openInfo.setType(OpenType.qq);
				//定位
				LocManager.getInstance(getContext()).startLocation(new LocManager.LocCallBack() {
					// Runs once a location fix arrives and sends the login with token, open id and
					// coordinates, with getHttpCallBack() as the callback.
					@Override
					public void callBack(BgLocation loc) {
						new UserAPI(getContext()).loginQq(openInfo.getAccessToken(),openid,loc.getLongitude()+"",loc.getLatitude()+"",getHttpCallBack());

					}
				});

				// Keeps the WebView from loading the redirect target after its fragment has been
				// read.
				mWebView.stopLoading();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dialogCancel(dialog);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			dialogCancel(dialog);
			handler.cancel();
		}
	}
}
