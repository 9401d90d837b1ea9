/*
 * Signs a user in through QQ inside a WebView. The QQ authorize page is loaded with a token
 * response type, and MyWebViewClient watches each page start for the redirect whose fragment
 * carries access_token and expires_in. From that redirect it fills the shared openInfo field and
 * requests the open id. tsGetOpenId then adds the open id, waits for a location fix and sends the
 * app's QQ login. loginSina stores the returned user and openInfo, then closes with RESULT_OK.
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
import cn.com.melnovia.api.QQAPI;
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
public class LoginQQAct extends BaseActivity {
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;
    @InjectView(R.id.i_title_bar_ib_left)
    private ImageButton backIb;

    @InjectView(R.id.i_login_weibo_wv)
    private WebView mWebView;
    private WebSettings webSettings;

    private final String TITLE = "QQ登录";
    /**
     * The redirect_uri inside this address must agree with the prefix tested in onPageStarted, or
     * the token redirect is never intercepted.
     */
    private String mUrl;

    /**
     * Key/value pairs from the latest token redirect fragment, replaced on each redirect.
     */
    private Bundle value;
    private AlertDialog dialog;

    public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://open.weibo.cn/oauth2/authorize";
    static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT);

    /**
     * Built in onPageStarted and completed with the open id in tsGetOpenId; loginSina stores it,
     * so it must exist before either reply arrives.
     */
    private OpenInfo openInfo;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.i_login_qq);
        onInitView();

        mUrl = "https://openapi" +
                ".qzone.qq.com/oauth/show?which=Login&display=mobile&response_type=token&client_id=YOUR_QQ_APP_ID&redirect_uri=http://www.login-redirect" +
                ".example/&scope=add_share,check_page_fans,add_t,del_t,add_pic_t,get_repost_list,get_info,get_other_info,get_fanslist,get_idollist," +
                "add_idol,del_idol,get_simple_userinfo,match_nick_tips_weibo,get_intimate_friends_weibo,add_video,add_pic_url";

        dialog = getAlertDialog();

        mWebView = (WebView) findViewById(R.id.i_login_qq_wv);
        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Without this client the redirect would not be intercepted and the token fragment would
        // never be read.
        mWebView.setWebViewClient(new MyWebViewClient());

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(mUrl);
    }

    protected void onInitView() {
        setText(titleTv, TITLE);
        viewGone(R.id.i_title_bar_ib_right);
    }

    @ClickMethod(R.id.i_title_bar_ib_left)
    protected void backClick(View view) {
        closeActForOld();
    }


    /**
     * Handles the open-id reply. Only the text from the first "{" to the first "}" is parsed, so a
     * wrapped body such as callback( {"openid":"A"} ); yields {"openid":"A"}, and a nested object
     * would be cut at its inner "}". Any failure, such as no "{" or no openid key, shows the
     * failure toast, dismisses the dialog and closes the screen.
     */
    @HttpMethod(TaskType.TS_GET_OPEN_ID)
    protected void tsGetOpenId(String result, int code) {
        try {
            String json = result.substring(result.indexOf("{"), result.indexOf("}") + 1);
            logInfo(json);
            JSONObject jo = new JSONObject(json);
            final String openid = jo.getString("openid");
            // Completes openInfo; the login request below is sent only once a location fix
            // arrives.
            openInfo.setUid(openid);
            //定位
            LocManager.getInstance(getContext()).startLocation(new LocManager.LocCallBack() {
                // Sends the token, open id and coordinates, with the coordinates turned into
                // strings by concatenation with "".
                @Override
                public void callBack(BgLocation loc) {
                    new UserAPI(getContext()).loginQq(openInfo.getAccessToken(), openid, loc.getLongitude() + "", loc.getLatitude() + "", LoginQQAct
                            .this);
                }
            });
        } catch (Exception e) {
            toast("QQ登录失败");
            dialogCancel(dialog);
            closeActForOld();
            logThrowable(e);
        }

    }

    /**
     * Handles the app's QQ login reply. A non-zero status shows its description and closes the
     * screen without a result. Success publishes the user through AccountManager and
     * UserParameters, caches openInfo for QQ and closes with RESULT_OK. A parse error is only
     * logged and the screen stays open. The finally block dismisses the dialog on every path,
     * including the early return.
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
            User user = BeanUtils.nowBean(User.class, resultReturnDataObj(jo));
            user.setOpenLogin(true);
            AccountManager.getInstance().setNowUser(getContext(), user);
            UserParameters.UID = user.getId() + "";
            UserParameters.COOKIE = user.getCookie();
            UserParameters.QQ=openInfo;
            AccountCache cache = new AccountCache(getContext());
            cache.setOpenInfo(openInfo, OpenType.qq);
            cache.setLoginParam(null);
            closeActForOldAndResult(Activity.RESULT_OK);
            toast("QQ登录成功");
        } catch (Exception e) {
            logThrowable(e);
        } finally {
            dialogCancel(dialog);
        }
    }


    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            dialogCancel(dialog);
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dialogCancel(dialog);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // the fragment carries the access token, so it is left out of the log
            logInfo("openQQ url:" + url.split("#")[0]);
            dialogCancel(dialog);
            // The token arrives in the fragment, so everything after this prefix is the pair list.
            // For example, "access_token=T&expires_in=7776000" gives access_token "T" and
            // expires_in "7776000".
            String topUrl = "http://www.login-redirect.example/?#";
            if (url.startsWith(topUrl)) {
                // A new dialog covers the open-id and login requests; loginSina or the failure
                // path in tsGetOpenId dismisses it.
                dialog = getAlertDialog();
                String securl = url.substring(topUrl.length());
                String[] keys = securl.split("&");
                value = new Bundle();
                for (String key : keys) {
                    // A pair without a value is stored as an empty string, and a value that
                    // contains "=" is cut at its first "=".
                    String[] s = key.split("=");
                    value.putString(s[0], s.length > 1 ? s[1] : "");
                }

                String accessToken = value.getString("access_token");
                // expires_in is in seconds and becomes an absolute time in milliseconds. For
                // example, 7776000 gives now + 7,776,000,000. The 1000L factor keeps the product
                // in long arithmetic.
                String expiresIn = System.currentTimeMillis() + Integer.valueOf(value.getString("expires_in")) * 1000L + "";
                openInfo = new OpenInfo();
                openInfo.setAccessToken(accessToken);
                openInfo.setExpiresIn(expiresIn);
                openInfo.setType(OpenType.qq);
                // The open id is not in this fragment, so it is fetched with the token; openInfo
                // is assigned first because tsGetOpenId writes into it.
                new QQAPI(getContext()).getOpenId(accessToken, getHttpCallBack());
                // Keeps the WebView from loading the redirect target once its fragment has been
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
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            dialogCancel(dialog);
            handler.cancel();
        }
    }
}
