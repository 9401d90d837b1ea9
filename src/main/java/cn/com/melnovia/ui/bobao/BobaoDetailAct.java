/*
 * Shows one broadcast item as a web page and lets the user comment on, like, favourite, refresh
 * and share it. On create it reads the item id from the intent, shows a progress dialog with a
 * 30-second timeout and requests the item's detail. When that answers, tsDetail stores the item's
 * content text, configures the WebView and loads the detail URL. The tagged response methods parse
 * JSON strings from the API calls made by the click handlers, toast the outcome and update the
 * like and star icons. The inner WebViewClient sends reply links to the comment screen and other
 * links to dealUrl, and dismisses the progress dialog when a page finishes; progressBar, timer,
 * alertDialog and content are shared across these paths.
 */
package cn.com.melnovia.ui.bobao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.ShareAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.OpenInfo;
import com.sellatro.baby.bean.Status;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.WebViewAct;
import cn.com.melnovia.ui.houyuan.BindWeiboAct;
import cn.com.melnovia.ui.login.LoginAct;
import cn.com.melnovia.ui.shequ.CommentAct;
import cn.com.melnovia.ui.shequ.ShequDetailUserInfoAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.LogUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.sellatro.baby.R;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @功能 播报详情
 */
public class BobaoDetailAct extends WebViewAct {
    /**
     * Set as the title-bar text by onInitView.
     */
    private final String TITLE = "播报详情";

    @InjectView(R.id.i_title_bar_tv_title)
    private TextView tvTitle;
    @InjectView(R.id.i_title_bar_ib_left)
    private ImageButton ibLeft;
    @InjectView(R.id.i_title_bar_ib_right)
    private ImageButton ibRight;
    @InjectView(R.id.i_bobao_detail_ll_wv)
    private LinearLayout wvLl;

    @InjectView(R.id.i_bobao_detail_ib_like)
    private ImageButton likeIb;

    @InjectView(R.id.i_bobao_detail_ib_star)
    private ImageButton starIb;

    /**
     * Starts false, so the first star click always sends an add request. It changes only when an
     * add or delete response succeeds, not when the click is made.
     */
    private boolean userFavBtFlag = false;

    private WebSettings webSettings;
    /**
     * Used both when commentClick launches CommentAct and when a reply link does; onActivityResult
     * reloads the page when either comes back with RESULT_OK.
     */
    private final int REQUEST_CODE_COMMENT = 0;

    /**
     * Item id from the launching intent, or -1 when the extra is missing; it is appended to URL_EX
     * and passed to every API call here.
     */
    private long id;
    /**
     * Stays empty unless the detail response has status code 0; email, SMS and WeChat shares all
     * read it, and shareWeixin rewrites it in place.
     */
    private String content = "";

    /**
     * Shared by onCreateAct, clickRefresh, onActivityResult, the timeout tasks and onPageFinished;
     * a timeout reports failure only while this dialog is still showing.
     */
    private ProgressDialog progressBar;
    /**
     * Holds the most recent timeout timer, so clickRefresh can cancel a pending one before
     * starting another.
     */
    private Timer timer;

    /**
     * Holds the dialog from getAlertDialog while a like or favourite request is in flight, and the
     * matching response handler passes it to dialogCancel; onReceivedError also writes its error
     * dialog here.
     */
    private AlertDialog alertDialog;
    protected AlertDialog alertdialog;
    /**
     * The item id is appended, so id 15 gives a URL ending in info.do?id=15, and a missing id
     * gives info.do?id=-1.
     */
    private final String URL_EX = "http://access.service.example/wbclient/broad/info.do?id=";
    private final String URL_EX_USERINFO = "http://access.service.example/wbclient/user/userinfo.do?uid=";
    private final String URL_EX_USERINFO_NICKNAME = "http://access.service.example/wbclient/user/userinfo.do?nickname=";
    /**
     * shouldOverrideUrlLoading matches this prefix and reads the query after it as the reply id
     * followed by the nickname.
     */
    private final String URL_EX_REPLY = "http://access.service.example/wbclient/microblog/open_reply.do?";

