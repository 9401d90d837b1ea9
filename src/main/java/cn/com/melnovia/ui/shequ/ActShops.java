/*
 * Shows a web page, whose address and title arrive as intent extras, in a WebView with JavaScript
 * on and this activity exposed to page script as androidObj. onCreateAct reads the extras and
 * pulls out an optional rurl value. It shows a progress dialog, which the page client dismisses
 * when a page finishes, clears session cookies when hasUser() is false, and loads the page with
 * headers from HeadManager. Every link click is intercepted: the rurl address is reloaded in place
 * with the same headers, and any other address goes to dealUrl. The page hook
 * setpagefrom('Android') is called at create, on refresh, and on each page start, finish and
 * error.
 */
package cn.com.melnovia.ui.shequ;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.HeadManager;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.WebViewAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActUserInfo;

import java.net.URLDecoder;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class ActShops extends WebViewAct {
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton refreshIb;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton ibLeft;
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton ibRight;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView tvTitle;

	private String title;
	/**
	 * Must be present in the intent: onCreateAct calls url.contains on it straight away.
	 */
	private String url;
	/**
	 * Stays null when url has no rurl= part; then no clicked address equals it, and every click
	 * goes to dealUrl.
	 */
	private String rUrl;
	private WebSettings webSettings;
	private ProgressDialog progressBar;
	private AlertDialog alertDialog;

	private final String URL_EX_USERINFO = "http://api.example/client/user/userinfo.do?uid=";
	private final String URL_EX_USERINFO_NICKNAME = "http://api.example/client/user/userinfo.do?nickname=";

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_focus_page);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");

		onInitView();
		isFocus = true;

		boolean contains = url.contains("rurl=");
		if (contains) {
			// indexOf finds the first "rurl=", and only the text up to the next & is kept. For
			// example, for ...&rurl=a%2Fb&c=1 the rest is a%2Fb&c=1, the first piece is a%2Fb, and
			// decoding gives a/b.
			rUrl = URLDecoder.decode(url.substring(url.indexOf("rurl=") + "rurl=".length()).split("&")[0]);
		}
		// Dismissed in onPageFinished; it is assigned before any load starts, so the client never
		// reads a null field.
		progressBar = ProgressDialog.show(this, null, "正在进入网页，请稍后…");
		webView = (WebView) findViewById(R.id.i_focus_webview);
		webSettings = webView.getSettings();
		// 使能让WebView调用JavaScript
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new myWebViewClient());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Runs before any page has loaded; the page client repeats the call on each page start and
		// finish.
		webView.loadUrl("javascript:setpagefrom('Android')");
		// Below API 17 the interface is not added, so androidObj and getInviteUrl are unavailable
		// to script there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "androidObj");
		}
		webView.setWebChromeClient(new MyWebChromeClient());

		boolean hasUser = hasUser();
		if (!hasUser) {
			// createInstance has to come before getInstance().sync(). Without a user, the page
			// loads without any earlier session cookie.
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			cookieManager.setCookie(url, "");
			CookieSyncManager.getInstance().sync();
		}

		// The HeadManager headers go only with this load, the clickRight reload and the rurl
		// reload.
		webView.loadUrl(url, new HeadManager(getContext()).getHeader());
	}

	/**
	 * Called from page script through androidObj. The parameter hides the url field, which stays
	 * unchanged.
	 */
	@JavascriptInterface
	public void getInviteUrl(String url) {
		logInfo("inviteUrl:" + url);
		ClipboardManager clip = (ClipboardManager) getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		clip.setText(url);
		toast("邀请链接已复制");
	}

	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		setText(tvTitle, title);
	}

	/**
	 * Parses the response of the nickname lookup, takes its data object and maps it to User. A
	 * user with an id above 0 opens ActUserInfo with that user as the "user" extra; otherwise a
	 * toast says the user does not exist. Any parse error is only logged.
	 */
	@HttpMethod(TaskType.TS_GET_USER_INFO_BY_NICKNAME)
	protected void getUserInfoByNickname(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			jo = resultReturnDataObj(jo);
			User user = BeanUtils.nowBean(User.class, jo);
			if (user != null && user.getId() > 0) {
				Intent intent = new Intent(this, ActUserInfo.class);
				intent.putExtra("user", user);
				openActForNew(intent);
			} else {
				toast("此用户不存在");
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickLeft(View v) {
		closeAct();
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void clickRight(View v) {
		// Reloads the url from the intent, not the page currently shown, and replaces the field
		// with a new dialog.
		progressBar = ProgressDialog.show(this, null, "正在进入网页，请稍后…");
		webView.loadUrl("javascript:setpagefrom('Android')");
		webView.loadUrl(url, new HeadManager(getContext()).getHeader());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history; only when there is none does the base
		// class handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each override only logs and then defers to the default WebChromeClient behaviour.
	 */
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			logInfo("MyWebChromeClient onJsAlert");
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			logInfo("MyWebChromeClient onJsConfirm");
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				JsPromptResult result) {
			logInfo("MyWebChromeClient onJsPrompt");
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			logInfo("MyWebChromeClient onShowCustomView");
			super.onShowCustomView(view, callback);
		}
	}

	class myWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webView.loadUrl("javascript:setpagefrom('Android')");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals(rUrl)) {
				webView.loadUrl(rUrl, new HeadManager(getContext()).getHeader());
			} else {
				dealUrl(url);
			}
			// Returning true for every address stops the WebView from navigating by itself; the
			// branch above decides what loads.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
			webView.loadUrl("javascript:setpagefrom('Android')");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// The duration 1 is Toast.LENGTH_LONG. A new dialog is built on each error and
			// replaces alertDialog; its OK listener does nothing beyond the default dismiss.
			Toast.makeText(ActShops.this, "网页加载出错！", 1).show();
			alertDialog = new AlertDialog.Builder(ActShops.this).create();
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			webView.loadUrl("javascript:setpagefrom('Android')");
		}
	}
}
