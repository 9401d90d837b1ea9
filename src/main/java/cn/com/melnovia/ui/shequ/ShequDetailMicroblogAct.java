/*
 * Shows one community post with its replies and runs the actions on it: favourite, share, reply,
 * moderation and following links found in replies. Loading is a chain. The first reply page is
 * requested on create. Its handler stores hasMore and the last reply's seq, then requests the post
 * itself, and that handler fills areaContent and uid. Taps arrive through @ClickMethod handlers
 * and list or dialog listeners, and server answers arrive in @HttpMethod handlers tagged with the
 * TaskType of their request. A loading dialog kept in alertDialog is closed by some of those
 * handlers.
 */
package cn.com.melnovia.ui.shequ;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.ManagerAPI;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.ShareAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.MicroblogReply;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.ShequDetailMicroblogAdap;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.ui.bobao.BobaoDetailAct;
import cn.com.melnovia.ui.houyuan.BindWeiboAct;
import cn.com.melnovia.ui.houyuan.MyInfoDetailAct;
import cn.com.melnovia.ui.login.LoginAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.sellatro.baby.ImageViewAct;
import com.sellatro.baby.R;
import com.sellatro.baby.act.ActMainTab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区微博详情
 */
public class ShequDetailMicroblogAct extends BaseAct implements RequestListener, IWXAPIEventHandler {

    /**
     * Request code for CommentAct; a RESULT_OK answer to it reloads the reply list from the start.
     */
    private static final int REQUEST_CODE_COMMENT = 0;

    @InjectView(R.id.i_shequ_detail_microblog_lv)
    private ListView shequdetailMicroblogLv;
    @InjectView(R.id.i_shequ_detail_microblog_list_item_frist_tv_content)
    private TextView contentTv;
    @InjectView(R.id.i_shequ_detail_ib_star)
    private ImageButton starIb;
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;

    /**
     * Holds the post and its replies; the footer view it asks for comes from the MoreView built in
     * initLv.
     */
    private ShequDetailMicroblogAdap shequDetailMicroblogAdap;
    /**
     * Null until deTailAreaContent runs, which happens only after the first reply page has been
     * handled.
     */
    private AreaContent areaContent;
    /**
     * Loading dialog from getAlertDialog, replaced on each new request so the handler that answers
     * can pass it to dialogCancel.
     */
    private AlertDialog alertDialog;

    /**
     * Whether the post is in the user's favourites. It starts from the "is_collect" extra, flips
     * only on a successful add or remove response, and picks both the star image and the back-key
     * behaviour.
     */
    private boolean userFavBtFlag = false;
    /**
     * Holds the sequence number of the last reply received; clickMore sends it to fetch the page
     * after it.
     */
    private String nextUrl;
    /**
     * Seeds from the "id" extra with -1 as the default when the extra is absent; it is the post id
     * used by every post-level request.
     */
    private long id;
    /**
     * Community id from the "area_id" extra, sent with the control-list and pin requests.
     */
    private long areaId;
    /**
     * Seq of the last reply in the most recent page, sent by clickMore so the server returns the
     * replies after it.
     */
    private long fromSeq;
    /**
     * Server flag from the latest reply page; false makes the footer a "no more" row instead of a
     * clickable "more" row.
     */
    private boolean hasMore;
    /**
     * Author of the post, taken from the detail response; used for the profile screen, the share
     * check and freezing.
     */
    private long uid;
    /**
     * Pin state from the "top_flag" extra, default 0, passed through to the control-list request.
     */
    private int topFlag;
    /**
     * Control labels indexed by server control code minus 10; dialogMore maps a tapped label back
     * to its index here, so the order must match the switch there.
     */
    String[] ctrlNames = { "冻结用户", "置顶", "取消置顶", "开启评论", "关闭评论", "删除帖子", "举报该贴", "赞一下" };
    String[] methodNames = { "freezeUser", "onTop", "cancelOnTop", "openReply", "closeReply", "deleteThis", "report", "zan" };
    /**
     * Cached labels for the logged-in "more" menu, built once by tsCtrlList and reused on later
     * taps.
     */
    private String[] list;
    /**
     * Reply picked for deletion, kept until the delete response so the adapter can remove that
     * exact item.
     */
    private MicroblogReply delItem;
    
