/*
 * Signs a user in through Weibo inside a WebView. An authorize URL with a token response type and
 * forced login is built and loaded, and MyWebViewClient catches the redirect to the callback
 * address in onPageStarted. handleRedirectUrl reads uid, access_token and expires_in into the
 * shared openInfo field, waits for a location fix and sends the app's Weibo login. On an error it
 * shows a toast and, unless access was denied, reloads the authorize page. loginSina stores the
 * returned user and openInfo, then closes with RESULT_OK.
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

import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.util.Utility;
import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import org.json.JSONObject;

/**
 * 新浪登录
 *
 */
public class LoginWeiboAct extends BaseActivity {
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;
    @InjectView(R.id.i_title_bar_ib_left)
    private ImageButton backIb;

    @InjectView(R.id.i_login_weibo_wv)
    private WebView mWebView;
    private WebSettings webSettings;

    private final String TITLE = "微博登录";
    /**
     * Full authorize address built in onCreateAct; onPageFinished compares against it, and the
     * error path reloads it.
     */
    private String mUrl;

    private AlertDialog dialog;

    public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://open.weibo.cn/oauth2/authorize";
    static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT);

    /**
     * Filled by handleRedirectUrl before the login request; loginSina stores it, so it must exist
     * when the reply arrives.
     */
    private OpenInfo openInfo;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_bind_weibo);
        onInitView();

        WeiboParameters params = new WeiboParameters();
        params.add("client_id", "YOUR_WEIBO_APP_KEY");//client_id 申请应用时分配的AppKey。
        params.add("response_type", "token");
        // Must match the prefix tested in onPageStarted, or the redirect loads as a normal page
        // and no login happens.
        params.add("redirect_uri", "http://www.login-redirect.example/callback/bindSina.do");
        params.add("display", "mobile");
        params.add("forcelogin", "true");

        // The encoded parameters follow "?" on the authorize endpoint.
        mUrl = URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(params);

        // Stays up until the authorize page itself finishes loading; see onPageFinished.
        dialog = getAlertDialog();

        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(mUrl);
    }

    private void onInitView() {
        setText(titleTv, TITLE);
        viewGone(R.id.i_title_bar_ib_right);
    }

    @ClickMethod(R.id.i_title_bar_ib_left)
    protected void backClick(View v) {
        closeActForOld();
    }

    /**
     * 从weibo成功授权后的重定向url中截取access token等信息，并用其登录
     *
     * @param url 成功授权后的重定向url
     */
    private void handleRedirectUrl(WebView view, String url) {

        // Opened before parsing. If the redirect carries an error, this dialog is dismissed below.
        dialog = getAlertDialog();

        // error and error_code from the redirect parameters decide between the login path and the
        // error path; login proceeds only when both are absent.
        Bundle values = Utility.parseUrl(url);

        String error = values.getString("error");
        String error_code = values.getString("error_code");

        if (error == null && error_code == null) {
            final String uid = values.getString("uid");
            final String accessToken = values.getString("access_token");
            // expires_in is passed on as received, not turned into an absolute time.
            final String expiresIn = values.getString("expires_in");

            openInfo = new OpenInfo();
            openInfo.setUid(uid);
            openInfo.setAccessToken(accessToken);
            openInfo.setExpiresIn(expiresIn);
            openInfo.setType(OpenType.sina);


            // Location starts from the UI thread; the login request is sent once a fix arrives,
            // with getHttpCallBack() as the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //定位
                    LocManager.getInstance(getContext()).startLocation(new LocManager.LocCallBack() {
                        @Override
                        public void callBack(BgLocation loc) {
                            new UserAPI(getContext()).loginSina(accessToken, expiresIn, uid, loc.getLongitude() + "", loc.getLatitude() + "",
                                    getHttpCallBack());

                        }
                    });
                }
            });


        } else {
            // access_denied means the user cancelled, so the page is not reloaded; any other error
            // is shown and the authorize page is loaded again so the user can retry.
            dialogCancel(dialog);
            // If only error_code is present, error is null and error_code is shown instead.
            if ("access_denied".equals(error)) {
                toast("Auth cancel");
            } else {
                toast(error != null ? error : error_code);
                view.loadUrl(mUrl);
            }
        }
    }

    /**
     * A failed status shows its description and keeps this screen open.
     */
    @HttpMethod(TaskType.TS_LOGIN_SINA)
    protected void loginSina(String result, int code) {
        try {
            JSONObject jo = new JSONObject(result);
            Status status = resultStatus(jo);
            if (status.getCode() != 0) {
                toast(status.getDesc());
                dialogCancel(dialog);
                return;
            }
            // Marks the user as a Weibo login and publishes it through AccountManager and
            // UserParameters. It also saves the user as JSON and openInfo in AccountCache, and
            // clears the saved login parameter before closing with RESULT_OK.
            User user = BeanUtils.nowBean(User.class, resultReturnDataObj(jo));
            user.setSinaLogin(true);
            AccountManager.getInstance().setNowUser(getContext(), user);
            UserParameters.UID = user.getId() + "";
            UserParameters.COOKIE = user.getCookie();
            UserParameters.WEIBO = openInfo;
            AccountCache cache = new AccountCache(getContext());
            //微博
            cache.setNowUser(BeanUtils.nowJson(user).toString());
            cache.setOpenInfo(openInfo, OpenType.sina);
            cache.setLoginParam(null);

            closeActForOldAndResult(Activity.RESULT_OK);
        } catch (Exception e) {
            // Parse errors are only logged; the dialog is still dismissed below and the screen
            // stays open.
            logThrowable(e);
        }
        // Reached after success and after a logged exception; the failed-status path dismisses the
        // dialog itself before returning.
        dialogCancel(dialog);
    }


    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // An sms: link opens an SMS compose screen addressed to the text after "sms:", and
            // returns true so the WebView does not load it.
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
            // The callback redirect is handled and its load stopped; the early return skips
            // super.onPageStarted for it.
            if (url.startsWith("http://www.login-redirect.example/callback/bindSina.do")) {
                handleRedirectUrl(view, url);
                view.stopLoading();
                return;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the finish of the authorize URL itself dismisses the dialog; pages reached
            // after it leave the dialog as it is.
            if (url.equals(mUrl)) {
                dialogCancel(dialog);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any SSL error dismisses the dialog and cancels the load.
            dialogCancel(dialog);
            handler.cancel();
        }
    }
}
