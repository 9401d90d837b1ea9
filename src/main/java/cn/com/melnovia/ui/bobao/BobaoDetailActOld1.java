/*
 * Shows portal web pages in a WebView and turns links it recognises into native screens. It runs
 * in one of two modes. In detail mode it requests a broadcast's detail, keeps the returned text
 * for sharing, and then loads the detail page built from the id; comment, favourite, like and
 * share actions act on that id. In plain mode it loads a URL from the intent, shows refresh and
 * back buttons, and hides the action bar. The WebView client routes each clicked link by its
 * prefix. Every page load shows the shared progress dialog and restarts a 30-second timeout that
 * cancels the dialog if the page has not finished.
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
import android.view.KeyEvent;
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
import cn.com.melnovia.manager.HeadManager;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.shequ.LabelContentAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.sellatro.baby.R;
import com.sellatro.baby.act.ActMainTab;
import com.sellatro.baby.act.mine.ActCollections;
import com.sellatro.baby.act.mine.ActFans;
import com.sellatro.baby.act.mine.ActFollows;
import com.sellatro.baby.act.mine.ActUserInfo;
import com.sellatro.baby.act.mine.ActUserStatus;
import com.sellatro.baby.act.passport.ActBindWeibo;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActComment;
import com.sellatro.baby.act.shequ.ActPic;
import com.sellatro.baby.act.shequ.ActStatus;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BobaoDetailActOld1 extends BaseActivity {

    @InjectView(R.id.i_title_bar_ib_left)
    private ImageButton leftIb;

    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;

    @InjectView(R.id.i_title_bar_ib_right)
    private ImageButton rightIb;

    @InjectView(R.id.i_bobao_detail_ll_oprate)
    protected LinearLayout oprateLl;

    @InjectView(R.id.i_bobao_detail_ib_star)
    private ImageButton starIb;

    @InjectView(R.id.wv)
    protected WebView webView;

    private WebSettings webSettings;

    /**
     * Waiting dialog opened by the favourite and like clicks; their response handlers close it
     * through dialogCancel.
     */
    private AlertDialog alertDialog;

    private boolean isBobao;
    /**
     * Broadcast id: -1 when the intent has no "id" extra. It is set at creation or when a detail
     * link is clicked, and it is read by the comment, favourite, like and share actions.
     */
    private long id;

    private ArrayList<String> urls;

    /**
     * Request code passed with ActComment; onActivityResult reloads the detail page when that
     * screen returns RESULT_OK.
     */
    private final int REQUEST_CODE_COMMENT = 0;

    /**
     * One dialog field is shared by every load path; each new load assigns a fresh dialog here.
     */
    private ProgressDialog progressBar;
    /**
     * Holds the latest timeout timer so that outTimeDeal can cancel it before starting another.
     */
    private Timer timer;
    /**
     * Detail text used by the share actions; it stays null until a detail response arrives with
     * status code 0.
     */
    private String content;
    /**
     * The broadcast id is appended directly, so id 42 gives the URL ending in "info.do?id=42".
     */
    private final String URL_EX = "http://access.portal.example/wbclient/broad/info.do?id=";
    // url拓展
    private final String URL_EX_REPLY = "http://access.portal.example/wbclient/microblog/open_reply.do?";
    // 回复拓展

    private final String BOBAO_HOME_PAGE = "http://access.portal.example/wbclient/broad/index.do";
    // 播报首页
    private final String BOBAO_INFO_PAGE = "http://access.portal.example/wbclient/broad/info.do";
    // 播报详情页
    private final String BOBAO_LABEL_CONTENTLIST = "http://access.portal.example/wbclient/broad/label_contentlist.do";
    // 播报标签内容列表页
    private final String SHEQU_HOME_PAGE = "http://access.portal.example/wbclient/microblog/index.do";
    // 社区首页
    private final String SHEQU_AREA_CONTENTLIST = "http://access.portal.example/wbclient/microblog/area_contentlist.do";
    // 社区地区内容列表页
    private final String SHEQU_DATING_CONTENTLIST = "http://access.portal.example/wbclient/microblog/dating_contentlist.do";
    // 社区约会内容列表页
    private final String USER_INFO = "http://access.portal.example/wbclient/user/userinfo.do";
    // 用户明细页
    private final String USER_BLOGLIST = "http://access.portal.example/wbclient/user/user_bloglist.do";
    // 用户微博列表页
    private final String INFO = "http://access.portal.example/wbclient/microblog/info.do";
    // 微博详情页
    private final String LABEL_CONTENTLIST = "http://access.portal.example/wbclient/microblog/label_contentlist.do";
    // 标签内容列表页

    private final String MY_SPACE = "http://access.portal.example/wbclient/user/my_space.do";
    // 我的空间
    private final String USER_FOLLOWERSLIST = "http://access.portal.example/wbclient/user/followerslist.do";
    // 用户关注列表页
    private final String USER_FANSLIST = "http://access.portal.example/wbclient/user/fanslist.do";
    // 用户粉丝列表页
    private final String USER_FAV_BLOGLIST = "http://access.portal.example/wbclient/user/fav_bloglist.do";
    // 用户收藏列表页
    private final String MY_INDEX = "http://access.portal.example/wbclient/microblog/my_index.do";
    // 我的微博内容列表页

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_bobao_detail);
        urls = new ArrayList<String>();
        Intent intent = getIntent();
        isBobao = intent.getBooleanExtra("is_bobao", false);
        // The dialog is shown before the timer starts; if the page has not finished within 30 s,
        // the timer cancels it.
        progressBar = ProgressDialog.show(getActivity(), null, "正在进入网页，请稍后…");
        outTimeDeal();

        logInfo(webView);
        webSettings = webView.getSettings();
        // JavaScript must be on for the repeated "javascript:setpagefrom('Android')" calls to run
        // in the page.
        webSettings.setJavaScriptEnabled(true);
        // From here on, every link the page opens goes through
        // MyWebViewClient.shouldOverrideUrlLoading.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条
        // In detail mode no URL is loaded here; the page is loaded by tsDetail once the detail
        // request answers.
        if (isBobao) {
            id = intent.getLongExtra("id", -1);
            rightIb.setVisibility(View.GONE);
            leftIb.setVisibility(View.GONE);
            setText(titleTv, "播报详情");
            MicroblogAPI microblogAPI = new MicroblogAPI(getContext());
            // Passing this as the callback routes the response to the @HttpMethod handler for
            // TS_GET_SHEQU_DETAIL_MICROBLOG, tsDetail.
            microblogAPI.getShequDetailMicroblog(id, this);
        }
        else {
            rightIb.setVisibility(View.VISIBLE);
            leftIb.setVisibility(View.VISIBLE);
            setText(titleTv, "");
            rightIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
            leftIb.setBackgroundResource(R.drawable.i_title_bt_return);
            viewGone(oprateLl);
            // The extra may be absent, in which case loadUrlWithHeader receives null and loads it
            // without headers.
            String url = intent.getStringExtra("url");
            loadUrlWithHeader(url);
        }
    }

    /**
     * 仅对门户站点附加请求头
     * 
     * @param url
     */
    private void loadUrlWithHeader(String url) {
        // The host is compared to the portal host without regard to case, scheme or port. A URL on
        // the portal host is loaded with the HeadManager headers; any other host, or a null URL,
        // is loaded plain.
        String host = url == null ? null : Uri.parse(url).getHost();
        String portalHost = Uri.parse(BOBAO_HOME_PAGE).getHost();
        if (host != null && host.equalsIgnoreCase(portalHost)) {
            webView.loadUrl(url, new HeadManager(getContext()).getHeader());
        }
        else {
            webView.loadUrl(url);
        }
    }

    /**
     * 超时处理
     */
    private void outTimeDeal() {
        // Any earlier timeout still pending is cancelled before a new Timer replaces the field.
        if (timer != null) {
            timer.cancel();
        }
        // The task keeps its own final reference, so it cancels the Timer it belongs to even after
        // the field has been replaced by a later call.
        final Timer outTimer = new Timer();
        timer = outTimer;
        outTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is only cancelled when it is still showing, so a page that
                        // has already finished is not affected.
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.cancel();
                            toast("网络不可用");
                            webView.stopLoading();
                        }
                        // The timer is ended after its single run whether or not it found the
                        // dialog showing, which stops its thread.
                        outTimer.cancel();
                    }
                });
            }
        }, 30000);
    }

    @HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG)
    protected void tsDetail(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            // Status code 0 is treated as success; otherwise content keeps its earlier value, null
            // at first, but the page is still loaded.
            if (0 == resultStatus(jo).getCode()) {
                content = resultReturnDataObj(jo).getString("content");
            }
            // Calls the page's setpagefrom function with 'Android'. The same call is made on page
            // start, finish and error, so each new page receives it.
            webView.loadUrl("javascript:setpagefrom('Android')");
            String url = URL_EX + id;
            // The detail URL is recorded here and nowhere else.
            urls.add(url);
            webView.loadUrl(url);
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    /**
     * 取得url参数
     * 
     * @param url
     * @return
     */
    private HashMap<String, String> getUrlParams(String url) {
        // When there is no "?", indexOf returns -1, so the whole URL is parsed as the query. For
        // example, "a.do?id=5&x=y" gives {id=5, x=y}. A pair without a value is skipped. A
        // duplicate key keeps its last value. Values are not
        // URL-decoded.
        int indexOf = url.indexOf("?") + 1;
        String substring = url.substring(indexOf);
        String[] split = substring.split("&");
        HashMap<String, String> params = new HashMap<String, String>();
        for (String s : split) {
            String[] split2 = s.split("=");
            if (split2.length > 1) {
                params.put(split2[0], split2[1]);
            }
        }
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COMMENT: {
                    // After a comment is posted, the same detail page is loaded again with a new
                    // progress dialog and timeout, so the new comment appears; content is not
                    // requested again.
                    progressBar = ProgressDialog.show(getActivity(), null, "正在进入网页，请稍后…");
                    webView.loadUrl("javascript:setpagefrom('Android')");
                    String url = URL_EX + id;
                    webView.loadUrl(url);
                    outTimeDeal();
                    break;
                }
            }
        }
    }

    @HttpMethod(TaskType.TS_GET_USER_INFO_BY_NICKNAME)
    protected void getUserInfoByNickname(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            JSONObject jsonObject = resultReturnDataObj(jo);
            User user = BeanUtils.nowBean(User.class, jsonObject);
            // A missing user or an id of 0 or less counts as not found.
            if (user != null && user.getId() > 0) {
                Intent intent = new Intent(BobaoDetailActOld1.this, ActUserInfo.class);
                intent.putExtra("user", user);
                openActForNew(intent);
            }
            else {
                toast("此用户不存在");
            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    /**
     * Decides for each URL the WebView opens whether to open a native screen, reload in detail
     * mode, or load the URL with the header rule. It also manages the progress dialog around page
     * loads.
     */
    class MyWebViewClient extends WebViewClient {
        /**
         * This dialog is separate from the activity's alertDialog field and is only used for load
         * errors.
         */
        private AlertDialog alertDialog;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            logInfo("onPageStarted");
            // The call is sent at page start and again on finish, since the new page may not be
            // ready when loading begins.
            webView.loadUrl("javascript:setpagefrom('Android')");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logInfo("shouldOverrideUrlLoading");
            logInfo("loadUrl:" + url);
            try {
            // The reply link is checked first and is the only branch that returns before the
            // trailing script call.
            if (url.startsWith(URL_EX_REPLY)) {
                // 判断登录与否
                if (hasUser()) {
                    // The parse depends on order: the first pair's value is the reply id and the
                    // second pair's value is the nickname. For example, "id=12&nickname=Ann" gives
                    // reply_id 12 and nickname "Ann".
                    String substring2 = url.substring(URL_EX_REPLY.length());
                    String[] split2 = substring2.split("&");
                    String idStr = split2[0].split("=")[1];
                    // The limit -1 keeps an empty value, so "nickname=" gives "" instead of a
                    // missing element. The one-argument decode uses the platform default charset.
                    String nickname = URLDecoder.decode(split2[1].split("=", -1)[1]);
                    long id = Long.valueOf(idStr);
                    Intent intent = new Intent(getActivity(), ActComment.class);
                    // The local id shadows the field, so the broadcast id is read through the
                    // outer instance and the parsed id is sent as reply_id.
                    intent.putExtra("id", BobaoDetailActOld1.this.id);
                    intent.putExtra("reply_id", id);
                    intent.putExtra("nickname", nickname);
                    openActForNewAndResult(intent, REQUEST_CODE_COMMENT);
                }
                else {
                    Intent intent = new Intent(getActivity(), ActLogin.class);
                    openActForNew(intent);
                }
                return true;
            }

            else if (url.equals(BOBAO_HOME_PAGE)) {
                toMainActPage(ActMainTab.TAB_BOBAO);
            }

            else if (url.startsWith(BOBAO_INFO_PAGE)) {
                HashMap<String, String> params = getUrlParams(url);
                String _id = params.get("id");
                id = Long.valueOf(_id);
                String urlNew = URL_EX + id;
                isBobao = true;
                loadUrl(urlNew);
            }

            else if (url.startsWith(BOBAO_LABEL_CONTENTLIST)) {
                isBobao = false;
                loadUrl(url);
            }

            else if (url.equals(SHEQU_HOME_PAGE)) {
                toMainActPage(ActMainTab.TAB_SHEQU);
            }

            else if (url.startsWith(SHEQU_AREA_CONTENTLIST)) {
                // A missing area_id makes Long.valueOf throw NumberFormatException; the catch
                // below then ends the navigation without opening anything.
                HashMap<String, String> params = getUrlParams(url);
                Intent intent = new Intent(getApplicationContext(), ActStatus.class);
                String area_id = params.get("area_id");
                intent.putExtra("shequ", new Shequ(Long.valueOf(area_id)));
                openActForNew(intent);
            }

            else if (url.startsWith(SHEQU_DATING_CONTENTLIST)) {
                Intent intent = new Intent(getApplicationContext(), ActStatus.class);
                // The dating list opens the same status screen with an empty Shequ instead of an
                // area.
                intent.putExtra("shequ", new Shequ());
                openActForNew(intent);
            }

            else if (url.startsWith(MY_INDEX)) {
                // 微博列表页
                if (hasUser()) {
                    Intent intent = new Intent(getApplicationContext(), ActUserStatus.class);
                    intent.putExtra("uid", UserParameters.getUid(getContext()));
                    openActForNew(intent);
                }
                else {
                    Intent intent = new Intent(getApplicationContext(), ActLogin.class);
                    openActForNew(intent);
                }
            }

            else if (url.startsWith(USER_INFO)) {
                // 用户明细页
                HashMap<String, String> params = getUrlParams(url);
                String uid = params.get("uid");
                if (StringUtils.isNotBlank(uid)) {
                    Intent intent = new Intent(getApplicationContext(), ActUserInfo.class);
                    intent.putExtra("uid", Long.valueOf(uid));
                    openActForNew(intent);
                }
                else {
                    MicroblogAPI microblogAPI = new MicroblogAPI(getContext());
                    microblogAPI.getUserInfoByNickname(url, getHttpCallBack());
                }
            }

            else if (url.startsWith(USER_BLOGLIST)) {
                // 微博列表页
                HashMap<String, String> params = getUrlParams(url);
                Intent intent = new Intent(getApplicationContext(), ActUserStatus.class);
                intent.putExtra("uid", Long.valueOf(params.get("uid")));
                openActForNew(intent);
            }

            else if (url.startsWith(INFO)) {
                // 微博明细页
                HashMap<String, String> params = getUrlParams(url);
                Intent intent = new Intent(getApplicationContext(), ActStatusDetail.class);
                intent.putExtra("id", Long.valueOf(params.get("id")));
                openActForNew(intent);
            }

            else if (url.startsWith(LABEL_CONTENTLIST)) {
                // 微博标签内容列表页
                Intent intent = new Intent(getApplicationContext(), LabelContentAct.class);
                HashMap<String, String> params = getUrlParams(url);
                // Concatenating "" turns a missing label into the text "null" rather than a null
                // extra. The extra key is "lable".
                intent.putExtra("lable", params.get("label") + "");
                openActForNew(intent);
            }

            else if (url.equals(MY_SPACE)) {
                // 我的空间
                toMainActPage(ActMainTab.TAB_MINE);
            }
            // 我的关注
            else if (url.startsWith(USER_FOLLOWERSLIST)) {
                Intent intent = new Intent(getApplicationContext(), ActFollows.class);
                HashMap<String, String> params = getUrlParams(url);
                // Every list branch needs a numeric uid; a missing one ends in the
                // NumberFormatException catch.
                intent.putExtra("uid", Long.valueOf(params.get("uid")));
                openActForNew(intent);
            }
            // 我的粉丝
            else if (url.startsWith(USER_FANSLIST)) {
                Intent intent = new Intent(getApplicationContext(), ActFans.class);
                HashMap<String, String> params = getUrlParams(url);
                intent.putExtra("uid", Long.valueOf(params.get("uid")));
                openActForNew(intent);
            }
            // 我的收藏
            else if (url.startsWith(USER_FAV_BLOGLIST)) {
                Intent intent = new Intent(getApplicationContext(), ActCollections.class);
                HashMap<String, String> params = getUrlParams(url);
                intent.putExtra("uid", Long.valueOf(params.get("uid")));
                openActForNew(intent);
            }

            // 图片
            else if (url.contains("?act=d")) {
                int lastIndexOf = url.indexOf("?act=d");
                // Everything from the first "?act=d" on is dropped, so "a.jpg?act=d" becomes
                // "a.jpg" for the picture viewer.
                url = url.substring(0, lastIndexOf);
                Intent intent = new Intent(getContext(), ActPic.class);
                intent.putExtra("url", url);
                openActForNew(intent);
            }

            else if (url.endsWith(".apk")) {
                // 检测app的下载
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The download is handed to the system through ACTION_VIEW instead of the WebView.
                startActivity(intent);
            }
            else {
                logInfo("else");
                // Any other URL is loaded in this WebView in plain mode, with headers only for the
                // portal host.
                isBobao = false;
                loadUrl(url);
            }
            } catch (NumberFormatException e) {
                // Only NumberFormatException is caught; returning true means the WebView does not
                // load the URL.
                logThrowable(e);
                return true;
            }

            // This runs for every branch except the reply link and a malformed link, which return
            // early.
            webView.loadUrl("javascript:setpagefrom('Android')");

            // Every branch above has already handled the URL, so the WebView must not load it
            // itself as well.
            return true;
        }

        /**
         * 加载Url
         * 
         * @param url
         */
        private void loadUrl(String url) {
            // The dialog still showing is dismissed before a new one is assigned, so this path
            // never leaves an orphaned dialog.
            if (progressBar != null && progressBar.isShowing()) progressBar.dismiss();
            progressBar = ProgressDialog.show(getActivity(), null, "正在进入网页，请稍后…");
            outTimeDeal();
            // In detail mode, the url argument is ignored and the detail request for the current
            // id drives the load. Otherwise, the title bar is reset and the URL is loaded
            // directly.
            if (isBobao) {
                rightIb.setVisibility(View.GONE);
                leftIb.setVisibility(View.GONE);
                setText(titleTv, "播报详情");
                viewShow(oprateLl);
                MicroblogAPI microblogAPI = new MicroblogAPI(getContext());
                // The callback comes from getHttpCallBack, whereas onCreateAct passes the activity
                // itself.
                microblogAPI.getShequDetailMicroblog(id, getHttpCallBack());
            }
            else {
                rightIb.setVisibility(View.VISIBLE);
                leftIb.setVisibility(View.VISIBLE);
                setText(titleTv, "");
                rightIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
                leftIb.setBackgroundResource(R.drawable.i_title_bt_return);
                viewGone(oprateLl);
                webView.loadUrl("javascript:setpagefrom('Android')");
                loadUrlWithHeader(url);
            }
        }

        public void onPageFinished(WebView view, String url) {
            logInfo("onPageFinished");
            // This dismisses whichever dialog progressBar refers to now. An earlier dialog
            // replaced without being dismissed stays on screen until its own timer cancels it.
            if (progressBar.isShowing()) progressBar.dismiss();
            webView.loadUrl("javascript:setpagefrom('Android')");
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            logInfo("onReceivedError");
            // The duration argument 1 equals Toast.LENGTH_LONG.
            Toast.makeText(getActivity(), "网页加载出错！", 1).show();
            // A new dialog is built for each error and shows the WebView's error description; the
            // OK button only closes it.
            alertDialog = new AlertDialog.Builder(getActivity()).create();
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

    /**
     * 刷新按钮
     * 
     * @param view
     */
    @ClickMethod(R.id.i_title_bar_ib_right)
    protected void clickRefresh(View view) {
        // Same dialog-and-timeout pattern as the other load paths, but here the timer is started
        // after reload is requested.
        progressBar = ProgressDialog.show(getActivity(), null, "正在进入网页，请稍后…");
        webView.loadUrl("javascript:setpagefrom('Android')");
        // Refresh reloads the page that is currently shown.
        webView.reload();
        outTimeDeal();
    }

    /**
     * 评论
     * 
     * @param view
     */
    @ClickMethod(R.id.i_bobao_detail_ib_comment)
    protected void commentClick(View view) {
        // 判断登录与否
        if (hasUser()) {
            Intent intent = new Intent(BobaoDetailActOld1.this, ActComment.class);
            intent.putExtra("id", id);
            openActForNewAndResult(intent, REQUEST_CODE_COMMENT);
        }
        else {
            Intent intent = new Intent(BobaoDetailActOld1.this, ActLogin.class);
            openActForNew(intent);
        }
    }

    /**
     * False until an add succeeds, so the first click on the star always sends an add request; the
     * response handlers set and clear it.
     */
    private boolean userFavBtFlag = false;

    /**
     * 收藏
     * 
     * @param view
     */
    @ClickMethod(R.id.i_bobao_detail_ib_star)
    protected void clickStar(View view) {
        if (hasUser()) {
            // The flag chooses between add and delete. Each response updates the icon and the flag.
            if (!userFavBtFlag) {
                UserAPI userAPI = new UserAPI(getContext());
                userAPI.addUserFavBlogTask(id, 1, this);
                // The waiting dialog is kept in alertDialog so the matching response handler can
                // close it.
                alertDialog = getAlertDialog();
            }
            else {
                UserAPI userAPI = new UserAPI(getContext());
                userAPI.delUserFavBlogTask(id, 1, this);
                alertDialog = getAlertDialog();
            }
        }
        else {
            Intent intent = new Intent(BobaoDetailActOld1.this, ActLogin.class);
            openActForNew(intent);
        }
    }

    @HttpMethod(TaskType.TS_ADD_USER_FAV_BLOG)
    protected void addUserFavBlogTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            // Negative codes are failures. Code -6 shows a login prompt and other failures show
            // the server's description; zero or above counts as success and updates the star.
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    toast("登录");
                }
                else {
                    toast(resultStatus.getDesc());
                }
            }
            else {
                toast("收藏成功");
                starIb.setImageResource(R.drawable.i_bobao_detail_btn_star_yellow);
                userFavBtFlag = true;
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        // Called after the try block, so the waiting dialog is closed even when parsing the
        // response throws.
        dialogCancel(alertDialog);
    }

    /**
     * Mirrors addUserFavBlogTask: on success it restores the plain star and clears the flag.
     */
    @HttpMethod(TaskType.TS_DEL_USER_FAV_BLOG)
    protected void delUserFavBlogTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    toast("登录");
                }
                else {
                    toast(resultStatus.getDesc());
                }
            }
            else {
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
     * Success only shows a toast; unlike the favourite handlers, no icon or flag changes.
     */
    @HttpMethod(TaskType.TS_ADD_USER_APPROVAL_BLOG)
    protected void addUserApprovalBlogTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    toast("登录");
                }
                else {
                    toast(resultStatus.getDesc());
                }
            }
            else {
                toast("赞成功");
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        dialogCancel(alertDialog);
    }

    /**
     * 分享
     * 
     * @param view
     */
    @ClickMethod(R.id.i_bobao_detail_ib_share)
    protected void clickShareApp(View view) {
        // The order of these labels must match the case numbers in the switch below.
        final String[] arrayFruit = new String[] { "微博分享", "分享给微信好友", "分享给微信朋友圈", "邮件分享", "短信分享" };
        Dialog alertDialog = new AlertDialog.Builder(BobaoDetailActOld1.this).setTitle("分享到").setItems(
                arrayFruit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                if (hasUser()) {
                                    OpenInfo weibo = UserParameters.WEIBO;
                                    // The expiry time is compared with the current time in
                                    // milliseconds; a missing or expired binding sends the user to
                                    // ActBindWeibo.
                                    if (null != weibo && weibo.getExpiresTime() >= System.currentTimeMillis()) {
                                        MicroblogAPI microblogAPI = new MicroblogAPI(getContext());
                                        microblogAPI.forwardSina(id, 1, getHttpCallBack());
                                    }
                                    else {
                                        Intent intent = new Intent(getApplicationContext(), ActBindWeibo.class);
                                        openActForNew(intent);
                                    }
                                }
                                else {
                                    Intent intent = new Intent(getApplicationContext(), ActLogin.class);
                                    openActForNew(intent);
                                }
                                break;
                            case 1:
                                // Scene 0 sends to a WeChat chat and scene 1 to the timeline,
                                // matching the two menu items; the server is then notified with a
                                // different tag for each.
                                shareWeixin(0);
                                ShareAPI shareAPI = new ShareAPI(getContext());
                                shareAPI.weixin(id, 1, "f", getHttpCallBack());
                                break;
                            case 2:
                                shareWeixin(1);
                                ShareAPI shareAPI2 = new ShareAPI(getContext());
                                shareAPI2.weixin(id, 1, "fs", getHttpCallBack());
                                break;
                            case 3:
                                // With an empty mailto address the mail app asks for a recipient;
                                // the body is the detail text, which may still be null.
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
                        }
                    }

                    // Sends the detail text as a plain text message; where is passed straight
                    // through as the WeChat scene.
                    private void shareWeixin(int where) {
                        final IWXAPI weixinApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WEIXIN_APP_ID",
                                true);
                        WXTextObject textObj = new WXTextObject();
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

    /**
     * Makes the transaction tag unique per call by appending the current milliseconds: "text" at
     * 1234 ms gives "text1234", and a null type gives "1234".
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 赞
     * 
     * @param view
     */
    @ClickMethod(R.id.i_bobao_detail_ib_bless)
    protected void clickApproval(View view) {
        // The like request needs a logged-in user, and its waiting dialog is closed in
        // addUserApprovalBlogTask.
        if (hasUser()) {
            MicroblogAPI microblogAPI = new MicroblogAPI(getContext());
            microblogAPI.addUserApprovalBlogTask(id, this);
            alertDialog = getAlertDialog();

        }
        else {
            Intent intent = new Intent(BobaoDetailActOld1.this, ActLogin.class);
            openActForNew(intent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the WebView's own history; only when none is left does the
        // default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