    /**
     * In-app addresses recognised by openUrl; the home pages and my space are matched exactly, the
     * rest by prefix.
     */
    private final String BOBAO_HOME_PAGE = "http://access.service.example/wbclient/broad/index.do";
    private final String BOBAO_INFO_PAGE = "http://access.service.example/wbclient/broad/info.do";
    private final String BOBAO_LABEL_CONTENTLIST = "http://access.service.example/wbclient/broad/label_contentlist.do";
    private final String SHEQU_HOME_PAGE = "http://access.service.example/wbclient/microblog/index.do";
    private final String SHEQU_AREA_CONTENTLIST = "http://access.service.example/wbclient/microblog/area_contentlist.do";
    private final String SHEQU_DATING_CONTENTLIST = "http://access.service.example/wbclient/microblog/dating_contentlist.do";
    private final String USER_INFO = "http://access.service.example/wbclient/user/userinfo.do";
    private final String USER_BLOGLIST = "http://access.service.example/wbclient/user/user_bloglist.do";
    private final String INFO = "http://access.service.example/wbclient/microblog/info.do";
    private final String LABEL_CONTENTLIST = "http://access.service.example/wbclient/microblog/label_contentlist.do";
    private final String MY_SPACE = "http://access.service.example/wbclient/user/my_space.do";
    private final String USER_FOLLOWERSLIST = "http://access.service.example/wbclient/user/followerslist.do";
    private final String USER_FANSLIST = "http://access.service.example/wbclient/user/fanslist.do";
    private final String USER_FAV_BLOGLIST = "http://access.service.example/wbclient/user/fav_bloglist.do";
    private final String MY_INDEX = "http://access.service.example/wbclient/microblog/my_index.do";

