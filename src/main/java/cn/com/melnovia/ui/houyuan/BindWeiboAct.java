/*
 * Binds the account to Weibo by loading the OAuth2 authorize page in a WebView with response_type
 * token, a fixed redirect URI, mobile display and forced login. MyWebViewClient watches page
 * starts for that redirect URI and hands the URL to handleRedirectUrl. That method copies uid,
 * token and expiry into openInfo and, once the LocationManager callback fires, calls
 * UserAPI.bindSina. The server reply is handled in loginSina under TS_BIND_SINA, which publishes
 * the user, cookie and openInfo to AccountManager, UserParameters and AccountCache, then finishes
 * with RESULT_OK. One dialog field is reused across these steps, so each step dismisses the
 * previous dialog before showing another.
 */
package cn.com.melnovia.ui.houyuan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import cn.com.melnovia.listener.LocationBack;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.LocationManager;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.BeanUtils;

import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.util.Utility;
import com.sellatro.baby.R;

import org.json.JSONObject;

/**
 * 绑定微博
 * 
 */
public class BindWeiboAct extends BaseAct {
	private final String TITLE = "绑定微博";
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton backIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_login_weibo_wv)
	private WebView mWebView;
	private AlertDialog dialog;
	private WebSettings webSettings;
	/**
	 * The query string is appended in onCreateAct to build mUrl.
	 */
	public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://open.weibo.cn/oauth2/authorize";
	private String mUrl;
	private OpenInfo openInfo;

	static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_login_weibo);
		onInitView();
		WeiboParameters weiboParameters = new WeiboParameters();
		weiboParameters.add("client_id", "YOUR_WEIBO_APP_KEY");
		weiboParameters.add("response_type", "token");
		weiboParameters.add("redirect_uri",
				"http://www.app.example/callback/bindSina.do");
		weiboParameters.add("display", "mobile");
		weiboParameters.add("forcelogin", "true");
		// mUrl is kept so the page can be reloaded after an error and so onPageFinished can
		// recognise the first page.
		mUrl = URL_OAUTH2_ACCESS_AUTHORIZE + "?"
				+ Utility.encodeUrl(weiboParameters);
		// This dialog covers the first page load and is dismissed in onPageFinished or on an SSL
		// error.
		dialog = getAlertDialog();
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl(mUrl);
	}

	private void onInitView() {
		setText(titleTv, TITLE);
		viewGone(R.id.i_title_bar_ib_right);
		backIb.setBackgroundResource(R.drawable.i_title_bt_return);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backClick(View view) {
		closeActForOld();
	}

	private void handleRedirectUrl(WebView view, String url) {
		// The page-load dialog is replaced by a new one that stays up until loginSina finishes.
		dialogCancel(dialog);
		dialog = getAlertDialog();
		Bundle values = Utility.parseUrl(url);
		String error = values.getString("error");
		String error_code = values.getString("error_code");
		// The redirect counts as success only when it carries neither error nor error_code.
		if (error == null && error_code == null) {
			final String uid = values.getString("uid");
			final String accessToken = values.getString("access_token");
			final String expiresIn = values.getString("expires_in");
			openInfo = new OpenInfo();
			openInfo.setUid(uid);
			openInfo.setAccessToken(accessToken);
			openInfo.setExpiresIn(expiresIn);
			openInfo.setType(OpenType.sina);
			// bindSina sends the token, expiry and uid only after the location callback fires. The
			// reply comes back tagged with TS_BIND_SINA.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new LocationManager(new LocationBack() {
						@Override
						public void locationBack(double longitud, double latitude) {
							UserAPI api = new UserAPI(getContext());
							api.bindSina(accessToken, expiresIn, uid,BindWeiboAct.this);
						}

					});
				}
			});
		} else if ("access_denied".equals(error)) {
			// 用户或授权服务器拒绝授予数据访问权限
			dialogCancel(dialog);
			toast("Auth cancel");
		} else {
			toast(error);
			view.loadUrl(mUrl);
		}
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only sms: links are overridden: they open the messaging app with the address taken
			// from the link. All other URLs get the default handling.
			boolean ret = true;
			if (url.startsWith("sms:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("address", url.replace("sms:", ""));
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A prefix match catches the redirect whatever parameters follow it. stopLoading keeps
			// the WebView from actually loading the callback page.
			if (url.startsWith("http://www.app.example/callback/bindSina.do")) {
				handleRedirectUrl(view, url);
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Only the authorize page's own finish dismisses the dialog; later pages, such as the
			// login form's result, do not.
			if (url.equals(mUrl)) {
				dialogCancel(dialog);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// On a certificate error the load is cancelled rather than continued, and the dialog
			// is dismissed so the screen does not wait forever.
			dialogCancel(dialog);
			handler.cancel();
		}
	}
	
	@HttpMethod(TaskType.TS_BIND_SINA)
	protected void loginSina(String jsonStr, int responseCode) {
			try {
				JSONObject jsonObject=new JSONObject(jsonStr);
				Status status = resultStatus(jsonObject);
				// Any non-zero code is a failure, and the server's description is shown.
				if (status.getCode()!=0) {
					toast(status.getDesc());
				}else {
					User nowUser = BeanUtils.nowBean(User.class,resultReturnDataObj(jsonObject));
					nowUser.setOpenLogin(true);
					AccountManager.getInstance().setNowUser(getContext(), nowUser);
					UserParameters.UID=nowUser.getId()+"";
					UserParameters.COOKIE=nowUser.getCookie();
					// openInfo is the value built in handleRedirectUrl. It becomes the token
					// source that the share screen reads from UserParameters.WEIBO and is also
					// cached under the sina type.
					UserParameters.WEIBO=openInfo;
					AccountCache cache=new AccountCache(getContext());
					cache.setNowUser(BeanUtils.nowJson(nowUser).toString());
					cache.setOpenInfo(openInfo, OpenType.sina);
					closeActForOldAndResult(RESULT_OK);
				}
			} catch (Exception e) {
				exception(e);
			}
		// The dialog is dismissed on every path, including after an exception.
		dialogCancel(dialog);
	}
}
