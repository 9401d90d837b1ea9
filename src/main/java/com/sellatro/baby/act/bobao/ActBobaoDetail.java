/*
 * Shows one broadcast item in a WebView built in code and lets the user comment on it, favorite
 * it, like it, refresh it and share it. onCreateAct adds the WebView, opens a progress dialog
 * guarded by a 30-second timer and requests the item's detail. tsDetail, tagged with the detail
 * task type, stores the item text in content, configures the WebView and loads URL_EX plus id.
 * From then on, myWebViewClient routes reply links to ActComment and dismisses the progress
 * dialog. Button taps start API calls whose results reach the handlers tagged with the matching
 * task types; those handlers update icons and userFavBtFlag and close the dialog kept in
 * alertDialog.
 */
package com.sellatro.baby.act.bobao;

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
import cn.com.melnovia.manager.HeadManager;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.WebViewAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.UserUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActUserInfo;
import com.sellatro.baby.act.passport.ActBindWeibo;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActComment;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.utils.LogUtils;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActBobaoDetail extends WebViewAct {

    /**
     * Empty container in the layout; the WebView is created in onCreateAct and added here.
     */
    @InjectView(R.id.i_bobao_detail_ll_wv)
    private LinearLayout wvLl;
    private WebSettings webSettings;
    private ProgressDialog progressBar;
    /**
     * Timeout timer for the progress dialog; clickRefresh cancels it and replaces it with a new
     * one.
     */
    private Timer timer;
    @InjectView(R.id.i_bobao_detail_ib_star)
    private ImageButton starIb;
    @InjectView(R.id.i_bobao_detail_ib_like)
    private ImageButton likeIb;
    protected AlertDialog alertdialog;


    // onDestroy页面退出时WebView销毁
    @Override
    public void onDestroyAct() {
        // The WebView was built in code and added to wvLl, so it is emptied and destroyed here
        // when the page closes.
        super.onDestroyAct();
        webView.removeAllViews();
        webView.destroy();
    }

    private final String TITLE = "播报详情";

    @InjectView(R.id.i_title_bar_tv_title)
    private TextView tvTitle;

    @InjectView(R.id.i_title_bar_ib_right)
    private ImageButton ibRight;
    /**
     * Item id read from the intent extra "id" (-1 when absent); it is sent in every API call and
     * appended to the page URL.
     */
    private long id;
    /**
     * Holds either the load-error dialog or the dialog returned by getAlertDialog during a star or
     * like request; the result handlers pass it to dialogCancel.
     */
    private AlertDialog alertDialog;
    /**
     * Chooses add or delete in clickStar; it starts false, so the first tap always adds, and only
     * a successful add or delete response flips it.
     */
    private boolean userFavBtFlag = false;
    private final int REQUEST_CODE_COMMENT = 0;
    /**
     * Plain text of the item, filled by tsDetail; it stays "" if the detail request fails, and the
     * share options send it as it is.
     */
    private String content = "";

    // 自定义WebViewClient，拦截页面内的链接
    class myWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // setpagefrom is called at page start, at finish and on error, so the page receives
            // the client flag at whichever point it is ready.
            logInfo("bobaoUrl:" + url);
            // 向网页传递客户端标记
            webView.loadUrl("javascript:setpagefrom('Android')");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logInfo("bobaoUrl:" + url);
            if (url.startsWith(URL_EX_REPLY)) {
                if (hasUser()) {
                    // Example: URL_EX_REPLY + "id=42&nickname=Tom%20X" gives strings ["id=42",
                    // "nickname=Tom%20X"], idStr "42" and nickName "Tom X". Any other parameter
                    // order or a missing part throws.
                    String str1 = url.substring(URL_EX_REPLY.length());
                    String[] strings = str1.split("&");
                    String[] strings1 = strings[0].split("=");
                    String idStr = strings1[1];

                    // The -1 limit keeps a trailing empty value, so "nickname=" yields "" instead
                    // of a one-element array.
                    String strUrl = strings[1].split("=", -1)[1];
                    String nickName = URLDecoder.decode(strUrl);

                    long id = Long.valueOf(idStr);
                    Intent intent = new Intent(getActivity(), ActComment.class);
                    // The outer field is named explicitly because the local id shadows it: "id" is
                    // the item and "reply_id" is the comment being answered.
                    intent.putExtra("id", ActBobaoDetail.this.id);
                    intent.putExtra("reply_id", id);
                    intent.putExtra("nickname", nickName);
                    // Opened with REQUEST_CODE_COMMENT so that onActivityResult reloads the page
                    // after a successful reply.
                    openActForNewAndResult(intent, REQUEST_CODE_COMMENT);
                } else {
                    Intent intent = new Intent(getActivity(), ActLogin.class);
                    openActForNew(intent);
                }
            } else {
                dealUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            logInfo("onPageFinished");
            // 完成时让进度条消失
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }

            // 网页加载完毕后向网页传递客户端标记
            webView.loadUrl("javascript:setpagefrom('Android')");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            Toast.makeText(getActivity(), "网页加载出错！",
                    Toast.LENGTH_LONG).show();
            // Overwrites the shared alertDialog field. The OK button does nothing beyond closing
            // the dialog.
            alertDialog = new AlertDialog.Builder(ActBobaoDetail.this.getActivity())
                    .create();
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage(description);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
            alertDialog.show();
            // 向网页传递客户端标记
            webView.loadUrl("javascript:setpagefrom('Android')");
        }
    }

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_bobao_detail);
        // 在activity中动态添加webview
        webView = new WebView(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        wvLl.addView(webView);

        id = getIntent().getLongExtra("id", -1);
        onInitView();
        // 首次打开进度条
        progressBar = ProgressDialog.show(getActivity(), null, "正在进入网页，请稍后…");
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, and the dialog and WebView may only be
                // touched on the UI thread.
                runOnUiThread(new Runnable() {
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


        // WebView setup waits until tsDetail runs, so the page loads only after this request
        // answers, whether it succeeds or fails.
        new MicroblogAPI(getContext()).getShequDetailMicroblog(id, this);

    }

    @HttpMethod(cn.com.melnovia.enumparams.TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG)
    protected void tsDetail(String result, int responseCode) {
        try {
            JSONObject jo = new JSONObject(result);
            Status status = resultStatus(jo);
            if (status.getCode() == 0) {
                JSONObject jsonObject = resultReturnDataObj(jo);
                content = jsonObject.getString("content");
            }
        } catch (Exception e) {
            logThrowable(e);
        }

        webSettings=webView.getSettings();
        // JavaScript must be on for the javascript:setpagefrom calls to run; DOM storage is
        // enabled for the page itself.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new myWebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("javascript:setpagefrom('Android')");

        try {

            // Loads the item page with request headers from HeadManager; anything thrown is only
            // logged.
            webView.loadUrl(URL_EX + id , new HeadManager(getContext()).getHeader());
        } catch (Throwable e) {
            LogUtils.logThrowable(e);
        }
    }


    private void onInitView() {
        // The title bar's right button has no role on this page, so it is hidden.
        ibRight.setVisibility(View.GONE);
        setText(tvTitle, TITLE);
    }


    @HttpMethod(cn.com.melnovia.enumparams.TaskType.TS_GET_USER_INFO_BY_NICKNAME)
    protected void getUserInfoByNickname(String result, int responseCode) {
        User user;
        try {
            Class<User> c = User.class;
            JSONObject jo = new JSONObject(result);
            JSONObject jsonObject = resultReturnDataObj(jo);
            user = BeanUtils.nowBean(c, jsonObject);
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


    @ClickMethod(R.id.i_bobao_detail_bt_comment)
    protected void commentClick(View v) {
        // Commenting needs a logged-in user; guests are sent to ActLogin, and no result comes back
        // from there.
        if (hasUser()) {
            Intent intent = new Intent(this, ActComment.class);
            intent.putExtra("id", id);
            openActForNewAndResult(intent, REQUEST_CODE_COMMENT);

        } else {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        }
    }


    /**
     * 接收评论页面的返回值，重新加载网页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the comment page triggers a reload, so a cancelled comment leaves
        // the page untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_CODE_COMMENT:
                    // 打开进度条
                    progressBar = ProgressDialog.show(getActivity(), null, "正在进入网页，请稍后…");
                    webView.loadUrl(URL_EX + id);
                    break;
            }
        }
    }


    /**
     * 执行收藏的操作
     */
    @ClickMethod(R.id.i_bobao_detail_ib_star)
    protected void clickStar(View v) {
        // Guests go to ActLogin. Logged-in users add or remove the favorite depending on
        // userFavBtFlag, and the waiting dialog is kept so the result handler can close it.
        if (hasUser()) {
            if (!userFavBtFlag) {
                new UserAPI(getContext()).addUserFavBlogTask(id, 1,
                        ActBobaoDetail.this);
                alertDialog = getAlertDialog();

            } else {
                new UserAPI(getContext()).delUserFavBlogTask(id, 1,
                        ActBobaoDetail.this);
                alertDialog = getAlertDialog();

            }

        } else {
            Intent i = new Intent(this, ActLogin.class);
            openActForNew(i);
        }

    }

    /**
     * 分享
     */
    @ClickMethod(R.id.i_bobao_detail_ib_share)
    protected void clickShareApp(View view) {
        // The order of these labels matters: the item index picks the case (0 to 4) in onClick
        // below.
        final String[] shareItems = {"微博分享", "分享给微信好友", "分享给微信朋友圈", "邮件分享", "短信分享"};
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle("分享到")
                .setItems(shareItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (hasUser()) {
                                    OpenInfo userSinaTokenResult = UserParameters.WEIBO;
                                    // Sharing to Weibo needs a stored token whose expiry, in
                                    // milliseconds, is not yet past; otherwise the user is sent to
                                    // ActBindWeibo to bind again.
                                    if (userSinaTokenResult != null
                                            && userSinaTokenResult.getExpiresTime() >= System.currentTimeMillis()) {
                                        new MicroblogAPI(getContext()).forwardSina(id, 1, getHttpCallBack());
                                    } else {
                                        Intent intent = new Intent(getApplicationContext(), ActBindWeibo.class);
                                        openActForNew(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(getApplicationContext(), ActLogin.class);
                                    openActForNew(intent);
                                }
                                break;
                            case 1:
                                // The argument becomes req.scene: 0 sends to a WeChat chat and 1
                                // to Moments. The ShareAPI call then records the share with "f" or
                                // "fs".
                                shareWeixinNew(0);
                                new ShareAPI(getContext()).weixin(id, 1, "f", getHttpCallBack());
                                break;
                            case 2:
                                shareWeixinNew(1);
                                new ShareAPI(getContext()).weixin(id, 1, "fs", getHttpCallBack());
                                break;
                            case 3:
                                // The mail and SMS options put content into the body, with no
                                // recipient. startActivity throws if no app handles the intent.
                                Intent data = new Intent(Intent.ACTION_SENDTO);
                                data.setData(Uri.parse("mailto:"));
                                data.putExtra(Intent.EXTRA_TEXT, content);
                                startActivity(data);
                                break;
                            case 4:
                                Intent smsintent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                                smsintent.putExtra("sms_body", content);
                                startActivity(smsintent);
                                break;
                        }

                    }

                    // Sends a link card when content contains an anchor. Example: "Hi<a
                    // href=\"…/broad/info.do?id=5\">x" gives the title "Hi..." and the link
                    // "…/broad/share_info.do?id=5". Only the first anchor is used; with no anchor
                    // it falls back to a plain-text share.
                    private void shareWeixinNew(int where) {
                        String oldChar = "http://access.portal.example/wbclient/broad/info.do";
                        String newChar = "http://access.portal.example/wbclient/broad/share_info.do";
                        String[] split = content.split("<a href=\"");
                        if (split.length < 2) {
                            shareWeixin(where);
                            return;
                        }
                        String content1 = split[0] + "...";
                        String content2 = split[1];
                        int indexOf = content2.indexOf("\">");
                        // If the closing quote is missing, the whole rest of the text after href
                        // is used as the URL.
                        if (indexOf >= 0) {
                            content2 = content2.substring(0, indexOf);
                        }
                        content2 = content2.replace(oldChar, newChar);

                        logInfo("content1:" + content1);
                        logInfo("content2:" + content2);


                        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = content2;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = content1;
                        msg.description = "点击查看详情";
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                        msg.thumbData = Util.bmpToByteArray(thumb, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The transaction tag is the type followed by the current milliseconds, so
                        // requests of the same type still get different tags.
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = where;
                        api.sendReq(req);
                    }

                    private void shareWeixin(int where) {
                        IWXAPI weixinApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
                        WXTextObject textObj = new WXTextObject();
                        String oldChar = "http://access.portal.example/wbclient/broad/info.do";
                        String newChar = "http://access.portal.example/wbclient/broad/share_info.do";
                        // This rewrites the content field itself, so later email or SMS shares
                        // also carry the share_info.do URL.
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
        alertDialog.show();
    }

    @HttpMethod(cn.com.melnovia.enumparams.TaskType.TS_FORWARD_SINA)
    protected void tsForwardSina(String result, int responseCode) {

        try {
            JSONObject jo = new JSONObject(result);
            Status status = resultStatus(jo);
            if (status.getCode() == 0) {
                toast("分享成功");
            } else {
                toast(status.getDesc());
            }
        } catch (Exception e) {
            logThrowable(e);
        }

    }


    /**
     * 点击赞
     */
    @ClickMethod(R.id.i_bobao_detail_ib_like)
    protected void clickApproval(View v) {
        // Only logged-in users can like; the waiting dialog is kept so addUserApprovalBlogTask can
        // close it.
        if (hasUser()) {

            new MicroblogAPI(getContext()).addUserApprovalBlogTask(id, this);
            alertDialog = getAlertDialog();

        } else {
            Intent i = new Intent(this, ActLogin.class);
            openActForNew(i);
        }
    }


    /**
     * 点击刷新按钮
     */
    @ClickMethod(R.id.i_title_bar_ib_refresh)
    protected void clickRefresh(View v) {

        // 打开进度条
        progressBar = ProgressDialog.show(getActivity(), null, "正在进入网页，请稍后…");
        // The old timer is cancelled first so that its pending task cannot cancel the newly opened
        // dialog.
        if (timer != null) {
            timer.cancel();
        }
        // The task cancels refreshTimer rather than the timer field, because a later refresh may
        // already have replaced that field.
        final Timer refreshTimer = new Timer();
        timer = refreshTimer;
        refreshTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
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


    /**
     * 点赞
     */
    @HttpMethod(cn.com.melnovia.enumparams.TaskType.TS_ADD_USER_APPROVAL_BLOG)
    protected void addUserApprovalBlogTask(String result, int responseCode) {
        try {
            JSONObject jo = new JSONObject(result);
            Status status = resultStatus(jo);
            if (status.getCode() < 0) {
                if (status.getCode() == -6) {
                    toast("登录");
                } else {
                    toast(status.getDesc());
                }

            } else {
                toast("赞成功");
                likeIb.setBackgroundResource(R.drawable.icon_bottom_like);
            }
        } catch (Exception e) {
            logThrowable(e);
        }

        dialogCancel(alertDialog);
    }

    /**
     * 加入收藏
     */
    @HttpMethod(cn.com.melnovia.enumparams.TaskType.TS_ADD_USER_FAV_BLOG)
    protected void addUserFavBlogTask(String result, int responseCode) {
        try {
            JSONObject jo = new JSONObject(result);
            Status status = resultStatus(jo);
            if (status.getCode() < 0) {
                if (status.getCode() == -6) {
                    toast("登录");
                } else {
                    toast(status.getDesc());
                }

            } else {
                toast("收藏成功");
                starIb.setBackgroundResource(R.drawable.icon_bottom_collection);
                userFavBtFlag = true;
                UserUtils.addCollectionCount(getContext());
            }
        } catch (Exception e) {
            logThrowable(e);
        }

        dialogCancel(alertDialog);
    }

    /**
     * 取消收藏
     */
    @HttpMethod(cn.com.melnovia.enumparams.TaskType.TS_DEL_USER_FAV_BLOG)
    protected void delUserFavBlogTask(String result, int responseCode) {

        try {
            JSONObject jo = new JSONObject(result);
            Status status = resultStatus(jo);
            if (status.getCode() < 0) {
                if (status.getCode() == -6) {
                    toast("登录");
                } else {
                    toast(status.getDesc());
                }

            } else {
                toast("取消收藏");
                starIb.setBackgroundResource(R.drawable.icon_bottom_uncollection);
                userFavBtFlag = false;
                UserUtils.minusCollectionCount(getContext());
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        dialogCancel(alertDialog);
    }


    private String buildTransaction(final String type) {
        // With a null type, only the millisecond timestamp is returned.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }


    @ClickMethod(R.id.i_title_bar_ib_back)
    protected void clickBack(View v) {
        closeAct();
    }

    /**
     * The item id is appended directly, giving for example "…info.do?id=42".
     */
    private final String URL_EX = "http://access.portal.example/wbcportal/broad12/info.do?id=";
    private final String URL_EX_USERINFO = "http://access.portal.example/wbcportal/user/userinfo.do?uid=";
    private final String URL_EX_USERINFO_NICKNAME = "http://access.portal.example/wbcportal/user/userinfo.do?nickname=";
    /**
     * Links with this prefix are treated as reply requests, and their id and nickname query values
     * are parsed in shouldOverrideUrlLoading.
     */
    private final String URL_EX_REPLY = "http://access.portal.example/wbcportal/microblog/open_reply.do?";

}