	private final String URL_EX_REPLY = "http://access.service.example/wbclient/microblog/open_reply.do"; // 回复

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.i_shequ_detail_microblog);
        Intent intent = getIntent();
        id = intent.getLongExtra("id", -1);
        areaId = intent.getLongExtra("area_id", -1);
        topFlag = intent.getIntExtra("top_flag", 0);
        userFavBtFlag = intent.getBooleanExtra("is_collect", false);
        alertDialog = getAlertDialog();
        onInitView();
        new MicroblogAPI(getContext()).getShequDetailMicroblogReply(0, id, getPageSize(), this); 
    }

    /**
     * Both title-bar side buttons are hidden, and the star shows yellow when the post is already a
     * favourite.
     */
    private void onInitView() {
        viewGone(R.id.i_title_bar_ib_right);
        viewGone(R.id.i_title_bar_ib_left);
        setText(titleTv, "帖子详情");
        if(userFavBtFlag) {
            starIb.setImageResource(R.drawable.i_bobao_detail_btn_star_yellow);
        }
        else {
            starIb.setImageResource(R.drawable.i_bobao_detail_btn_star);
        }
        initLv();
    }

    /**
     * Builds the adapter with a footer factory and wires row taps to a per-reply action menu.
     */
    private void initLv() {
        shequDetailMicroblogAdap = new ShequDetailMicroblogAdap(this, new MoreView() {

            @Override
            public View moreView(int adjustWidth, Object obj) {
                LinearLayout ll = null;
                @SuppressWarnings("unchecked")
                ArrayList<MicroblogReply> microblogReplies = (ArrayList<MicroblogReply>) obj;
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (!hasMore) {
                    ll = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
                    LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, ll);
                    if (CollectionUtils.isEmpty(microblogReplies)) {
                        TextView noItemTv = findTextViewById(R.id.i_bobao_list_no_item_tv, ll);
                        setText(noItemTv, "还没有评论");
                    }
                    noItemLl.setBackgroundResource(R.drawable.i_content_more_bg);
                    noItemLl.setLayoutParams(lp);
                }
                else {
                    ll = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
                    setClick(R.id.i_bobao_list_item_more_ll_total, ll);
                    LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total, ll);
                    moreLl.setBackgroundResource(R.drawable.i_content_more_bg);
                    moreLl.setLayoutParams(lp);
                }
                return ll;
            }
        }) {

            @Override
            public Context getContext() {
                return getApplicationContext();
            }
        };
        shequdetailMicroblogLv.setAdapter(shequDetailMicroblogAdap);
        shequdetailMicroblogLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, final int position, final long id) {
                if (id > 0) {
                	final MicroblogReply reply = (MicroblogReply) shequdetailMicroblogLv.getItemAtPosition(position);
            		Pattern p = Pattern.compile("[h][t][t][p][s]?[:][/]{2}[a-zA-Z_.0-9/\\-?=&]+");
            		Matcher matcher = p.matcher(reply.getContent());
            		String url = null;
            		if (matcher.find()) {
						matcher.group();
						int start = matcher.start();
						int end = matcher.end();
						url = reply.getContent().substring(start, end);
					}
            		final String urlNew = url;
                	// Menu order is: link entry (only when a link was found), copy, reply,
                	// profile, and delete only when the logged-in UID equals the reply author's id
                	// as text.
                	ArrayList<String> oprateArray = new ArrayList<String>();
                	if (StringUtils.isNotBlank(url)) {
                		oprateArray.add("打开连接“" + url + "”");
					}
                	oprateArray.add("复制评论");
                	oprateArray.add("回复评论");
                	oprateArray.add("查看个人资料");
                    if (StringUtils.isNotBlank(UserParameters.UID) && UserParameters.UID.equals(reply.getUser().getId() + "")) {
                    	oprateArray.add("删除评论");
					}
                	final ArrayList<String> oprateArrayData = oprateArray;
                    // setItems needs an array, so the list is copied over in the same order; which
                    // in onClick then indexes oprateArrayData directly.
                    String[] arrayFruit = new String[oprateArrayData.size()];
                    for (int i = 0; i < arrayFruit.length; i++) {
                    	arrayFruit[i] = oprateArrayData.get(i);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(ShequDetailMicroblogAct.this).setItems(arrayFruit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	// Each choice is found by its label, not its position, because the
                        	// optional link entry shifts every position by one. The link label
                        	// matches no other branch, so it falls to the final else.
                        	String string = oprateArrayData.get(which);
                        	if ("复制评论".equals(string)) {
                        		ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                        		String content = reply.getContent();
                        		try {
									// Drops a "回复…：" prefix up to the first full-width colon, so
									// "回复小明：好的" copies "好的". With no colon, indexOf gives -1 and
									// the whole text is kept.
									if (content.startsWith("回复")) {
										content = content.substring(content.indexOf("：") + 1);
									}
								} catch (Exception e) {
									exception(e);
								}
								cmb.setText(content);
                        		toast("复制到粘贴板中");
							} else if ("回复评论".equals(string)) {
								if (AccountManager.getInstance().hasUser(getContext())) {
		                            Intent intent = new Intent(getApplicationContext(), CommentAct.class);
		                            intent.putExtra("id", areaContent.getId());
		                            // Sends the tapped row's adapter id as reply_id. The post id
		                            // comes from areaContent, so this branch needs the detail
		                            // response to have arrived.
		                            intent.putExtra("reply_id", id);
		                            intent.putExtra("nickname", reply.getUser().getNickname());
		                            openActForNewAndResult(intent, REQUEST_CODE_COMMENT);
		                        } else {
		                            Intent intent = new Intent(getApplicationContext(), LoginAct.class);
		                            openActForNew(intent);
		                        }
							} else if ("查看个人资料".equals(string)) {
								Intent intent = new Intent(ShequDetailMicroblogAct.this, ShequDetailUserInfoAct.class);
								intent.putExtra("uid", reply.getUser().getId());
								openActForNew(intent);
							} else if ("删除评论".equals(string)) {
								 if (AccountManager.getInstance().hasUser(getContext())) {
									 // Stored before the request so delReply can remove this reply
									 // once the server confirms; the request itself sends the
									 // row's adapter id.
									 delItem = reply;
									 new MicroblogAPI(getContext()).delReply(id, ShequDetailMicroblogAct.this);
		                        } else {
		                            Intent intent = new Intent(getApplicationContext(), LoginAct.class);
		                            openActForNew(intent);
		                        }
							}else {
								dealUrl(urlNew);
							}
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    @HttpMethod(TaskType.TS_DEL_REPLY)
    protected void delReply(String data, int code) {
    	try {
    		JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("删除成功");
				shequDetailMicroblogAdap.delItem(delItem);
			}else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
    protected void clickMore(View view) {
    	Object tag = view.getTag();
    	if (tag == null) {
    		view.setTag(new Object());
        	new MicroblogAPI(getContext()).getShequDetailMicroblogReplyMore(fromSeq, id, getPageSize(), this);
		}
    }

    @HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG)
    protected void deTailAreaContent(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            JSONObject jsonObject = resultReturnDataObj(jo);
            areaContent = BeanUtils.nowBean(AreaContent.class, jsonObject);
            uid = areaContent.getUser().getId();
            shequDetailMicroblogAdap.addAreaContent(areaContent);
        } catch (Exception e) {
            exception(e);
        }

    }

    @ClickMethod(R.id.i_shequ_detail_microblog_list_item_reply_iv_comment)
    protected void replyClick(View view) {
        int positionForView = shequdetailMicroblogLv.getPositionForView(view);
        MicroblogReply reply = (MicroblogReply) shequDetailMicroblogAdap.getItem(positionForView);
        if (AccountManager.getInstance().hasUser(getContext())) {
            Intent intent = new Intent(getApplicationContext(), CommentAct.class);
            intent.putExtra("id", areaContent.getId());
            intent.putExtra("reply_id", reply.getId());
            intent.putExtra("nickname", reply.getUser().getNickname());
            openActForNewAndResult(intent, REQUEST_CODE_COMMENT);
        } else {
            Intent intent = new Intent(getApplicationContext(), LoginAct.class);
            openActForNew(intent);
        }
    }

    @HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG_REPLY)
    protected void replayHttp(String data, int code) {
    	try {
    		JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			JSONArray jArray = resultReturnDataArray(jo);
			if (jaIsNotBlank(jArray)) {
				ArrayList<MicroblogReply> replies = new ArrayList<MicroblogReply>();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					MicroblogReply reply = BeanUtils.nowBean(MicroblogReply.class, jsonObject);
					replies.add(reply);
					logInfo("reply id:" + reply.getId());
					if (i == jArray.length() - 1) {
						fromSeq = reply.getSeq();
					}
				}
				shequDetailMicroblogAdap.addReplies(replies);
			}
			new MicroblogAPI(getContext()).getShequDetailMicroblog(id, this);
		} catch (Exception e) {
			exception(e);
		}
        dialogCancel(alertDialog);
    }

    @HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG_REPLY_MORE)
    protected void getShequMicroblogReplyistMore(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            hasMore = jo.getBoolean("hasMore");
            JSONArray resultReturnData = resultReturnDataArray(jo);
            if (jaIsNotBlank(resultReturnData)) {
                ArrayList<MicroblogReply> contentLists = new ArrayList<MicroblogReply>();
                for (int i = 0; i < resultReturnData.length(); i++) {
                    JSONObject jsonObject = resultReturnData.getJSONObject(i);
                    MicroblogReply contentList = BeanUtils.nowBean(MicroblogReply.class, jsonObject);
                    logInfo("reply id:" + contentList.getId());
                    contentLists.add(contentList);
                    if (i == resultReturnData.length() - 1) {
                        fromSeq = contentList.getSeq();
                    }
                }
                shequDetailMicroblogAdap.setRepliestMore(contentLists);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && !userFavBtFlag) {
            Intent intent = new Intent();
            intent.putExtra("is_collect", false);
            closeActForOldAndResult(intent, resultOk());
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @ClickMethod(R.id.i_shequ_detail_microblog_list_item_first_ll_userinfo)
    protected void clickInfo(View view) {
        User nowUser = AccountManager.getInstance().getNowUser(getContext());
        if (nowUser != null && nowUser.getId() == areaContent.getUser().getId()) {
            Intent intent = new Intent(this, MyInfoDetailAct.class);
            intent.putExtra("user", AccountManager.getInstance().getNowUser(getContext()));
            openActForNew(intent);
        } else {
            Intent intent = new Intent(this, ShequDetailUserInfoAct.class);
            intent.putExtra("uid", uid);
            openActForNew(intent);
        }
    }

    @ClickMethod(R.id.i_shequ_detail_ib_refresh)
    protected void clickRefresh(View view) {
        new MicroblogAPI(getContext()).getShequDetailMicroblogReply(0, id, getPageSize(), this);
        alertDialog = getAlertDialog();
    }

    @ClickMethod(R.id.i_shequ_detail_ib_comment)
    protected void clickComment(View view) {
        if (AccountManager.getInstance().hasUser(getContext())) {
            Intent intent = new Intent(this, CommentAct.class);
            intent.putExtra("id", areaContent.getId());
            openActForNewAndResult(intent, REQUEST_CODE_COMMENT);
        } else {
            Intent intent = new Intent(this, LoginAct.class);
            openActForNew(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_COMMENT:
            	new MicroblogAPI(getContext()).getShequDetailMicroblogReply(0, id, getPageSize(), this);
                break;
            default:
                break;
            }
        }
    }

    @ClickMethod(R.id.i_shequ_detail_ib_star)
    protected void clickStar(View view) {
        if (AccountManager.getInstance().hasUser(getContext())) {
            if (!userFavBtFlag) {
                new UserAPI(getContext()).addUserFavBlogTask(id, 2, this);
                alertDialog = getAlertDialog();
            } else {
                new UserAPI(getContext()).delUserFavBlogTask(id, 2, this);
                alertDialog = getAlertDialog();
            }
        } else {
            Intent intent = new Intent(this, LoginAct.class);
            openActForNew(intent);
        }

    }

    @ClickMethod(R.id.i_shequ_detail_ib_share)
    protected void clickShareApp(View view) {
        final String[] arrayShare;
        if(StringUtils.isNotBlank(UserParameters.UID) && UserParameters.UID.equals(uid + "")){
       	 arrayShare = new String[] { "微博分享", "分享给微信好友", "分享给微信朋友圈", "邮件分享", "短信分享", "转发帖子"};
        }else{
       	 arrayShare = new String[] { "微博分享", "分享给微信好友", "分享给微信朋友圈", "邮件分享", "短信分享", "转发帖子"};
        }

        Dialog alertDialog = new AlertDialog.Builder(this).setTitle("分享到").setItems(arrayShare, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // Weibo sharing needs a logged-in user and a stored token whose expiry,
                    // compared as epoch milliseconds, has not passed. Otherwise it opens login or
                    // the bind screen.
                    if (AccountManager.getInstance().hasUser(getContext())) {
                        OpenInfo openInfo = UserParameters.WEIBO;
                        if (openInfo != null && openInfo.getExpiresTime() >= System.currentTimeMillis()) {
                            new MicroblogAPI(getContext()).forwardSina(areaContent.getId(), 2, ShequDetailMicroblogAct.this);
                        }
                        else{
                            Intent intent = new Intent(getApplicationContext(), BindWeiboAct.class);
                            openActForNew(intent);
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), LoginAct.class);
                        openActForNew(intent);
                    }
                    
                    break;
                case 1:
                    // The WeChat scene is 0 for a chat with a friend and 1 for the timeline; the
                    // server is also told about the share with the post id.
                    shareWeixin(0);
                    new ShareAPI(getContext()).weixin(areaContent.getId(), 2, "f", ShequDetailMicroblogAct.this);
                    break;
                case 2:
                    shareWeixin(1);
                    new ShareAPI(getContext()).weixin(areaContent.getId(), 2, "fs", ShequDetailMicroblogAct.this);
                    break;
                case 3:
                    // ACTION_SENDTO with a bare mailto: needs a mail app to handle it; if
                    // startActivity throws, the user is told to set one up.
                    try {
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                        Uri uri = Uri.parse("mailto:");
                        mailIntent.setData(uri);
                        mailIntent.putExtra(Intent.EXTRA_TEXT, areaContent.getContent());
                        startActivity(mailIntent);
                    } catch (Exception e) {
                        exception(e);
                        toast("您还没有邮件客户端或者尚未配置邮箱。请配置后再使用");
                    }
                    break;
                case 4:
                    Intent smsintent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    smsintent.putExtra("sms_body", areaContent.getContent() +" #内容来自亲子汇客户端，用亲子汇做快乐妈妈，下载APP# http://www.service.example/download/wapindex.jsp");
                    startActivity(smsintent);
                    break;
                case 5:
                    if (AccountManager.getInstance().hasUser(getContext())) {
                        Intent zhuanIntent = new Intent(getApplicationContext(), WriteZhuanfaAct.class);
                        zhuanIntent.putExtra("shequ_detail", areaContent);
                        openActForNew(zhuanIntent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), LoginAct.class);
                        openActForNew(intent);
                    }
                    break;
                default:
                    break;
                }
            }

            // Sends the post text to WeChat as a text message. A text longer than 130 characters
            // is cut to its first 130 before the download note is added, so a 200-character post
            // sends 130 characters plus the note.
            private void shareWeixin(int where) {
                IWXAPI weixinApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
                String content = areaContent.getContent();
                if (content.length() > 130) {
                    content = content.substring(0, 130);
                }
                content += " #内容来自亲子汇客户端，用亲子汇做快乐妈妈，下载APP# http://www.service.example/download/wapindex.jsp";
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
    
    @HttpMethod(TaskType.TS_FORWARD_SINA)
    protected void tsForwardSina(String data, int code) {
    	try {
    		JSONObject jo = new JSONObject(data);
    		Status status = resultStatus(jo);
    		if (status.getCode() == 0) {
    			toast("分享成功");
			}else {
				toast(status.getDesc());
			}
		} catch (Exception e) {
			exception(e);
		}
	}

    @HttpMethod(TaskType.TS_ADD_USER_APPROVAL_BLOG)
    protected void addUserApprovalBlogTask(String data, int code) {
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
            }
        } catch (Exception e) {
            exception(e);
        }
        dialogCancel(alertDialog);
    }

    @HttpMethod(TaskType.TS_ADD_USER_FAV_BLOG)
    protected void addUserFavBlogTask(String data, int code) {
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
            exception(e);
        }
        dialogCancel(alertDialog);
    }

    @HttpMethod(TaskType.TS_DEL_USER_FAV_BLOG)
    protected void delUserFavBlogTask(String data, int code) {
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
            exception(e);
        }
        dialogCancel(alertDialog);
    }

    @HttpMethod(TaskType.TS_GET_USER_INFO_BY_NICKNAME)
    protected void getUserInfoByNickname(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            JSONObject jsonObject = resultReturnDataObj(jo);
            User user = BeanUtils.nowBean(User.class, jsonObject);
            if (user != null && user.getId() > 0) {
				Intent intent = new Intent(this, ShequDetailUserInfoAct.class);
				intent.putExtra("uid", user.getId());
				intent.putExtra("user", user);
				openActForNew(intent);
			} else {
				toast("此用户不存在");
			}
        } catch (Exception e) {
        	exception(e);
        	toast("此用户不存在");
        }

    }

    @Override
    public void onComplete(String arg0) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                toast("分享成功");
            }
        });
    }

    @Override
    public void onError(final WeiboException e) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(e.getMessage());
                    int errorCode = jsonObject.getInt("error_code");
                    if (errorCode == 20019) {
                        toast("新浪说您刚刚发过一次啦，换个内容吧~");
                    }
                } catch (Exception e) {
                   exception(e);
                }
            }
        });

    }

    @Override
    public void onIOException(IOException arg0) {
        toast("分享失败");
    }

    /**
     * Builds a WeChat transaction id from the type and the current millisecond time, such as
     * "text" followed by the millis.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * WeChat callbacks are not handled here; the share result is not checked.
     */
    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp arg0) {

    }

    @ClickMethod(R.id.i_shequ_detail_ib_more)
    protected void moreClick(View view) {
        if (AccountManager.getInstance().hasUser(getContext())) {
            if (list != null && list.length > 0) {
                dialogMore();
            } else {
                alertDialog = getAlertDialog();
                new ManagerAPI(getContext()).ctrolList(id, areaId, topFlag, this);
            }
        } else {
            String[] arrayMore = { "举报该帖", "赞一下" };
            Dialog moreDialog = new AlertDialog.Builder(this).setItems(arrayMore, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                        report();
                        break;
                    case 1:
                        zan();
                        break;
                    default:
                        break;
                    }
                }
            }).setNegativeButton("取消", null).create();
            moreDialog.show();

        }
    }

    /**
     * returndata is a comma-separated list of control codes. Each code minus 10 is an index into
     * ctrlNames, so code 15 is delete. The first extra slot is always the like entry. The post's
     * author also gets a delete entry when the server did not send code 15. A code
     * outside 10 to 17 or a non-number throws, and the dialog is then not shown.
     */
    @HttpMethod(TaskType.TS_CTRL_LIST)
    protected void tsCtrlList(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            String string = jo.getString("returndata");
            String[] split = string.split(",");
            User nowUser = AccountManager.getInstance().getNowUser(getContext());
            // isMe is true only when the current user wrote the post; that user gets one more slot
            // for a possible delete entry.
            boolean isMe = nowUser.getId() == areaContent.getUser().getId() ? true : false;
            if (isMe) {
                list = new String[split.length + 2];
            } else {
                list = new String[split.length + 1];
            }
            boolean hasDelete = false;
            // server control codes start at 10 and map onto ctrlNames
            for (int i = 0; i < split.length; i++) {
                // Code 15 is delete, matching index 5 of ctrlNames.
                if (Integer.valueOf(split[i]) - 10 == 5) {
                    hasDelete = true;
                }
                list[i] = ctrlNames[Integer.valueOf(split[i]) - 10];
            }
            // After the server codes comes the like entry, which every user gets.
            list[split.length] = ctrlNames[7];
            // For "11,15" with isMe, list starts as four slots: 置顶, 删除帖子, 赞一下, empty. Delete is
            // already present, so copyOf trims it to three. For "11" the fourth slot becomes 删除帖子.
            if (!hasDelete && isMe) {
                list[split.length + 1] = ctrlNames[5];
            } else if (isMe) {
                list = Arrays.copyOf(list, split.length + 1);
            }

            // The dialog opens only after a successful parse; later taps on "more" reuse list
            // without a new request.
            dialogMore();
        } catch (Exception e) {
            exception(e);
        }
        dialogCancel(alertDialog);
    }

    /**
     * Shows the cached labels. A tap is mapped back to its ctrlNames index by text and then to the
     * matching action, so the dialog does not depend on the label order.
     */
    private void dialogMore() {
        Dialog moreDialog =new AlertDialog.Builder(this).setItems(list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String currentName = list[which];
                int currentIndex = 0;
                for (int i = 0; i < ctrlNames.length; i++) {
                    if (ctrlNames[i].equals(currentName)) {
                        currentIndex = i;
                        break;
                    }
                }

                switch (currentIndex) {
                case 0:
                    freezeUser();
                    break;
                case 1:
                    onTop();
                    break;
                case 2:
                    cancelOnTop();
                    break;
                case 3:
                    openReply();
                    break;
                case 4:
                    closeReply();
                    break;
                case 5:
                    deleteThis();
                    break;
                case 6:
                    report();
                    break;
                case 7:
                    zan();
                    break;
                default:
                    break;
                }
            }

        }).setNegativeButton("取消", null).create();
        moreDialog.show();
    }

    /**
     * Opens the report screen with the post id; no login is checked here.
     */
    private void report() {
    	toast("举报");
		Intent intent = new Intent(getApplicationContext(), ReportAct.class);
		intent.putExtra("id", id);
		openActForNew(intent);
	}

	/**
	 * Needs a login. The request uses getHttpCallBack() rather than this activity, and a loading
	 * dialog is opened for it.
	 */
	private void zan() {
		toast("赞一下");
		if (AccountManager.getInstance().hasUser(getContext())) {
			new MicroblogAPI(getContext()).addUserApprovalBlogTask(id, getHttpCallBack());
			alertDialog = getAlertDialog();
		} else {
			Intent intent = new Intent(getApplicationContext(), LoginAct.class);
			openActForNew(intent);
		}
	}

	/**
	 * Freezes the post's author (uid), not the current user.
	 */
	private void freezeUser() {
        new ManagerAPI(getContext()).lockUserTask(uid, this);
    }

    /**
     * Pin and unpin use the same request, with 1 to pin and 0 to unpin.
     */
    private void onTop() {
        new ManagerAPI(getContext()).topBlogTask(id, areaId, 1, this);
    }

    private void cancelOnTop() {
        new ManagerAPI(getContext()).topBlogTask(id, areaId, 0, this);
    }

    /**
     * Opening and closing replies use the same request, with 1 to open and 0 to close.
     */
    private void openReply() {
        new ManagerAPI(getContext()).replyStatusTask(id, 1, this);
    }

    private void closeReply() {
        new ManagerAPI(getContext()).replyStatusTask(id, 0, this);
    }

    /**
     * The answer arrives in delBlogTask, which closes this screen on success.
     */
    private void deleteThis() {
       new MicroblogAPI(getContext()).delblogTask(id, this);
    }
    
    @HttpMethod(TaskType.TS_LOCK_USER)
    protected void lockUserTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if(resultStatus.getCode() == 0){
                toast("冻结该用户成功");
            }
            else{
                toast(resultStatus.getDesc());
            }
                
        } catch (Exception e) {
            exception(e);
        }
    }

    @HttpMethod(TaskType.TS_TOP_BLOG)
    protected void topBlogTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if(resultStatus.getCode() == 0){
               toast("帖子已经置顶");
            }
            else{
                toast(resultStatus.getDesc());
            }
                
        } catch (Exception e) {
            exception(e);
        }
    }

    @HttpMethod(TaskType.TS_UNTOP_BLOG)
    protected void unTopblogTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if(resultStatus.getCode() == 0){
                 toast("帖子取消置顶");
            }
            else{
                toast(resultStatus.getDesc());
            }
                
        } catch (Exception e) {
           exception(e);
        }
    }

    @HttpMethod(TaskType.TS_REPLY_STATUS)
    protected void replyStatusTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if(resultStatus.getCode() == 0){
                toast("打开评论");
            }
            else{
                toast(resultStatus.getDesc());
            }
                
        } catch (Exception e) {
            exception(e);
        }
    }

    @HttpMethod(TaskType.TS_UNREPLY_STATUS)
    protected void unreplyStatusTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if(resultStatus.getCode() == 0){
                toast("关闭评论");
            }
            else{
                toast(resultStatus.getDesc());
            }
                
        } catch (Exception e) {
           exception(e);
        }
    }

    @HttpMethod(TaskType.TS_DELBLOG)
    protected void delBlogTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if(resultStatus.getCode() == 0){
                toast("删除帖子");
                Intent intent = new Intent();
                intent.putExtra("is_delete", true);
                closeActForResultOk(intent);
                animTranslateLeftIn();
            }
            else{
                toast(resultStatus.getDesc());
            }
                
        } catch (Exception e) {
            exception(e);
        }
    }
    
    /**
     * Routes an in-app link to the matching screen. Home pages and my space must match exactly,
     * while the other addresses match by prefix so their query strings can follow. Links ending in
     * ".apk" go to the system viewer. An image link marked with "?act=d" loses that suffix before
     * it is shown. Any other link opens in FocusAct. A link whose required parameter is missing or
     * not a number opens nothing.
     */
    public void dealUrl(String url){
        // A missing or non-numeric id parameter makes Long.valueOf throw NumberFormatException,
        // which is logged here so the tap opens nothing.
        try {
            openUrl(url);
        } catch (NumberFormatException e) {
            exception(e);
        }
    }

    /**
     * Checks run top to bottom and the first match wins, so "?act=d" is checked before ".apk", and
     * FocusAct receives whatever nothing else matched.
     */
    private void openUrl(String url){
    	if (url.equals(BOBAO_HOME_PAGE)) {
    		toMainActPage(ActMainTab.TAB_BOBAO);
		} else if (url.startsWith(BOBAO_INFO_PAGE)) {
			long id = Long.valueOf(getUrlParams(url).get("id"));
			Intent intent = new Intent(getApplicationContext(), BobaoDetailAct.class);
            intent.putExtra("id", id);
            openActForNew(intent);
		} else if (url.startsWith(BOBAO_LABEL_CONTENTLIST)) {
			Intent intent = new Intent(getApplicationContext(), FocusAct.class);
            intent.putExtra("url", url);
            openActForNew(intent);
		} else if (url.equals(SHEQU_HOME_PAGE)) {
			toMainActPage(ActMainTab.TAB_SHEQU);
		} else if (url.startsWith(SHEQU_AREA_CONTENTLIST)) {
			Intent intent = new Intent(getApplicationContext(), ShequDetailAct.class);
			// Opens the community by the link's area_id; the dating list below opens a Shequ built
			// with no id.
			intent.putExtra("shequ", new Shequ(Long.valueOf(getUrlParams(url).get("area_id"))));
			openActForNew(intent);
		} else if (url.startsWith(SHEQU_DATING_CONTENTLIST)) {
			Intent intent = new Intent(getApplicationContext(), ShequDetailAct.class);
			intent.putExtra("shequ", new Shequ());
			openActForNew(intent);
		} else if (url.startsWith(MY_INDEX)) {
			// The user's own blog list opens only when logged in; otherwise login is opened.
			if (AccountManager.getInstance().hasUser(getContext())) {
                Intent intent = new Intent(getApplicationContext(), UserBlogAct.class);
                intent.putExtra("uid", UserParameters.UID);
                openActForNew(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), LoginAct.class);
                openActForNew(intent);
            }
		} else if (url.startsWith(USER_INFO)) {
			// A user link with a uid opens that profile directly. Without one, the whole URL is
			// sent for a nickname lookup, answered by getUserInfoByNickname.
			String uid = getUrlParams(url).get("uid");
			if (StringUtils.isNotBlank(uid)) {
				Intent intent = new Intent(getApplicationContext(), ShequDetailUserInfoAct.class);
	            intent.putExtra("uid", Long.valueOf(uid));
	            openActForNew(intent);
			}else {
				new MicroblogAPI(getContext()).getUserInfoByNickname(url, getHttpCallBack());
			}
		} else if (url.startsWith(USER_BLOGLIST)) {
			Intent intent = new Intent(getApplicationContext(), UserBlogAct.class);
            intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
            openActForNew(intent);
		} else if (url.startsWith(INFO)) {
			// Another post opens a new instance of this same screen with that id.
			Intent intent = new Intent(getApplicationContext(), ShequDetailMicroblogAct.class);
            intent.putExtra("id", Long.valueOf(getUrlParams(url).get("id")));
            openActForNew(intent);
		} else if (url.startsWith(LABEL_CONTENTLIST)) {
			Intent intent = new Intent(getApplicationContext(), LabelContentAct.class);
            intent.putExtra("lable", getUrlParams(url).get("label") + "");
            openActForNew(intent);
		} else if (url.equals(MY_SPACE)) {
			toMainActPage(ActMainTab.TAB_MINE);
		} else if (url.startsWith(USER_FOLLOWERSLIST)) {
			Intent intent = new Intent(getApplicationContext(), ShequDetailUserFollowAct.class);
            intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
            openActForNew(intent);
		} else if (url.startsWith(USER_FANSLIST)) {
			Intent intent = new Intent(getApplicationContext(), ShequDetailUserFansAct.class);
            intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
            openActForNew(intent);
		} else if (url.startsWith(USER_FAV_BLOGLIST)) {
			Intent intent = new Intent(getApplicationContext(), ShequDetailUserFavoriteAct.class);
            intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
            openActForNew(intent);
		} else if (url.contains("?act=d")) {
			String s = url.substring(0, url.indexOf("?act=d"));
			Intent intent = new Intent(getApplicationContext(), ImageViewAct.class);
            intent.putExtra("url", s);
            openActForNew(intent);
		} else if (url.endsWith(".apk")) {
			// .apk links are handed to the system with ACTION_VIEW, outside the app.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
            startActivity(intent);
		}
		
		else {
			Intent intent = new Intent(getApplicationContext(), FocusAct.class);
            intent.putExtra("url", url);
            openActForNew(intent);
		}
    }
    
    /**
     * Splits the query after the first "?" into key/value pairs. For example, "x?id=5&uid=9" gives
     * {id=5, uid=9}. With no "?", the whole URL is parsed as the query. A pair without a value is
     * left out of the map. A repeated key keeps its last value.
     */
    private HashMap<String, String> getUrlParams(String url){
    	int indexOf = url.indexOf("?") + 1;
    	String paramsString = url.substring(indexOf);
    	String[] split = paramsString.split("&");
    	HashMap<String, String> params = new HashMap<String, String>();
    	for (String strings : split) {
    		// Each pair is split on "=", and only the first two pieces are used, so "a=b=c" stores
    		// b under a.
    		String[] split2 = strings.split("=");
    		if (split2.length > 1) {
    			params.put(split2[0], split2[1]);
    		}
		}
    	return params;
    }
}
