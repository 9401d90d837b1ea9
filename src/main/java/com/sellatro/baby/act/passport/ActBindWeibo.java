/*
 * Binds a Sina Weibo account to the signed-in user through an OAuth2 page shown in a WebView.
 * onCreateAct builds the authorize URL and loads it. MyWebViewClient watches each page start and
 * passes the callback URL to handleRedirectUrl. That method reads the token fields into openInfo
 * and, once LocManager reports a location, calls UserAPI.bindSina with this activity as receiver.
 * The reply reaches loginSina, which reads openInfo back, stores the user and token in
 * UserParameters and AccountCache, and closes with RESULT_OK.
 */
package com.sellatro.baby.act.passport;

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

import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.util.Utility;
import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import org.json.JSONObject;

/**
 * 绑定微博
 * <p>
 * 包名：com.sellatro.baby.act.passport
 */
public class ActBindWeibo extends BaseActivity {
	@InjectView(R.id.i_login_weibo_wv)
	private WebView mWebView;
	private AlertDialog dialog;
	private WebSettings webSettings;
	private String mUrl;
	/**
	 * Authorize endpoint; onCreateAct appends the encoded parameters after "?" to form mUrl.
	 */
	public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://open.weibo.cn/oauth2/authorize";
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton backIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	private final String TITLE = "绑定微博";
	static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	/**
	 * Filled by handleRedirectUrl before bindSina is sent, and read by loginSina, so it must be
	 * set before the reply arrives.
	 */
	private OpenInfo openInfo;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_bind_weibo);
		onInitView();
		WeiboParameters params = new WeiboParameters();
		params.add("client_id", "YOUR_WEIBO_APP_KEY");
		// With response_type "token" the token fields come back in the redirect URL itself, so
		// handleRedirectUrl can read them without a further request.
		params.add("response_type", "token");
		params.add("redirect_uri", "http://app.example/callback/bindSina.do");
		params.add("display", "mobile");
		params.add("forcelogin", "true");
		// Kept so onPageFinished can recognise the authorize page and the error path can reload
		// it.
		mUrl = URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(params);
		dialog = getAlertDialog();
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl(mUrl);

	}

	/**
	 * 初始化控件
	 */
	private void onInitView() {
		setText(titleTv, TITLE);
		viewGone(R.id.i_title_bar_ib_right);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backClick(View v) {
		closeActForOld();
	}

	/**
	 * Parses the callback URL's parameters into a Bundle; success means neither error nor
	 * error_code is present. For a callback with error=access_denied the dialog is closed and
	 * "Auth cancel" is shown. Any other error is toasted and the authorize page reloaded so the
	 * user can try again.
	 */
	private void handleRedirectUrl(WebView view, String url) {
		dialog = getAlertDialog();
		Bundle values = Utility.parseUrl(url);

		final String error = values.getString("error");
		String error_code = values.getString("error_code");
		if (error == null && error_code == null) {
			final String uid = values.getString("uid");
			final String accessToken = values.getString("access_token");
			final String expiresIn = values.getString("expires_in");

			openInfo = new OpenInfo();
			openInfo.setUid(uid);
			openInfo.setAccessToken(accessToken);
			openInfo.setExpiresIn(expiresIn);
			openInfo.setType(OpenType.sina);
			// Location and the request start on the UI thread; bindSina is sent only after the
			// location callback fires, and the location it reports is not used.
			runOnUiThread(new Runnable() {
				public void run() {
					LocManager.getInstance(getContext()).startLocation(
							new LocManager.LocCallBack() {
								@Override
								public void callBack(BgLocation l) {
									new UserAPI(getContext()).bindSina(
											accessToken, expiresIn, uid,
											ActBindWeibo.this);
								}
							});
				}
			});
		} else {
			if ("access_denied".equals(error)) {
				dialogCancel(dialog);
				toast("Auth cancel");
			} else {
				toast(error);
				view.loadUrl(mUrl);
			}
		}
	}

	/**
	 * Reply handler for TS_BIND_SINA. A status code other than 0 only shows the server's
	 * description. Code 0 maps the returned data to a User, marks it as an open login, and
	 * publishes the uid, cookie and openInfo globally and in AccountCache before finishing.
	 */
	@HttpMethod(TaskType.TS_BIND_SINA)
	protected void loginSina(String json, int responseCode) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			Status status = resultStatus(jsonObj);
			if (status.getCode() != 0) {
				toast(status.getDesc());
			} else {
				User user = BeanUtils.nowBean(User.class,
						resultReturnDataObj(jsonObj));
				user.setOpenLogin(true);
				AccountManager.getInstance().setNowUser(getContext(), user);
				// Concatenating with "" turns the id into its decimal string, e.g. 42 becomes
				// "42".
				UserParameters.UID = user.getId() + "";
				UserParameters.COOKIE = user.getCookie();
				UserParameters.WEIBO = openInfo;
				AccountCache accountCache = new AccountCache(getContext());
				accountCache.setNowUser(BeanUtils.nowJson(user).toString());
				accountCache.setOpenInfo(openInfo, OpenType.sina);
				closeActForOldAndResult(Activity.RESULT_OK);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// Runs after both branches and after a parse failure, so the dialog is closed in every
		// case.
		dialogCancel(dialog);
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// sms: links go to the messaging app, with the text after the prefix as the address,
			// e.g. "sms:12345" gives "12345". Returning true keeps the WebView from loading them.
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
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The callback is matched by prefix at page start, so any parameters after the path
			// still match; stopLoading keeps the WebView from requesting the callback page.
			if (url.startsWith("http://app.example/callback/bindSina.do")) {
				handleRedirectUrl(view, url);
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Only the authorize page finishing closes the dialog; other pages leave it up.
			if (url.equals(mUrl))
				dialogCancel(dialog);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// On a certificate error the dialog is closed and the load is cancelled rather than
			// continued.
			dialogCancel(dialog);
			handler.cancel();
		}
	}
}
