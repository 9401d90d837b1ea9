/*
 * Shows the private-message conversation with the user passed in the launch intent, and lets the
 * reader page through it, delete or copy messages and follow links inside them. The first page is
 * requested through UserAPI when the activity starts and on pull-to-refresh, and more pages come
 * from the "more" button. Server replies come back through the @HttpMethod handlers, which parse
 * the JSON, update hasMore and fromSeq, and hand the messages to the inner MsgAdap. Tapping a
 * message builds an options dialog. Its link option sends the first URL found in the text to
 * dealUrl, which maps known server addresses to in-app screens.
 */
package cn.com.melnovia.ui.xiaoxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.compenent.HeadListView;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Message;
import cn.com.melnovia.model.MessageContent;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.ui.bobao.BobaoDetailAct;
import cn.com.melnovia.ui.login.LoginAct;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.ui.shequ.LabelContentAct;
import cn.com.melnovia.ui.shequ.ShequDetailAct;
import cn.com.melnovia.ui.shequ.ShequDetailMicroblogAct;
import cn.com.melnovia.ui.shequ.ShequDetailUserFansAct;
import cn.com.melnovia.ui.shequ.ShequDetailUserFavoriteAct;
import cn.com.melnovia.ui.shequ.ShequDetailUserFollowAct;
import cn.com.melnovia.ui.shequ.ShequDetailUserInfoAct;
import cn.com.melnovia.ui.shequ.UserBlogAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.ImageViewAct;
import com.sellatro.baby.R;
import com.sellatro.baby.act.ActMainTab;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MessageAct extends BaseAct{
    /**
     * Set in onStartAct when the first page is requested and cancelled by getMessage once that
     * reply has been handled.
     */
    private AlertDialog dialog;
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;
    private HeadListView listView;
    private MsgAdap msgAdap;
    private User user;
    /**
     * The message picked for single deletion, kept until the server answers so delMessageTask
     * knows which row to drop.
     */
    private MessageContent delMessageItem;
    /**
     * Seq of the last message in the most recently loaded page; moreClick sends it as the start
     * point for the next page.
     */
    private long fromSeq;
    /**
     * Taken from each reply; it gates moreClick and picks the label of the trailing "more" row.
     */
    private boolean hasMore;
    /**
     * Starts true so the first onStartAct loads; writeIbClick sets it again so returning from
     * writing a message reloads the list.
     */
    private boolean clickSend=true;
    private String nextUrl;
    /**
     * Server addresses recognised by dealUrl; the home pages and MY_SPACE are matched exactly, the
     * others by prefix so query strings are allowed.
     */
    private final String BOBAO_HOME_PAGE = "http://access.babycircle.example/wbclient/broad/index.do";
    private final String BOBAO_INFO_PAGE = "http://access.babycircle.example/wbclient/broad/info.do";
    private final String BOBAO_LABEL_CONTENTLIST = "http://access.babycircle.example/wbclient/broad/label_contentlist.do";
    private final String SHEQU_HOME_PAGE = "http://access.babycircle.example/wbclient/microblog/index.do";
    private final String SHEQU_AREA_CONTENTLIST = "http://access.babycircle.example/wbclient/microblog/area_contentlist.do";
    private final String SHEQU_DATING_CONTENTLIST = "http://access.babycircle.example/wbclient/microblog/dating_contentlist.do";
    private final String USER_INFO = "http://access.babycircle.example/wbclient/user/userinfo.do";
    private final String USER_BLOGLIST = "http://access.babycircle.example/wbclient/user/user_bloglist.do";
    private final String INFO = "http://access.babycircle.example/wbclient/microblog/info.do";
    private final String LABEL_CONTENTLIST = "http://access.babycircle.example/wbclient/microblog/label_contentlist.do";
    private final String MY_SPACE = "http://access.babycircle.example/wbclient/user/my_space.do";
    private final String USER_FOLLOWERSLIST = "http://access.babycircle.example/wbclient/user/followerslist.do";
    private final String USER_FANSLIST = "http://access.babycircle.example/wbclient/user/fanslist.do";
    private final String USER_FAV_BLOGLIST = "http://access.babycircle.example/wbclient/user/fav_bloglist.do";
    private final String MY_INDEX = "http://access.babycircle.example/wbclient/microblog/my_index.do";
    private final String URL_EX_REPLY = "http://access.babycircle.example/wbclient/microblog/open_reply.do";
    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.i_message);
        // The conversation partner; required, since onInitView and every request read its nickname
        // or id.
        user = (User) getIntent().getSerializableExtra("user");
        onInitView();
    }
    

    @Override
    public void onStartAct() {
        super.onStartAct();
        // Only one load per flag set, so coming back from other screens does not refetch unless
        // writeIbClick asked for it.
        if (clickSend) {
            clickSend=false;
            // Offset 0 asks for the newest page; the reply goes to getMessage.
            new UserAPI(getContext()).getMessage(user.getId(), 0, getPageSize(), this);
            dialog = getAlertDialog();
        }
    }

    protected void setFaceText(TextView tv, String text) {
        tv.setText(StringUtils.getFaceCs(text, getApplicationContext()));
    }

    private void onInitView() {
        // The title shows the partner's nickname with face codes rendered by
        // StringUtils.getFaceCs.
        setFaceText(titleTv, user.getNickname());
        viewGone(R.id.i_title_bar_ib_left);
        viewGone(R.id.i_title_bar_ib_right);

        listView = (HeadListView) findViewById(R.id.i_message_lv);
        msgAdap = new MsgAdap();
        listView.setAdapter(msgAdap);
        listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
            public void onRefresh() {
               // Refresh repeats the first-page request, so getMessage replaces the list instead
               // of appending.
               new UserAPI(getContext()).getMessage(user.getId(), 0, getPageSize(), MessageAct.this);
            }
        });
        listView.onRefreshComplete();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adap, View v, int pos,
                    final long id) {
                // The trailing "more" row reports id -1, so taps on it are ignored here.
                if (id > 0) {
                    final MessageContent messageContent = (MessageContent) listView.getItemAtPosition(pos);
                    Pattern pattern = Pattern.compile("[h][t][t][p][s]?[:][/]{2}[a-zA-Z_.0-9/\\-?=&]+");
                    try {
                        String decode = URLDecoder.decode(messageContent.getContent());
                        logInfo("decode:"+decode);
                    } catch (IllegalArgumentException e) {
                        logInfo("decode:"+e);
                    }
                    Matcher matcher = pattern.matcher(messageContent.getContent());
                    String url=null;
                    // Only the first link in the message is offered.
                    if (matcher.find()) {
                        matcher.group();
                        int start = matcher.start();
                        int end = matcher.end();
                        url = messageContent.getContent().substring(start, end);
                    }
                    final String urlNew = url;
                    
                    // dialog
                    final ArrayList<String> oprateArray = new ArrayList<String>();
                    // The link option, when present, is first; without a link the dialog has four
                    // options.
                    if (StringUtils.isNotBlank(url)) {
                        oprateArray.add("打开连接“"+url+"”");
                    }
                    oprateArray.add("删除该条私信");
                    oprateArray.add("复制该条私信");
                    oprateArray.add("全部删除");
                    oprateArray.add("查看个人资料");

                    String[] arr = new String[oprateArray.size()];
                    for (int i = 0; i < arr.length; i++) {
                        arr[i] = oprateArray.get(i);
                    }

                    Dialog alertDialog = new AlertDialog.Builder(MessageAct.this)
                            .setTitle("选择您要的操作")
                            .setItems(arr, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Options are told apart by their label text; the link label
                                    // embeds the URL, so it matches none of the fixed labels and
                                    // falls through to the last else.
                                    String string = oprateArray.get(which);
                                   
                                if ("删除该条私信".equals(string)) {
                                    delMessageItem=messageContent;
                                    // The adapter's item id, which is the message id, identifies
                                    // the message to delete; the reply goes to delMessageTask.
                                    new UserAPI(getContext()).delMessageIdTask(id, MessageAct.this);
                                }else 
                                if ("复制该条私信".equals(string)) {
                                    String messageContentStr=messageContent.getContent();
                                    // Uses the older android.text ClipboardManager, whose setText
                                    // replaces the clipboard contents.
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
                                    cmb.setText(messageContentStr);
                                    toast("复制到粘贴板");
                                }else{
                                    if ("全部删除".equals(string)) {
                                        // Deletes the whole conversation with this partner;
                                        // delUidMessageTask closes the screen on success.
                                        new UserAPI(getContext()).delMessageUidTask(user.getId(), MessageAct.this);
                                    }else
                                    if ("查看个人资料".equals(string)) {
                                        Intent intent = new Intent(MessageAct.this,ShequDetailUserInfoAct.class);
                                        intent.putExtra("uid",messageContent.getSendUid());
                                        openActForNew(intent);
                                    }else{
                                    	// urlNew is non-blank here, since the link option only
                                    	// exists when a URL was found; dealUrl throws
                                    	// NumberFormatException when a required numeric query
                                    	// value is missing or not a number.
                                    	try {
                                    		dealUrl(urlNew);
                                    	} catch (NumberFormatException e) {
                                    		exception(e);
                                    	}
                                    }
                                }
                            }
                        }).setNegativeButton("取消", null).create();
                    alertDialog.show();
                }
            }
        });
    }

    @ClickMethod(R.id.i_message_more_bt)
    protected void moreClick(View v) {
        // With no more pages the button keeps its "no more" label and the tap does nothing.
        if (hasMore) {
            new UserAPI(getContext()).getMessageMore(user.getId(), fromSeq, getPageSize(), this);
        }
    }

    @ClickMethod(R.id.i_title_bar_ib_write)
    protected void writeIbClick(View v) {
        clickSend=true;
        Intent intent = new Intent(this, WriteMessageAct.class);
        intent.putExtra("user", user);
        openActForNew(intent);
    }

    /**
     * Server status code 0 means success; any other code shows the server's description as a
     * toast.
     */
    @HttpMethod(value = TaskType.TS_DEL_MESSAGE_ID)
    protected void delMessageTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if (resultStatus.getCode() == 0) {
                toast("删除评论成功");
                // Removes the stored row locally instead of reloading the page.
                msgAdap.delItem(delMessageItem);
            } else {
                toast(resultStatus.getDesc());
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @HttpMethod(value = TaskType.TS_DEL_MESSAGE_UID)
    protected void delUidMessageTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if (resultStatus.getCode() == 0) {
                // With the whole conversation gone the screen is closed.
                closeActForOld();
                toast("删除全部评论成功");
            } else {
                toast(resultStatus.getDesc());
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @HttpMethod(value = TaskType.TS_GET_MESSAGE)
    protected void getMessage(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            // resultHasMore is read before parsing the messages, so it is updated even when the
            // page turns out empty.
            hasMore = resultHasMore(jo);
            Message nowBean = BeanUtils.nowBean(Message.class, resultReturnDataObj(jo));
            ArrayList<MessageContent> messages = nowBean.getMessages();
            // An empty page leaves the adapter and fromSeq untouched, so the previous list stays
            // on screen.
            if (messages.size() > 0) {
                MessageContent messageContent = messages.get(messages.size() - 1);
                fromSeq = messageContent.getSeq();
                msgAdap.setMessages(messages);
            }
            listView.onRefreshComplete();
        } catch (Exception e) {
            exception(e);
        }
        // Outside the try, so the progress dialog is cancelled even when parsing fails.
        dialogCancel(dialog);
    }

    @HttpMethod(value = TaskType.TS_GET_MESSAGE_MORE)
    protected void getMessageMore(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            hasMore = resultHasMore(jo);
            Message nowBean = BeanUtils.nowBean(Message.class, resultReturnDataObj(jo));
            ArrayList<MessageContent> messages = nowBean.getMessages();
            // Appends to the list already shown and moves fromSeq to the oldest message received
            // so far.
            if (messages.size() > 0) {
                MessageContent messageContent = messages.get(messages.size() - 1);
                fromSeq = messageContent.getSeq();
                msgAdap.addMessages(messages);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    
    /**
     * Lists the messages followed by one extra "more" row, which always sits at position
     * getCount() - 1.
     */
    class MsgAdap extends BaseAdap {
        private ArrayList<MessageContent> messages;

        public void delItem(MessageContent delItem) {
            messages.remove(delItem);
            notifyDataSetChanged();
        }

        /**
         * Before the first page arrives messages is null and only the "more" row exists; three
         * messages give a count of 4.
         */
        public int getCount() {
            return messages == null ? 1 : messages.size() + 1;
        }

        public void addMessages(ArrayList<MessageContent> messages) {
            // Relies on setMessages having stored a list first.
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }

        public void setMessages(ArrayList<MessageContent> messages) {
            // Keeps the caller's list rather than a copy, so later appends change that list.
            this.messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int pos) {
            // The "more" row has no item, so getItemAtPosition returns null for it.
            return pos != getCount() - 1 ? messages.get(pos) : null;
        }

        @Override
        public long getItemId(int pos) {
            // -1 for the "more" row is what the item click handler checks to skip it.
            return pos != getCount() - 1 ? messages.get(pos).getId() : -1;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            // 最后一个更多的按钮
            if (pos == getCount() - 1) {
                // Each call inflates a new row instead of reusing the passed view.
                v = inflate(R.layout.i_message_more);
                Button moreBt = findButtonById(R.id.i_message_more_bt, v);
                if (hasMore) {
                    moreBt.setText("载入较早的私信");
                } else {
                    moreBt.setText("没有更多私信了");
                }
                setClick(moreBt);
            } else {
                // item
                MessageContent messageContent = messages.get(pos);
                ImageView avatarIv;
                String avatarUrl;
                // A message is shown as the viewer's own when its sender id equals the logged-in
                // UID, compared as strings.
                if(UserParameters.UID.equals(String.valueOf(messageContent.getSendUid()))){
                    v = inflate(R.layout.i_message_content_my_list);
                    User nowUser = AccountManager.getInstance().getNowUser(getContext());
                    avatarUrl = nowUser.getFaceUrl();
                }
                else{
                    v = inflate(R.layout.i_message_content_other_list);
                    avatarUrl = user.getFaceUrl();
                }
                // Both row layouts use the same view ids, so one set of lookups fills either
                // layout.
                avatarIv = findImageViewById(R.id.i_message_content_list_my_item_iv_image, v);
                setImageView(avatarIv,avatarUrl,R.drawable.i_default_avatar);
                TextView contentTv = findTextViewById(R.id.i_message_content_list_my_item_tv_content, v);
                setFaceText(contentTv, messageContent.getContent());
                TextView timeTv = findTextViewById(R.id.i_message_content_list_my_item_tv_time, v);
                setText(timeTv, messageContent.getCreateTime());
            }
            return v;
        }

        /**
         * Used by the adapter helpers, and by getMessage's AccountManager lookup in getView.
         */
        public Context getContext() {
            return getApplicationContext();
        }
    }

 	/**
 	 * Dispatches a link to a screen by comparing it with the server addresses above, testing them
 	 * in order. An unknown URL with "?act=d" opens the image viewer, a .apk is handed to the
 	 * system, and anything else opens FocusAct with the full URL. For example,
 	 * "…/microblog/info.do?id=42" opens ShequDetailMicroblogAct with id 42.
 	 */
 	public void dealUrl(String url) {
 		if (url.equals(BOBAO_HOME_PAGE)) {// 爆料主页
 			toMainActPage(ActMainTab.TAB_BOBAO);
 		} else if (url.startsWith(BOBAO_INFO_PAGE)) {// 爆料详情
 			// Long.valueOf throws NumberFormatException when id is absent or not numeric; the
 			// dialog handler catches it.
 			long id = Long.valueOf(getUrlParams(url).get("id"));
 			Intent intent = new Intent(getApplicationContext(),BobaoDetailAct.class);
 			intent.putExtra("id", id);
 			openActForNew(intent);
 		} else if (url.startsWith(BOBAO_LABEL_CONTENTLIST)) {// 爆料话题
 			Intent intent = new Intent(getApplicationContext(), FocusAct.class);
 			intent.putExtra("url", url);
 			openActForNew(intent);
 		} else if (url.equals(SHEQU_HOME_PAGE)) {// 社区主页
 			toMainActPage(ActMainTab.TAB_SHEQU);
 		} else if (url.startsWith(SHEQU_AREA_CONTENTLIST)) {// 地区话题
 			
 			Intent intent = new Intent(getApplicationContext(),ShequDetailAct.class);
 			HashMap<String, String> urlParams = getUrlParams(url);
 			// The area_id query value becomes the id of the Shequ passed to the detail screen.
 			Shequ shequ = new Shequ(Long.valueOf(urlParams.get("area_id")));
 			intent.putExtra("shequ", shequ);
 			openActForNew(intent);
 		} else if (url.startsWith(SHEQU_DATING_CONTENTLIST)) { // 约会
 			Intent intent = new Intent(getApplicationContext(),ShequDetailAct.class);
 			// Dating links open the same detail screen with a Shequ built without an id.
 			Shequ shequ = new Shequ();
 			intent.putExtra("shequ", shequ);
 			openActForNew(intent);
 		} else if (url.startsWith(MY_INDEX)) { // 我的微博
			// "My weibo" needs a logged-in account; without one the login screen opens instead.
			if (AccountManager.getInstance().hasUser(getContext())) {// 登录
				Intent intent = new Intent(getApplicationContext(), UserBlogAct.class);
				intent.putExtra("uid", UserParameters.UID);
				openActForNew(intent);
			} else {// 未登录
				Intent intent = new Intent(getApplicationContext(), LoginAct.class);
				openActForNew(intent);
			}
		} else if (url.startsWith(USER_INFO)) {// 查看用户信息
			String uid = getUrlParams(url).get("uid");
			if (StringUtils.isNotBlank(uid)) {
				Intent intent = new Intent(getApplicationContext(), ShequDetailUserInfoAct.class);
				intent.putExtra("uid", Long.valueOf(uid));
				openActForNew(intent);
			} else {
				// Without a uid the whole URL goes to a nickname lookup whose reply goes to the
				// base class's HTTP callback.
				new MicroblogAPI(getContext()).getUserInfoByNickname(url, getHttpCallBack());
			}
		} else if (url.startsWith(USER_BLOGLIST)) {// 查看用户微博列表
			Intent intent = new Intent(getApplicationContext(), UserBlogAct.class);
			String uid = getUrlParams(url).get("uid");
			intent.putExtra("uid", Long.valueOf(uid));
			openActForNew(intent);
		} else if (url.startsWith(INFO)) {// 查看微博详情
			Intent intent = new Intent(getApplicationContext(),ShequDetailMicroblogAct.class);
			String id = getUrlParams(url).get("id");
			intent.putExtra("id", Long.valueOf(id));
			openActForNew(intent);
		} else if (url.startsWith(LABEL_CONTENTLIST)) { // 查看标签
			Intent intent = new Intent(getApplicationContext(),LabelContentAct.class);
			String label = getUrlParams(url).get("label");
			// The extra key is spelled "lable" and the value is the text "null" when the link has
			// no label parameter.
			intent.putExtra("lable", String.valueOf(label));
			openActForNew(intent);
		} else if (url.equals(MY_SPACE)) {// 妈妈圈主页
			toMainActPage(ActMainTab.TAB_MINE);
		} else if (url.startsWith(USER_FOLLOWERSLIST)) { // 查看关注
			Intent intent = new Intent(getApplicationContext(),ShequDetailUserFollowAct.class);
			String uid = getUrlParams(url).get("uid");
			intent.putExtra("uid", Long.valueOf(uid));
			openActForNew(intent);
		} else if (url.startsWith(USER_FANSLIST)) { // 查看被关注
			Intent intent = new Intent(getApplicationContext(),ShequDetailUserFansAct.class);
			String uid = getUrlParams(url).get("uid");
			intent.putExtra("uid", Long.valueOf(uid));
			openActForNew(intent);
		} else if (url.startsWith(USER_FAV_BLOGLIST)) { // 查看收藏
			Intent intent = new Intent(getApplicationContext(),ShequDetailUserFavoriteAct.class);
			String uid = getUrlParams(url).get("uid");
			intent.putExtra("uid", Long.valueOf(uid));
			openActForNew(intent);
		} else if (url.contains("?act=d")) { // 查看大图
			// Everything before "?act=d" is the image address; "…/p.jpg?act=d" opens the viewer on
			// "…/p.jpg".
			String imgUrl = url.substring(0, url.indexOf("?act=d"));
			Intent intent = new Intent(getApplicationContext(),ImageViewAct.class);
			intent.putExtra("url", imgUrl);
			openActForNew(intent);
		} else if (url.endsWith(".apk")) {// 下载apk
			// Handed to the system so another app can download the package.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			Intent intent = new Intent(getApplicationContext(), FocusAct.class);
			intent.putExtra("url", url);
			openActForNew(intent);
		}
 
 	}
 	
 	/**
 	 * Splits the query of a URL into a map; for "…/x.do?uid=7&tab=2" it returns {uid=7, tab=2}.
 	 */
 	private HashMap<String, String> getUrlParams(String url) {
 		int index = url.indexOf("?");
 		// Without a '?' indexOf returns -1, so the whole URL is split as if it were the query.
 		String paramStr = url.substring(index+1);
 		String[] split = paramStr.split("&");
 		HashMap<String, String> params = new HashMap<String, String>();
 		for (String pstr : split) {
 			// A pair such as "a=b=c" stores only "b" for "a".
 			String[] kv = pstr.split("=");
 			try {
 				// A part with no '=' has no kv[1]; the ArrayIndexOutOfBoundsException goes to
 				// exception() and that part is skipped.
 				params.put(kv[0], kv[1]);
 			} catch (Exception e) {
 				exception(e);
 			}
 		}
 		return params;
 	}

}