    @Override
    public void onDestroyAct() {
        super.onDestroyAct();
        // Child views are removed from the WebView before it is destroyed, after the base class
        // teardown has run.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onCreateAct(Bundle paramBundle) {
        super.onCreateAct(paramBundle);
        setContentView(R.layout.i_bobao_detail);

        // The WebView is built from the application context and added to the wvLl container in
        // code instead of being declared in the layout.
        webView = new WebView(getApplicationContext());
        LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        wvLl.addView(webView);

        id = getIntent().getLongExtra("id", -1);
        onInitView();


        // The dialog opens before any request is sent and stays up across both the detail request
        // and the page load; onPageFinished or the timeout closes it.
        progressBar = ProgressDialog.show(getActivity(), null, "正在进入网页，请稍后…");

        // 30秒后仍在加载则视为网络不可用
        timer = new Timer();
        // The task runs on the timer's own thread, so the UI work is posted with runOnUiThread;
        // 1000 * 30 ms is 30000 ms.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.cancel();
                            toast("网络不可用");
                            webView.stopLoading();
                        }
                        // Cancelling after the single run ends the timer's thread, whether or not
                        // the page had loaded.
                        timer.cancel();
                    }
                });
            }
        }, 1000 * 30);

        // The page is not loaded here; tsDetail loads it once this detail request answers.
        new MicroblogAPI(getContext()).getShequDetailMicroblog(id, this);
    }

    /**
     * The content is stored only when the status code is 0, but the WebView setup and page load
     * below run in every case, including when the JSON cannot be parsed, because the catch only
     * logs.
     */
    @HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG)
    protected void tsDetail(String s, int responseCode) {
        try {
            JSONObject jo = new JSONObject(s);
            if (this.resultStatus(jo).getCode() == 0) {
                JSONObject dataObj = this.resultReturnDataObj(jo);
                content = dataObj.getString("content");
            }
        } catch (Exception e) {
            this.logThrowable(e);
        }

        /*
         * 网页设置
         */
        webSettings = webView.getSettings();
        // JavaScript must be on for the javascript: URLs here and in the client to run.
        webSettings.setJavaScriptEnabled(true);// 支持Javascript

        // The client is set before loadUrl so that link clicks, page starts, page finishes and
        // errors from the first load reach it.
        webView.setWebViewClient(new myWebViewClient());

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The same setpagefrom call is repeated from onPageStarted, onPageFinished and
        // onReceivedError.
        webView.loadUrl("javascript:setpagefrom('Android')");
        try {
            // Any Throwable from loadUrl is logged and does not escape the response callback.
            webView.loadUrl(URL_EX + id);
        } catch (Throwable e) {
            LogUtils.exception("LogUitls", e);
        }
    }

    private void onInitView() {
        // Both title-bar buttons are hidden, so the only control in the title bar is the title
        // text.
        ibRight.setVisibility(View.GONE);

        ibLeft.setVisibility(View.GONE);

        setText(tvTitle, TITLE);

    }

    /**
     * Turns the data object into a User bean; only a bean with an id above 0 opens the user info
     * screen with the bean as the user extra, while a null bean or an id of 0 or less gives a
     * no-such-user toast.
     */
    @HttpMethod(TaskType.TS_GET_USER_INFO_BY_NICKNAME)
    protected void getUserInfoByNickname(String s, int responseCode) {
        try {
            JSONObject jo = new JSONObject(s);
            JSONObject jsonObject = resultReturnDataObj(jo);
            User user = BeanUtils.nowBean(User.class, jsonObject);
            if (user != null && user.getId() > 0) {
                Intent it = new Intent(BobaoDetailAct.this, ShequDetailUserInfoAct.class);
                it.putExtra("user", user);
                BobaoDetailAct.this.openActForNew(it);
            } else {
                BobaoDetailAct.this.toast("此用户不存在");
            }
        } catch (Exception e) {
            BobaoDetailAct.this.logThrowable(e);
        }
    }

    @ClickMethod(R.id.i_bobao_detail_ib_comment)
    protected void commentClick(View v) {
        // Logged-in users open CommentAct for a result with this item's id; others are sent to
        // LoginAct.
        if (AccountManager.getInstance().hasUser(getContext())) {
            Intent it = new Intent(BobaoDetailAct.this, CommentAct.class);
            it.putExtra("id", id);
            BobaoDetailAct.this.openActForNewAndResult(it, REQUEST_CODE_COMMENT);
        } else {
            Intent intent = new Intent(BobaoDetailAct.this, LoginAct.class);
            BobaoDetailAct.this.openActForNew(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return triggers a reload; a cancelled comment screen leaves the page as
        // it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COMMENT:
                    // A fresh progress dialog is shown so that onPageFinished has one to dismiss
                    // when the reload completes.
                    progressBar = ProgressDialog.show(getActivity(), null,
                            "正在进入网页，请稍后…");
                    webView.loadUrl(URL_EX + id);
                    break;
                default:
                    break;
            }
        }
    }

    @ClickMethod(R.id.i_bobao_detail_ib_star)
    protected void clickStar(View v) {
        if (AccountManager.getInstance().hasUser(getContext())) {
            // Sends an add or a delete depending on userFavBtFlag; the response handler, not this
            // click, flips the flag and the icon.
            if (!userFavBtFlag) {
                new UserAPI(getContext()).addUserFavBlogTask(id, 1, BobaoDetailAct.this);
                // Kept in alertDialog so the response handler can pass it to dialogCancel.
                alertDialog = BobaoDetailAct.this.getAlertDialog();
            } else {
                new UserAPI(getContext()).delUserFavBlogTask(id, 1, BobaoDetailAct.this);
                alertDialog = BobaoDetailAct.this.getAlertDialog();
            }
        } else {
            Intent intent = new Intent(BobaoDetailAct.this, LoginAct.class);
            BobaoDetailAct.this.openActForNew(intent);
        }
    }

    @ClickMethod(R.id.i_bobao_detail_ib_share_app)
    protected void clickShareApp(View v) {
        // The index of the chosen item selects the branch in onClick: 0 Weibo forward, 1 WeChat
        // friend, 2 WeChat moments, 3 email, 4 SMS. Only the Weibo branch checks login.
        final String[] arrayFruit = new String[]{"微博分享", "分享给微信好友", "分享给微信朋友圈", "邮件分享",
                "短信分享"};
        Dialog dialog = new AlertDialog.Builder(BobaoDetailAct.this)
                .setTitle("分享到")
                .setItems(arrayFruit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Needs both a logged-in account and a
                                        // UserParameters.WEIBO entry whose expiry time is not yet
                                        // past; a missing or expired entry opens BindWeiboAct, and
                                        // no account opens LoginAct.
                                        if (AccountManager.getInstance()
                                                .hasUser(getContext())) {
                                            OpenInfo openInfo = UserParameters.WEIBO;
                                            if (openInfo != null
                                                    && openInfo
                                                    .getExpiresTime() >= System
                                                    .currentTimeMillis()) {
                                                new MicroblogAPI(
                                                        getContext())
                                                        .forwardSina(
                                                                id,
                                                                1,
                                                                getHttpCallBack());
                                            } else {
                                                Intent intent = new Intent(
                                                        getApplicationContext(),
                                                        BindWeiboAct.class);
                                                openActForNew(intent);
                                            }
                                        } else {
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    LoginAct.class);
                                            openActForNew(intent);
                                        }
                                        break;
                                    case 1:
                                        // Scene 0 comes from the friend item; a ShareAPI request
                                        // tagged f follows, and case 2 does the same with scene 1
                                        // and tag fs.
                                        shareWeixinNew(0);
                                        new ShareAPI(
                                                getContext())
                                                .weixin(id, 1, "f",
                                                        getHttpCallBack());
                                        break;
                                    case 2:
                                        shareWeixinNew(1);
                                        new ShareAPI(
                                                getContext())
                                                .weixin(id, 1, "fs",
                                                        getHttpCallBack());
                                        break;
                                    case 3:
                                        // Email and SMS carry the raw content text, markup
                                        // included, as the body; ACTION_SENDTO with a bare mailto:
                                        // or smsto: URI leaves the recipient empty.
                                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                                        Uri uri = Uri.parse("mailto:");
                                        mailIntent.setData(uri);
                                        mailIntent.putExtra(Intent.EXTRA_TEXT, content);
                                        startActivity(mailIntent);
                                        break;
                                    case 4:
                                        Intent smsintent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                                        smsintent.putExtra("sms_body", content);
                                        startActivity(smsintent);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // 内容中链接前的文字作标题，链接换成分享页地址
                            private void shareWeixinNew(int where) {
                                String oldChar = "http://access.service.example/wbclient/broad/info.do";
                                String newChar = "http://access.service.example/wbclient/broad/share_info.do";
                                String[] split = content.split("<a href=\"");
                                // split drops trailing empty pieces, so content that ends right at
                                // the marker also gives length 1 and takes the plain-text path.
                                if (split.length < 2) {
                                    shareWeixin(where);
                                    return;
                                }
                                // The title is the text before the first link plus "...", so
                                // content that starts with a link gets a title of just "...". Only
                                // split[1] is read, so any later links are ignored.
                                String content1 = split[0] + "...";
                                // Content with no "<a href=\"" marker is shared as plain text
                                // above. Example:
                                // "Hi <a href=\"u\">x" gives title "Hi ..." and link "u".
                                String content2 = split[1];
                                // If the quote-and-bracket closing the href is absent, the rest
                                // of the content is kept as the link.
                                int indexOf = content2.indexOf("\">");
                                if (indexOf >= 0) {
                                    content2 = content2.substring(0, indexOf);
                                }
                                // Turns a detail link into its share page, e.g.
                                // .../broad/info.do?id=7 becomes .../broad/share_info.do?id=7;
                                // links to other addresses pass through unchanged.
                                content2 = content2.replace(oldChar, newChar);
                                logInfo("content1:" + content1);
                                logInfo("content2:" + content2);
                                IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WEIXIN_APP_ID", true);
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = content2;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = content1;
                                msg.description = "点击查看详情";
                                // The app logo is decoded and converted to bytes to serve as the
                                // link thumbnail.
                                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                                msg.thumbData = Util.bmpToByteArray(thumb, true);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                // 0 for the friend menu item and 1 for the moments item, as passed
                                // in from onClick.
                                req.scene = where;
                                api.sendReq(req);
                            }

                            // Sends the whole content as a text message. The path swap is written
                            // back to the content field, so later email or SMS shares from this
                            // screen also carry share_info.do links.
                            private void shareWeixin(int where) {
                                IWXAPI weixinApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WEIXIN_APP_ID", true);
                                WXTextObject textObj = new WXTextObject();
                                String oldChar = "http://access.service.example/wbclient/broad/info.do";
                                String newChar = "http://access.service.example/wbclient/broad/share_info.do";
                                content = content.replace(oldChar, newChar);
                                textObj.text = content;
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = textObj;
                                msg.description = content;
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("text");
                                req.message = msg;
                                req.scene = where;
                                weixinApi.sendReq(req);
                            }
                        }).setNegativeButton("取消", null).create();
        dialog.show();
    }

    @HttpMethod(TaskType.TS_FORWARD_SINA)
    protected void tsForwardSina(String s, int responseCode) {
        try {
            JSONObject jo = new JSONObject(s);
            Status status = resultStatus(jo);
            if (status.getCode() == 0) {
                toast("分享成功");
            } else {
                toast(status.getDesc());
            }
        } catch (Exception e) {
            BobaoDetailAct.this.logThrowable(e);
        }
    }

    @ClickMethod(R.id.i_bobao_detail_ib_like)
    protected void clickApproval(View v) {
        if (AccountManager.getInstance().hasUser(getContext())) {
            new MicroblogAPI(getContext()).addUserApprovalBlogTask(id,
                    BobaoDetailAct.this);
            alertDialog = BobaoDetailAct.this.getAlertDialog();
        } else {
            Intent intent = new Intent(BobaoDetailAct.this, LoginAct.class);
            BobaoDetailAct.this.openActForNew(intent);
        }
    }

    @ClickMethod(R.id.i_bobao_detail_ib_refresh)
    protected void clickRefresh(View v) {
        // Unlike onActivityResult, a refresh also restarts the 30-second timeout.
        progressBar = ProgressDialog.show(getActivity(), null,
                "正在进入网页，请稍后…");

        if (timer != null) {
            timer.cancel();
        }
        // The task cancels the local refreshTimer it belongs to rather than the timer field, which
        // a later refresh may already point at a newer timer.
        final Timer refreshTimer = new Timer();
        timer = refreshTimer;
        // Any earlier timeout still pending is cancelled before this one replaces the timer field.
        refreshTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.cancel();
                            toast("网络不可用");
                            webView.stopLoading();
                        }
                        refreshTimer.cancel();
                    }
                });

            }
        }, 1000 * 30);

        webView.loadUrl(URL_EX + id);
    }

    @HttpMethod(TaskType.TS_ADD_USER_APPROVAL_BLOG)
    protected void addUserApprovalBlogTask(String s, int responseCode) {
        try {
            JSONObject jo = new JSONObject(s);
            Status resultStatus = this.resultStatus(jo);
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    BobaoDetailAct.this.toast("登录");
                } else {
                    BobaoDetailAct.this.toast(resultStatus.getDesc());
                }
            } else {
                BobaoDetailAct.this.toast("赞成功");
                likeIb.setImageResource(R.drawable.i_bobao_detail_btn_like_yellow);
            }
        } catch (Exception e) {
            this.logThrowable(e);
        }
        // Placed after the try so the waiting dialog is cancelled even when the response cannot be
        // parsed.
        BobaoDetailAct.this.dialogCancel(alertDialog);
    }

    @HttpMethod(TaskType.TS_ADD_USER_FAV_BLOG)
    protected void addUserFavBlogTask(String s, int responseCode) {
        try {
            JSONObject jo = new JSONObject(s);
            Status resultStatus = this.resultStatus(jo);
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    BobaoDetailAct.this.toast("登录");
                } else {
                    BobaoDetailAct.this.toast(resultStatus.getDesc());
                }
            } else {
                BobaoDetailAct.this.toast("收藏成功");
                starIb.setImageResource(R.drawable.i_bobao_detail_btn_star_yellow);
                userFavBtFlag = true;
            }
        } catch (Exception e) {
            this.logThrowable(e);
        }
        BobaoDetailAct.this.dialogCancel(alertDialog);
    }

    @HttpMethod(TaskType.TS_DEL_USER_FAV_BLOG)
    protected void delUserFavBlogTask(String s, int responseCode) {
        try {
            JSONObject jo = new JSONObject(s);
            Status resultStatus = this.resultStatus(jo);
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    BobaoDetailAct.this.toast("登录");
                } else {
                    BobaoDetailAct.this.toast(resultStatus.getDesc());
                }
            } else {
                BobaoDetailAct.this.toast("取消收藏");

                starIb.setImageResource(R.drawable.i_bobao_detail_btn_star);
                userFavBtFlag = false;
            }
        } catch (Exception e) {
            this.logThrowable(e);
        }
        BobaoDetailAct.this.dialogCancel(alertDialog);
    }

    /**
     * For example, type "webpage" at millis 12345 gives "webpage12345", and a null type gives just
     * "12345".
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(type).append(System.currentTimeMillis()).toString();
    }

    /**
     * Logs each URL it sees, repeats the setpagefrom call on page start, page finish and error,
     * and decides which link clicks open screens of the app.
     */
    class myWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            logInfo("bobaoUrl:" + url);
            webView.loadUrl("javascript:setpagefrom('Android')");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logInfo("bobaoUrl:" + url);
            if (url.startsWith(URL_EX_REPLY)) {
                if (AccountManager.getInstance().hasUser(getContext())) {
                    // Example: "open_reply.do?id=42&nickname=a%20b" leaves urlPart
                    // "id=42&nickname=a%20b", so idStr is "42" and the nickname decodes to "a b".
                    // The -1 limit keeps an empty value, so "nickname=" gives an empty nickname.
                    String urlPart = url.substring(URL_EX_REPLY.length());
                    String[] split = urlPart.split("&");
                    String idStr = split[0].split("=")[1];
                    String nickname = URLDecoder.decode(split[1].split("=", -1)[1]);
                    // This local id is the reply target, while BobaoDetailAct.this.id stays the
                    // item id sent as the id extra.
                    long id = Long.valueOf(idStr);
                    Intent it = new Intent(getActivity(), CommentAct.class);
                    it.putExtra("id", BobaoDetailAct.this.id);
                    it.putExtra("reply_id", id);
                    it.putExtra("nickname", nickname);
                    BobaoDetailAct.this.openActForNewAndResult(it, REQUEST_CODE_COMMENT);
                } else {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    BobaoDetailAct.this.openActForNew(intent);
                }
            } else {
                dealUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            logInfo("onPageFinished");
            // progressBar is set in onCreateAct before any load, and dismissing it here makes any
            // pending timeout see it as not showing, so that timeout skips the network-unavailable
            // toast.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            webView.loadUrl("javascript:setpagefrom('Android')");
        }

        @Override
        public void onReceivedError(
                WebView view,
                int errorCode,
                String description,
                String failingUrl) {

            // Shows a long toast and then an error dialog with the WebView's description; the OK
            // listener does nothing beyond the default close.
            Toast.makeText(BobaoDetailAct.this.getActivity(), "网页加载出错！",
                    Toast.LENGTH_LONG).show();
            alertDialog = new AlertDialog.Builder(BobaoDetailAct.this.getActivity())
                    .create();
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage(description);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
            alertDialog.show();
            webView.loadUrl("javascript:setpagefrom('Android')");

        }
    }
}
