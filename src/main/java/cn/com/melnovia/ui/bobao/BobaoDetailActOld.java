/*
 * Shows one broadcast item's page in a WebView and wraps it with native buttons for comment, like,
 * favourite, share and refresh. onCreateAct shows a progress dialog, arms a 30-second timeout and
 * requests the item's detail. tsDetail then keeps the plain-text content, enables JavaScript,
 * installs myWebViewClient and loads URL_EX plus id. The @HttpMethod handlers receive the replies
 * to the API calls started by the click handlers, show a toast, and update button icons or the
 * favourite flag. myWebViewClient dismisses the progress dialog when a page finishes and turns
 * in-page reply links into comment screens.
 */
package cn.com.melnovia.ui.bobao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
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
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.WebViewAct;
import cn.com.melnovia.utils.BeanUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActUserInfo;
import com.sellatro.baby.act.passport.ActBindWeibo;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActComment;
import com.sellatro.baby.bean.Status;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BobaoDetailActOld extends WebViewAct {

    private final String TITLE = "播报详情";

    @InjectView(R.id.i_title_bar_ib_left)
    private ImageButton ibLeft;
    @InjectView(R.id.i_title_bar_ib_right)
    private ImageButton ibRight;
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView tvTitle;

    @InjectView(R.id.i_bobao_detail_ib_like)
    private ImageButton likeIb;//赞
    @InjectView(R.id.i_bobao_detail_ib_star)
    private ImageButton starIb;// 收藏

    private WebSettings webSettings;

    /**
     * Item id from the launching Intent's "id" extra, or -1 when the extra is absent; it is sent
     * to every API call and appended to URL_EX.
     */
    private long id;

    protected AlertDialog alertdialog;
    /**
     * Holds the wait dialog from getAlertDialog while a like or favourite request runs, and the
     * three result handlers cancel it. onReceivedError also stores its error dialog here.
     */
    private AlertDialog alertDialog;
    /**
     * Set to true only after a favourite add succeeds and to false after a delete succeeds;
     * clickStar reads it to choose add or delete, so the first tap always adds.
     */
    private boolean userFavBtFlag = false;
    /**
     * Shared by the timeout tasks, onActivityResult, clickRefresh and onPageFinished; each new
     * load replaces it with a freshly shown dialog.
     */
    private ProgressDialog progressBar;
    /**
     * Keeps the current timeout timer so that clickRefresh can cancel it before arming its own.
     */
    private Timer timer;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_bobao_detail);
        webView = (WebView) findViewById(R.id.wv);
        id = getIntent().getLongExtra("id", -1);
        onInitView();

        // Shown before the request so the timeout task can use isShowing to tell whether the page
        // is still loading.
        progressBar = ProgressDialog.show(BobaoDetailActOld.this, null, "正在进入网页，请稍后…");

        timer = new Timer(); // 定时器
        // If onPageFinished has not dismissed the dialog within 30000 ms, the task cancels it,
        // shows a toast and stops the WebView; either way the timer is then cancelled, which ends
        // its background thread.
        timer.schedule(new TimerTask() { // 30秒后仍在加载则停止加载
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so dialog and WebView calls are
                // posted to the UI thread.
                runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.cancel();
                            toast("网络不可用");
                            webView.stopLoading();
                        }
                        timer.cancel();
                    }
                });
            }
        }, 30000);

        // The reply arrives in tsDetail through its TS_GET_SHEQU_DETAIL_MICROBLOG annotation.
        new MicroblogAPI(getContext()).getShequDetailMicroblog(id, this);
    }

    /**
     * Stores data.content only when the status code is 0 and only logs parse errors; the WebView
     * is set up and the page loaded in every case, so the page still appears when the detail reply
     * fails.
     */
    @HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG)
    protected void tsDetail(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            if(0==resultStatus(jo).getCode()){
                content = resultReturnDataObj(jo).getString("content");
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new myWebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Calls the page's setpagefrom function with 'Android'. myWebViewClient repeats this call
        // when a page starts, finishes or fails, because each navigation produces a new page.
        webView.loadUrl("javascript:setpagefrom('Android')");
        webView.loadUrl(URL_EX + id);
    }

    private void onInitView() {
        ibRight.setVisibility(View.GONE);
        ibLeft.setVisibility(View.GONE);
        setText(tvTitle, TITLE);
    }

    @ClickMethod(R.id.i_bobao_detail_ll_comment)
    protected void commentClick(View view) {
        if (hasUser()) {// 判断是否有登录
            Intent intent = new Intent(this, ActComment.class);
            intent.putExtra("id", id);
            openActForNewAndResult(intent, REQUEST_CODE_COMMENT);
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        }
    }

    /**
     * Shared by the comment button and the in-page reply links, so both kinds of reload go through
     * the same onActivityResult case.
     */
    private final int REQUEST_CODE_COMMENT = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_COMMENT:
                // After a comment is posted the page is reloaded behind a new progress dialog,
                // which onPageFinished dismisses.
                if (resultCode == RESULT_OK) {
                    progressBar = ProgressDialog.show(BobaoDetailActOld.this, null, "正在进入网页，请稍后…");
                    webView.loadUrl(URL_EX + id);
                }
                break;
            default:
                break;
        }
    }

    @ClickMethod(R.id.i_bobao_detail_ib_star)
    protected void clickStar(View view) {
        if (hasUser()) {
            if (!userFavBtFlag) {
                new UserAPI(getContext()).addUserFavBlogTask(id, 1, this);
                alertDialog = getAlertDialog();
            } else {
                new UserAPI(getContext()).delUserFavBlogTask(id, 1, this);
                alertDialog = getAlertDialog();
            }
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        }
    }

    /**
     * Plain-text item content set by tsDetail; it stays empty until a successful detail reply and
     * is the body for the WeChat, mail and SMS shares.
     */
    private String content ="";

    @ClickMethod(R.id.i_bobao_detail_ib_share)
    protected void clickShareApp(View view) {

        // 分享方式
        final String[] arrayFruit = new String[] { "微博分享", "分享给微信好友", "分享给微信朋友圈", "邮件分享", "短信分享" };
        // The order of the labels in arrayFruit fixes the which values handled in onClick below.
        Dialog alertDialog = new AlertDialog.Builder(BobaoDetailActOld.this)
        // 标题
                .setTitle("分享到")
                .setItems(arrayFruit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if(hasUser()){
                                    // The expiry check compares getExpiresTime with
                                    // System.currentTimeMillis, so it is read as epoch
                                    // milliseconds. The forward reply is handled by tsForwardSina.
                                    OpenInfo openInfo = UserParameters.WEIBO;
                                    //判断微博是否绑定 没有绑定去绑定 绑定过，判断时间是否过期 ，过期去绑定 ，没过期 ，直接分享
                                    if(openInfo ==null ||openInfo.getExpiresTime()<System.currentTimeMillis()){
                                        //去往绑定
                                        Intent intent = new Intent(getApplicationContext(), ActBindWeibo.class);
                                        openActForNew(intent);
                                    }else{
                                        new MicroblogAPI(getContext()).forwardSina(id,1, BobaoDetailActOld.this);
                                    }
                                }else{
                                    Intent intent = new Intent(getApplicationContext(), ActLogin.class);
                                    openActForNew(intent);
                                }
                                break;
                            case 1:
                                // shareWeixin(0) targets a chat and shareWeixin(1) the timeline
                                // via req.scene. The ShareAPI call then reports the share to the
                                // server with "f" or "fs" right after sendReq returns.
                                shareWeixin(0);
                                new ShareAPI(getContext()).weixin(id,1,"f",BobaoDetailActOld.this);
                                break;
                            case 2:
                                shareWeixin(1);
                                new ShareAPI(getContext()).weixin(id,1,"fs",BobaoDetailActOld.this);
                                break;
                            case 3:    //邮件分享
                                // 必须明确使用mailto前缀来修饰邮件地址,如果不加可能无法调用系统邮件
                                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                                Uri uri = Uri.parse("mailto:");
                                mailIntent.setData(uri);
                                // The body is content, which is empty if the detail reply failed
                                // or has not arrived yet.
                                mailIntent.putExtra(Intent.EXTRA_TEXT, content); // 正文
                                startActivity(mailIntent);
                                break;
                            case 4:    //短信分享
                                // 调用系统发送信息的页面
                                Intent smsintent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
                                smsintent.putExtra("sms_body", content);    //短信内容
                                startActivity(smsintent);
                                break;
                        }
                    }

                    // Builds a text-only message whose text and description are both content, and
                    // sends it with scene set to where.
                    private void shareWeixin(int where) {
                        IWXAPI weixinApi = WXAPIFactory.createWXAPI(getApplicationContext(),"YOUR_WX_APP_ID",true);
                        //text
                        WXTextObject textObj = new WXTextObject();
                        textObj.text = content;
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = textObj;
                        msg.description = content;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
                        req.message = msg;
                        req.scene = where;
                        weixinApi.sendReq(req);
                    }
                })

                .setNegativeButton("取消", null).create();
        alertDialog.show();
    }

    @HttpMethod(TaskType.TS_FORWARD_SINA)
    protected void tsForwardSina(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            Status status = resultStatus(jo);
            if(0==status.getCode()){
                toast("分享成功");
            }else{
                toast(status.getDesc());
            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    @ClickMethod(R.id.i_bobao_detail_ib_like)
    protected void clickApproval(View view) {
        if (hasUser()) {
            new MicroblogAPI(getContext()).addUserApprovalBlogTask(id, this);
            alertDialog = getAlertDialog();
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        }
    }

    @ClickMethod(R.id.i_title_bar_ib_right)
    protected void clickRefresh(View view) {
        progressBar = ProgressDialog.show(BobaoDetailActOld.this, null, "正在进入网页，请稍后…");
        if (timer != null) {
            timer.cancel();
        }
        final Timer refreshTimer = new Timer(); // 定时器
        timer = refreshTimer;
        refreshTimer.schedule(new TimerTask() { // 30秒后仍在加载则停止加载
            @Override
            public void run() {
                runOnUiThread(new Runnable() { // UI thread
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
        }, 30000);
        webView.loadUrl(URL_EX + id);
    }

    @HttpMethod(TaskType.TS_ADD_USER_APPROVAL_BLOG)
    protected void addUserApprovalBlogTask(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    toast("登录");
                } else {
                    toast(resultStatus.getDesc());
                }
            } else {
                toast("赞成功");
                likeIb.setImageResource(R.drawable.i_bobao_detail_btn_like_yellow);
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        dialogCancel(alertDialog);
    }

    @HttpMethod(TaskType.TS_ADD_USER_FAV_BLOG)
    protected void addUserFavBlogTask(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    toast("登录");
                } else {
                    toast(resultStatus.getDesc());
                }
            } else {
                toast("收藏成功");
                starIb.setImageResource(R.drawable.i_bobao_detail_btn_star_yellow);
                userFavBtFlag = true;
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        dialogCancel(alertDialog);
    }

    @HttpMethod(TaskType.TS_DEL_USER_FAV_BLOG)
    protected void delUserFavBlogTask(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    toast("登录");
                } else {
                    toast(resultStatus.getDesc());
                }
            } else {
                toast("取消收藏");
                starIb.setImageResource(R.drawable.i_bobao_detail_btn_star);
                userFavBtFlag = false;
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        dialogCancel(alertDialog);
    }


    /**
     * Appends the current millisecond time to type, e.g. "text" at time 12345 gives "text12345"; a
     * null type gives the bare time.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * URL_EX plus the item id is the page shown in the WebView; URL_EX_REPLY is the prefix that
     * shouldOverrideUrlLoading checks to catch reply links.
     */
    private final String URL_EX = "http://access.newsapp.example/client/broad/info.do?id=";
    private final String URL_EX_USERINFO = "http://access.newsapp.example/client/user/userinfo.do?uid=";
    private final String URL_EX_USERINFO_NICKNAME = "http://access.newsapp.example/client/user/userinfo.do?nickname=";
    private final String URL_EX_REPLY = "http://access.newsapp.example/client/microblog/open_reply.do?";

    class myWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.loadUrl("javascript:setpagefrom('Android')");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(URL_EX_REPLY)) {
                if (hasUser()) {// 判断是否有登录
                    String tmp = url.substring(URL_EX_REPLY.length());
                    String[] ext = tmp.split("&");
                    String id_str = ext[0].split("=")[1];
                    String encodedNickname = ext[1].split("=", -1)[1];
                    String nickname = URLDecoder.decode(encodedNickname);
                    // This local is the reply target and shadows the field, so the item id is read
                    // through BobaoDetailActOld.this.id.
                    long id = Long.valueOf(id_str);
                    Intent intent = new Intent(BobaoDetailActOld.this, ActComment.class);
                    intent.putExtra("id", BobaoDetailActOld.this.id);
                    intent.putExtra("reply_id", id);
                    intent.putExtra("nickname", nickname);
                    openActForNewAndResult(intent, REQUEST_CODE_COMMENT);
                } else {
                    Intent intent = new Intent(BobaoDetailActOld.this, ActLogin.class);
                    openActForNew(intent);
                }
            }
            else {
                dealUrl(url);
            }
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(BobaoDetailActOld.this, "网页加载出错！", Toast.LENGTH_LONG).show();
            alertDialog = new AlertDialog.Builder(BobaoDetailActOld.this).create();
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
    protected void getUserInfoByNickname(String data, int responseCode) {
        try {
            @SuppressWarnings("rawtypes")
            Class c = User.class;
            JSONObject jo = new JSONObject(data);
            JSONObject jsonObject = resultReturnDataObj(jo);
            User user = (User) BeanUtils.nowBean(c, jsonObject);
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
}
