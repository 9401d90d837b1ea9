package com.sellatro.baby.act.shequ;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.HeadManager;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.WebViewAct;
import cn.com.melnovia.utils.BeanUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActUserInfo;

import java.net.URLDecoder;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class ActNaidou extends WebViewAct {
	
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView tvTitle;
	/**
	 * url must be present, since onCreateAct calls contains on it without a null check.
	 */
	private String title, url;
	private ProgressDialog progressBar;
	private WebSettings webSettings;
	private boolean isFocus;
	/**
	 * Decoded value of the url's rurl parameter, or null when there is none; the parameter
	 * rurl=a%2Fb&c=1 gives a/b.
	 */
	private String rUrl;
	private final String URL_EX_USERINFO = "http://app.example/client/user/userinfo.do?uid=";
	private final String URL_EX_USERINFO_NICKNAME = "http://app.example/client/user/userinfo.do?nickname=";

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_focus_page);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		viewGone(R.id.i_title_bar_ib_right);
		setText(tvTitle, title);
		
		isFocus = true;
		boolean isRurl = url.contains("rurl=");
		
		if(isRurl) {
			// Plus 5 skips the five characters of "rurl="; the next line then cuts the value at
			// the first "&".
			rUrl = url.substring(url.indexOf("rurl=") + 5);
			rUrl = rUrl.split("&")[0];
			// The one-argument URLDecoder.decode uses the platform default encoding.
			rUrl = URLDecoder.decode(rUrl);
		}
		
		// Stored in the field so onPageFinished can dismiss it.
		progressBar = ProgressDialog.show(ActNaidou.this, null, "正在进入网页，请稍后…");

		webView = (WebView) findViewById(R.id.i_focus_webview);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new myWebViewClient());
        webView.setScrollBarStyle(0);
        //加载需要显示的网页
        webView.loadUrl("javascript:setpagefrom('Android')");
        // From API 17 on, only methods marked @JavascriptInterface, such as getInviteUrl, are
        // reachable from page script.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "androidObj");
        }
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(url,new HeadManager(getContext()).getHeader());
        logInfo("------------------------->url:"+url);
	}
	
	/**
	 * js调用，获取生成好的邀请链接
	 * @param inviteUrl 邀请链接
	 * */
	@JavascriptInterface
	public void getInviteUrl(String inviteUrl) {
		// Called from page script through androidObj; copies the given link with the android.text
		// clipboard and confirms with a toast.
		logInfo("inviteUrl:" + inviteUrl);
		ClipboardManager clip = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(inviteUrl);
		toast("邀请链接已复制");
	}
	
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickLeft(View v) {
		closeAct();
	}
	
	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void clickRight(View v) {
		// The right title button is hidden in onCreateAct; this handler reloads the starting url
		// with headers behind a new progress dialog.
		progressBar = ProgressDialog.show(ActNaidou.this, null, "正在进入网页，请稍后…");

		webView.loadUrl("javascript:setpagefrom('Android')");
		//加载需要显示的网页
		webView.loadUrl(url,new HeadManager(getContext()).getHeader());
	}
	
	/**
	 * 分享到微信
	 * @param position 0表示分享给微信好友 , 1表示分享到微信朋友圈
	 * */
	private void shareWeixin(int position) {
		// The user's uid is embedded in the share text as the invite code.
		String uid = UserParameters.getUid(getContext());
		IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://app.example/portal/view/more/appdownload.html";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "注册萌宝乐送好礼!";
		String text = "亲爱哒，快来帮我凑点奶豆吧，在手机应用商店搜索“萌宝乐”或点击链接：http://app.example/portal/view/more/appdownload.html 下载，注册成功填写我的邀请码【"+uid+"】，咱俩就都能得到20奶豆哟，有好多礼物可以换滴~";
		msg.description = text;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the type followed by the current time in milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// The scene value comes straight from the caller: WXSceneSession for a chat,
		// WXSceneTimeline for the timeline.
		req.scene = position;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}
	
	class myWebViewClient extends WebViewClient {
		
		/**
		 * Set by onReceivedError; the share chooser uses its own local dialog instead.
		 */
		private AlertDialog alertDialog;
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			logInfo("onPageStarted========================url:"+url);
			webView.loadUrl("javascript:setpagefrom('Android')");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			logInfo("========================url:"+url);
			// When rUrl is null this never matches; the target is loaded without the HeadManager
			// headers.
			if(url.equals(rUrl)) {
				ActNaidou.this.webView.loadUrl(rUrl);
			} else if(url.equals("wbbopt://copyLink")) {//复制邀请码
				ClipboardManager clip = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				String inviteUrl = "亲爱哒，快来帮我凑点奶豆吧，在手机应用商店搜索“萌宝乐”或点击链接：http://app.example/portal/view/more/appdownload.html 下载，注册成功填写我的邀请码【" + UserParameters.getUid(getContext()) + "】，咱俩就都能得到20奶豆哟，有好多礼物可以换滴~";
				clip.setText(inviteUrl);
				toast("邀请链接已复制");
				// After copying, the starting url is reloaded without headers.
				ActNaidou.this.webView.loadUrl(ActNaidou.this.url);
				
			} else if(url.equals("wbbopt://weixin_invite")) {//微信邀请
				String[] arrayFruit = { "分享给微信好友", "分享给微信朋友圈" };
                // Choice 0 shares to a chat and choice 1 to the timeline; cancel does nothing.
                Dialog alertDialog = new AlertDialog.Builder(ActNaidou.this).setItems(arrayFruit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                        	shareWeixin(SendMessageToWX.Req.WXSceneSession);
                            break;
                        case 1:
                        	shareWeixin(SendMessageToWX.Req.WXSceneTimeline);
                            break;
                        default:
                            break;
                        }
                    }
                }).setNegativeButton("取消", null).create();
                alertDialog.show();
                
                // This reload runs at once while the chooser is still open, not after a choice.
                ActNaidou.this.webView.loadUrl(ActNaidou.this.url);
                
            } else {//除此之外url跳转
				// Any other url goes to the inherited dealUrl.
				dealUrl(url);
	        }
			
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			//关闭progressBar
			if( progressBar.isShowing() ) {
				progressBar.dismiss();
			}
			
			// Runs the Android marker again once the page has loaded, after the progress dialog is
			// closed.
			webView.loadUrl("javascript:setpagefrom('Android')");
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			//错误提示
			Toast.makeText(getContext(), "网页加载出错！", Toast.LENGTH_LONG).show();

			// The dialog shows the WebView's error description; its OK button only closes it.
			alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			alertDialog.show();
			
			
			webView.loadUrl("javascript:setpagefrom('Android')");
		}
	 }
	
	
	@HttpMethod(TaskType.TS_GET_USER_INFO_BY_NICKNAME)
	protected void getUserInfoByNickname(String result,int responseCode) {
		// Opens ActUserInfo only for a parsed user with a positive id; otherwise a toast reports
		// that no such user exists, and parse errors are only logged.
		try {
			JSONObject jo = new JSONObject(result);
			JSONObject jsonObject = resultReturnDataObj(jo);
			User user = BeanUtils.nowBean(User.class, jsonObject);
			if(user!=null && user.getId()>0) {
				Intent intent = new Intent(this,ActUserInfo.class);
				intent.putExtra("user", user);
				openActForNew(intent);
				
			} else {
				toast("此用户不存在");
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history while there is any; otherwise the default key handling
		// runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	
	}
	
	/**
	 * Each callback only logs and then keeps the default WebChromeClient behaviour.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			logInfo("MyWebChromeClient onJsAlert");
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			logInfo("MyWebChromeClient onJsConfirm");
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			logInfo("MyWebChromeClient onJsPrompt");
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			logInfo("MyWebChromeClient onShowCustomView");
			super.onShowCustomView(view, callback);
		}
	}

}
