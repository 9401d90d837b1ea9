/*
 * Shows the private-message conversation with the one user passed in the "user" extra, as a list
 * whose first row is that user's profile header and whose last row is a load-more footer. The
 * first page is requested from onStartAct and again on pull-to-refresh. Responses come back
 * through the annotated task handlers, which replace or append the adapter's list and move the
 * fromSeq cursor used for the next page. Tapping a message opens a dialog to delete it, copy it,
 * delete the whole conversation, view the sender or follow a link found in its text. dealUrl
 * routes such links to in-app screens by matching them against the portal URL constants.
 */
package com.sellatro.baby.act.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.Message;
import cn.com.melnovia.model.MessageContent;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.ui.shequ.LabelContentAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.ActMainTab;
import com.sellatro.baby.act.bobao.ActBobaoDetail;
import com.sellatro.baby.act.mine.ActCollections;
import com.sellatro.baby.act.mine.ActFans;
import com.sellatro.baby.act.mine.ActFollows;
import com.sellatro.baby.act.mine.ActUserInfo;
import com.sellatro.baby.act.mine.ActUserStatus;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActPic;
import com.sellatro.baby.act.shequ.ActStatus;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;
import cn.com.melnovia.compenent.HeadListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 与某个用户的私信对话页
 */
public class ActMessage extends BaseActivity {

	/**
	 * The other side of the conversation, read from the intent. Its id drives every fetch and the
	 * delete-all request, and it fills the header row and the other side's avatar.
	 */
	private User user;
	/**
	 * Starts true so the first onStartAct loads the conversation. It is set true again when the
	 * write screen opens, so coming back reloads the list; any other restart does not refetch.
	 */
	private boolean clickSend = true;
	/**
	 * Result of the latest first-page load; stays null until one is parsed, and the header row
	 * shows its total.
	 */
	private Message message;
	
	//读取数据
	private boolean hasMore;
	/**
	 * Seq of the last element in the most recently received page, used as the cursor for the next
	 * page. For example, a page ending with a message of seq 28 makes the next request ask from
	 * 28.
	 */
	private long fromSeq;
	private MsgAdap msgAdap;
	/**
	 * Set when the footer row starts a load-more request and cleared when that response arrives,
	 * so repeated footer renders do not send duplicate requests.
	 */
	private boolean loadingMore;
	
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	
	private HeadListView listView;
	/**
	 * Taken from getAlertDialog when the first page is requested and passed to dialogCancel once
	 * that response has been handled.
	 */
	private AlertDialog dialog;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		// The layout must be set before onInitView looks up the list view, and user must be read
		// before any request, since each one uses its id.
		setContentView(R.layout.a_act_message);
		
		user = (User) getIntent().getSerializableExtra("user");
		onInitView();
	}
	
	public void clickBack(View view){
		closeAct();
	}
	
	
	@Override
	public void onStartAct() {
		super.onStartAct();
		// Offset 0 asks for the first page; the response is handled by getMessage.
		if(clickSend){
			clickSend = false;
			new UserAPI(getContext()).getMessage(user.getId(),0,getPageSize(), this);
			dialog = getAlertDialog();
			}
	}
	
	/**
	 * Passes the text through StringUtils.getFaceCs with the application context before setting
	 * it.
	 */
	protected void setFaceText(TextView tv,String string){
		tv.setText(StringUtils.getFaceCs(string, getApplicationContext()));
	}
	
	private void onInitView(){
		
		listView = (HeadListView) findViewById(R.id.i_message_lv);
		msgAdap = new MsgAdap();
		listView.setAdapter(msgAdap);
		// Pull-to-refresh re-requests page one; getMessage then replaces the whole list and resets
		// fromSeq.
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new UserAPI(getContext()).getMessage(user.getId(), 0, getPageSize(), ActMessage.this);
			}
		});
		listView.onRefreshComplete();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, final long id) {
				try {
					// getItem returns null for the header and footer rows, so toString throws
					// there and the outer catch only logs it; no dialog opens for those rows.
					final MessageContent messageContent = (MessageContent) listView.getItemAtPosition(position);
					logInfo(messageContent.toString());
					String regx = "[h][t][t][p][s]?[:][/]{2}[a-zA-Z_.0-9/\\-?=&]+"; // 正则表达式
					Pattern p = Pattern.compile(regx);
					String decode = messageContent.getContent();
					try {
						// The single-argument decode throws IllegalArgumentException on a
						// malformed percent escape; the raw text is then kept. The decoded text is
						// only logged, and the matcher below runs on the raw content.
						decode = URLDecoder.decode(messageContent.getContent());
					} catch (IllegalArgumentException e) {
						logThrowable(e);
					}
					logInfo("decode:" + decode);
					Matcher m = p.matcher(messageContent.getContent());
					String url = null;
					if (m.find()) {
						m.group();
						int start = m.start();
						int end = m.end();
						url = messageContent.getContent().substring(start, end);
						// Rewrites the path segment so portal links line up with the wbclient
						// constants that dealUrl compares against.
						url = url.replace("wbcportal", "wbclient");
					}
					final String urlNew = url;
					final ArrayList<String> oprateArray = new ArrayList<String>();
					// The link entry is added, and placed first, only when a URL was found, so the
					// dialog has four or five entries.
					if(StringUtils.isNotBlank(url)){
						oprateArray.add("打开连接“"+url+"”");
					}
					oprateArray.add("删除该条私信");
					oprateArray.add("复制该条私信");
					oprateArray.add("全部删除");
					oprateArray.add("查看个人资料");
					// setItems takes an array, so the list's labels are copied in order; the index
					// the dialog reports therefore matches oprateArray.
					String[] arr = new String[oprateArray.size()];
					for(int i = 0 ;i < arr.length ; i++){
						arr[i] = oprateArray.get(i);
					}
					AlertDialog alertDialog = new AlertDialog.Builder(ActMessage.this).setTitle("选择您要的操作") .setItems(arr,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Choices are dispatched by label text. The link entry is the only
								// label none of these branches match, so it falls through to the
								// final else.
								String string = oprateArray.get(which);
								if ("删除该条私信".equals(string)) {
									// Remembered so the delete response removes this same object
									// from the adapter. The request itself sends the row id, which
									// getItemId gives as the message id.
									delMessageItem = messageContent;
									new UserAPI(getContext()).delMessageIdTask(id, ActMessage.this);
								} else if ("复制该条私信".equals(string)) {
									String messageContentStr = messageContent.getContent();
									ClipboardManager cmb = 
											(ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
									cmb.setText(messageContentStr);
									toast("复制到粘贴板");
								} else if ("全部删除".equals(string)) {
									// Deletes the whole conversation with this user; on success
									// delUidMessageTask closes the screen.
									new UserAPI(getContext()).delMessageUidTask(user.getId(), ActMessage.this);
								}else if ("查看个人资料".equals(string)) {
									Intent intent = new Intent(ActMessage.this, ActUserInfo.class);
									// Opens the sender of the tapped message, which for the user's
									// own messages is the current account.
									intent.putExtra("uid", messageContent.getSendUid());
									openActForNew(intent);
								} else {
									try {
										// urlNew is non-blank here, because this branch only
										// exists when a link was found. dealUrl throws
										// NumberFormatException when a numeric query parameter is
										// missing or not a number.
										dealUrl(urlNew);
									} catch (NumberFormatException e) {
										logThrowable(e);
									}
								}
							}
						}).setNegativeButton("取消", null).create();
						alertDialog.show();
			    } catch (Exception e) {
						logThrowable(e);
				}
			}
				
			
		});
	}
	
	@ClickMethod(R.id.moreView)
	protected void moreClick(View view){
		// Requests the page after fromSeq only while the server reports more; getMessageMore
		// appends the result.
		if(hasMore){
			new UserAPI(getContext()).getMessageMore(user.getId(), fromSeq, getPageSize(), this);
		}
	}
	
	@ClickMethod(R.id.i_message_content_btn_write_message)
	protected void writeIbClick(View view){
		// Makes onStartAct reload the conversation when the write screen returns here.
		clickSend = true;
		Intent intent = new Intent(this, ActWriteMessage.class);
		intent.putExtra("user", user);
		openActForNew(intent);
	}
	
	private MessageContent delMessageItem;
	@HttpMethod(TaskType.TS_DEL_MESSAGE_ID)
	protected void delMessageTask(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("删除评论成功");
				msgAdap.delItem(delMessageItem);
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	@HttpMethod(TaskType.TS_DEL_MESSAGE_UID)
	protected void delUidMessageTask(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				closeActForOld();
				toast("删除全部评论成功");
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	@HttpMethod(TaskType.TS_GET_MESSAGE)
	protected void getMessage(String data,int responseCode){
		try {
			JSONObject jo = new JSONObject(data);
			hasMore = resultHasMore(jo);
			message = BeanUtils.nowBean(Message.class, resultReturnDataObj(jo));
			ArrayList<MessageContent> messages = message.getMessages();
			if(messages.size()>0){
				final MessageContent messageContent = messages.get(messages.size()-1);
				fromSeq = messageContent.getSeq();
				msgAdap.setMessages(messages);
			}
			listView.onRefreshComplete();
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(dialog);
	}
	
	@HttpMethod(TaskType.TS_GET_MESSAGE_MORE)
	protected void getMessageMore(String data,int responseCode){
		// Cleared before parsing, so a failed response still lets the footer request again on its
		// next render.
		loadingMore = false;
		try {
			JSONObject jo = new JSONObject(data);
			hasMore = resultHasMore(jo);
			Message nowBean = BeanUtils.nowBean(Message.class, resultReturnDataObj(jo));
			ArrayList<MessageContent> messages = nowBean.getMessages();
			if(messages.size()>0){
				final MessageContent messageContent = messages.get(messages.size()-1);
				fromSeq = messageContent.getSeq();
				msgAdap.addMessages(messages);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	/**
	 * Positions map as follows: 0 is the header, getCount()-1 is the footer, and each position
	 * between maps to messages[position-1]. With 3 messages the count is 5, positions 1 to 3 are
	 * indexes 0 to 2, and position 4 is the footer; with no list yet the count is 2.
	 */
	class MsgAdap extends BaseAdap{

		private ArrayList<MessageContent> messages;
		
		public void delItem(MessageContent delMessageItem) {
			// Removes the first element equal to the given one, as List.remove(Object) does.
			messages.remove(delMessageItem);
			notifyDataSetChanged();
		}

		public void addMessages(ArrayList<MessageContent> messages){
			// Appends to the list set by setMessages, so that must have run first.
			this.messages.addAll(messages);
			notifyDataSetChanged();
		}
		
		public void setMessages(ArrayList<MessageContent> messages){
			// Keeps the list passed in as its own rather than copying it, so later appends and
			// removals change that list.
			this.messages = messages;
			notifyDataSetChanged();
		}
		
		@Override
		public Context getContext() {
			return ActMessage.this.getApplicationContext();
		}

		@Override
		public Activity getAdapActivity() {
			return ActMessage.this.getActivity();
		}
		
		@Override
		public int getCount() {
			return messages==null?2:messages.size()+2;
		}

		@Override
		public Object getItem(int position) {
			return (position==0||position==getCount()-1)?null:messages.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			// the message's id, which the delete by id sends
			return (position==0||position==getCount()-1)?0:messages.get(position - 1).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and every call inflates a fresh row, so the header, footer
			// and two message layouts are never reused for one another.
			View view = null;
			if(position == 0){
				view = inflate(R.layout.a_act_message_item_top);
				// Until the first page has been parsed the header keeps the inflated layout as is.
				// Apart from the total, every field comes from the user passed in the intent.
				if(message!=null){
					TextView countTv = findTextViewById(R.id.countTv, view);
					setText(countTv, new StringBuilder().append(message.getTotal()).append("条私信").toString());
					viewShow(countTv);
					
					TextView nicknameTv = findTextViewById(R.id.nameTv, view);
					setFaceText(nicknameTv, user.getNickname());
					
					TextView infoTv = findTextViewById(R.id.infoTv, view);
					String info = user.getInfo();
					if(StringUtils.isEmpty(info)){
						info = "暂时没有简介哟";
					}
					setFaceText(infoTv,info);
					
					TextView babayNameBoyTv = findTextViewById(R.id.babayNameBoyTv, view);
					TextView babayNameGirlTv = findTextViewById(R.id.babayNameGirlTv, view);
					ArrayList<Baby> babaies = user.getBabaies();
					// Only the first baby is shown. Gender 0 uses the girl label and any other
					// value the boy label; with no babies both labels are hidden.
					if(babaies!=null&&babaies.size()>0){
						Baby baby = babaies.get(0);
						if(baby.getGender() == 0){
							logInfo("nv");
							viewShow(babayNameGirlTv);
							viewGone(babayNameBoyTv);
							setText(babayNameGirlTv, baby.getName());
						}else{
							logInfo("nan");
							viewGone(babayNameGirlTv);
							viewShow(babayNameBoyTv);
							setText(babayNameBoyTv, baby.getName());
						}
					}else{
						viewGone(babayNameGirlTv);
						viewGone(babayNameBoyTv);
					}
					
					ImageView imageIv = findImageViewById(R.id.avatarIv, view);
					setImageViewSrc(imageIv, user.getFaceUrl(), R.drawable.i_default_avatar);
					
					ImageView gradeIv = findImageViewById(R.id.gradeIv, view);
					setImageView(gradeIv,user.getGradeUrl(),true,false,28);
				}
			}else if(position == getCount()-1){
				LinearLayout moreView = (LinearLayout) inflate(R.layout.a_more_view);
				moreView.setBackgroundColor(ActMessage.this.getResources().getColor(R.color.base_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, moreView);
				ProgressBar pb = findProgressBarById(R.id.pb, moreView);
				// Rendering the footer while more pages exist starts the next load, so scrolling
				// to the end pages automatically; loadingMore keeps this to one request at a time.
				if(hasMore){
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if(!loadingMore){
						loadingMore = true;
						new UserAPI(getContext()).getMessageMore(user.getId(), fromSeq, ActMessage.this.getPageSize(),ActMessage.this.getHttpCallBack());
					}
				}else{
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				view = moreView;
			}else{
				MessageContent messageContent = messages.get(position - 1);
				String faceUrl = null;
				// Uids are compared as strings. The user's own messages use the "my" layout and
				// the current account's avatar, while the others use the other layout and the
				// conversation user's avatar.
				if (UserParameters.getUid(getContext()).equals(
						String.valueOf(messageContent.getSendUid()))) {
					view = inflate(R.layout.a_act_message_content_my_list);
					// This local shadows the field, which is why the else branch uses
					// ActMessage.this.user.
					User user = AccountManager.getInstance().getNowUser(getContext());
					faceUrl = user.getFaceUrl();
				} else {
					view = inflate(R.layout.a_act_message_content_other_list);
					faceUrl = ActMessage.this.user.getFaceUrl();
				}
				// Both message layouts must define these same view ids, since the lookups do not
				// depend on which one was inflated.
				ImageView avatarIv = findImageViewById(R.id.i_message_content_list_my_item_iv_image, view);
				setImageViewSrc(avatarIv, faceUrl, R.drawable.i_default_avatar);
				
				TextView contentTv = findTextViewById(R.id.i_message_content_list_my_item_tv_content, view);
				setFaceText(contentTv, messageContent.getContent());
				
				TextView timeTv  = findTextViewById(R.id.i_message_content_list_my_item_tv_time, view);
				setText(timeTv, messageContent.getCreateTime());
			}
			return view;
		}
		
	}
	
	/**
	 * Parses the text after the first '?'; with no '?', indexOf gives -1 and the whole URL is
	 * parsed. Values are not URL-decoded and a later duplicate key overwrites an earlier one.
	 */
	private HashMap<String, String> getUrlParams(String url){
		//取？号之后字符
		int indexOf = url.indexOf("?") + 1;
		String urlTemp = url.substring(indexOf);
		String[] urlSplit = urlTemp.split("&");
		HashMap<String, String>  urlParam  = new HashMap<String, String>();
		for(String param : urlSplit){
			// A pair without a value, such as "x" or "id=", splits to one element, so reading
			// split[1] throws; that is logged and the pair skipped. "id=42&x" therefore yields
			// {id=42}.
			String[] split = param.split("=");
			try {
				urlParam.put(split[0], split[1]);
			} catch (Exception e) {
				logThrowable(e);
			}
		}
		return urlParam;
	}
	
	/**
	 * dealUrl compares links against each constant below, after the wbcportal rewrite. The index,
	 * home and my_space pages must match exactly, and the others are matched as prefixes followed
	 * by their query string.
	 */
	private final String BOBAO_HOME_PAGE = "http://access.portal.example/wbclient/broad/index.do";//控制跳转到博播首页
	
	private final String BOBAO_INFO_PAGE = "http://access.portal.example/wbclient/broad/info.do";//控制跳转到“博播文章页”,带有参数id
	
	private final String BOBAO_LABEL_CONTENTLIST = "http://access.portal.example/wbclient/broad/label_contentlist.do"; //控制跳转到博播标签页
	
	private final String SHEQU_HOME_PAGE = "http://access.portal.example/wbclient/microblog/index.do";//控制跳转到社区首页
	
	private final String SHEQU_AREA_CONTENTLIST = "http://access.portal.example/wbclient/microblog/area_contentlist.do";//控制跳转到 社区全部贴页面，带有参数（area_id）
	
	private final String SHEQU_DATING_CONTENTLIST = "http://access.portal.example/wbclient/microblog/dating_contentlist.do";//控制跳转到社区约会页面
	
	private final String USER_INFO = "http://access.portal.example/wbclient/user/userinfo.do";//控制跳转到个人信息页,带有参数uid
	
	private final String USER_BLOGLIST = "http://access.portal.example/wbclient/user/user_bloglist.do";//控制跳转到 个人博客页,带有参数uid
	
	private final String INFO = "http://access.portal.example/wbclient/microblog/info.do";//控制跳转到 微博详情页,带有参数id
	
	private final String LABEL_CONTENTLIST = "http://access.portal.example/wbclient/microblog/label_contentlist.do";//控制跳转到微博标签页，带有参数label（标签名称）
	
	private final String MY_SPACE = "http://access.portal.example/wbclient/user/my_space.do";//控制跳转到个人空间页
	
	private final String USER_FOLLOWERSLIST = "http://access.portal.example/wbclient/user/followerslist.do";//控制跳转到个人关注页，带有参数uid
	
	private final String USER_FANSLIST = "http://access.portal.example/wbclient/user/fanslist.do";//控制跳转到个人粉丝页，带有参数uid
	
	private final String USER_FAV_BLOGLIST = "http://access.portal.example/wbclient/user/fav_bloglist.do";//控制跳转到个人收藏页，带有参数uid
	
	private final String MY_INDEX= "http://access.portal.example/wbclient/microblog/my_index.do"; //跳转到我的社区页面
	
	private final String URL_EX_REPLY= "http://access.portal.example/wbclient/microblog/open_reply.do";

	/**
	 * 处理url 跳转
	 * @param url
	 */
	public  void dealUrl(String url)  {
		// A null url throws here, and a missing or non-numeric parameter makes Long.valueOf throw
		// NumberFormatException to the caller. Because the home pages need an exact match, one
		// carrying a query string falls through to the generic branches.
		if (url.equals(BOBAO_HOME_PAGE)) {//跳转到博播首页
			toMainActPage(ActMainTab.TAB_BOBAO);
		} else if (url.startsWith(BOBAO_INFO_PAGE)) {
			//得到id
			long id = Long.valueOf(getUrlParams(url).get("id"));
			Intent intent = new Intent(getApplicationContext(), 
					ActBobaoDetail.class);
			intent.putExtra("id", id);
			openActForNew(intent);
		}  else if (url.startsWith(BOBAO_LABEL_CONTENTLIST)) {//标签
			Intent intent = new Intent(getApplicationContext(), FocusAct.class);
			intent.putExtra("url",url);
			openActForNew(intent);
		} else if (url.equals(SHEQU_HOME_PAGE)) {//跳转到社区首页
			toMainActPage(ActMainTab.TAB_SHEQU);
		} else if (url.startsWith(SHEQU_AREA_CONTENTLIST)) {
			Intent intent = new Intent(getApplicationContext(), ActStatus.class);
			// The area_id parameter becomes the Shequ passed to the post list screen.
			Shequ shequ = new Shequ(Long.valueOf(getUrlParams(url).get("area_id")));
			intent.putExtra("shequ", shequ);
			openActForNew(intent);
		} else if (url.startsWith(SHEQU_DATING_CONTENTLIST)) {//跳转到社区约会
			Intent intent = new Intent(getApplicationContext(), ActStatus.class);
			// The dating list opens the same screen with a Shequ built without an id.
			intent.putExtra("shequ", new Shequ());
			openActForNew(intent);
		} else if (url.startsWith(MY_INDEX)) {
			// Signed-in users go to their own post list, which receives the uid as the String from
			// UserParameters; everyone else goes to login.
			if (hasUser()) {
				Intent intent = new Intent(getApplicationContext(), ActUserStatus.class);
				intent.putExtra("uid", UserParameters.getUid(getContext()));
				openActForNew(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(), ActLogin.class);
				openActForNew(intent);
			}
		} else if (url.startsWith(USER_INFO)) {
			// A blank or absent uid instead queries the user by nickname, sending the whole URL.
			String uid = getUrlParams(url).get("uid");
			if(StringUtils.isNotBlank(uid)){
				Intent intent = new Intent(getApplicationContext(), ActUserInfo.class);
				intent.putExtra("uid", Long.valueOf(uid));
				openActForNew(intent);
			}else{
				// 没有uid时按昵称查询用户
				new MicroblogAPI(getContext()).getUserInfoByNickname(url,getHttpCallBack());
			}
		} else if (url.startsWith(USER_BLOGLIST)) {
			Intent intent = new Intent(getApplicationContext(), ActUserStatus.class);
			intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		} else if (url.startsWith(INFO)) {
			Intent intent = new Intent(getApplicationContext(), ActStatusDetail.class);
			intent.putExtra("id", Long.valueOf(getUrlParams(url).get("id")));
			openActForNew(intent);
		} else if (url.startsWith(LABEL_CONTENTLIST)) {
			Intent intent = new Intent(getApplicationContext(), LabelContentAct.class);
			// A missing label becomes the string "null" through String.valueOf; the extra key is
			// spelled "lable".
			intent.putExtra("lable", String.valueOf(getUrlParams(url).get("label")));
			openActForNew(intent);
		} else if (url.equals(MY_SPACE)) {
			toMainActPage(ActMainTab.TAB_MINE);
		} else if (url.startsWith(USER_FOLLOWERSLIST)) {//关注
			Intent intent = new Intent(getApplicationContext(), ActFollows.class);
			intent.putExtra("uid",  Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		} else if (url.startsWith(USER_FANSLIST)) {//粉丝
			Intent intent = new Intent(getApplicationContext(), ActFans.class);
			intent.putExtra("uid",  Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		} else if (url.startsWith(USER_FAV_BLOGLIST)) {//收藏 
			Intent intent = new Intent(getApplicationContext(), ActCollections.class);
			intent.putExtra("uid",  Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		} else if (url.contains("?act=d")) {
			String substring = url.substring(0,url.indexOf("?act=d"));
			//查看图片
			Intent intent = new Intent(getContext(), ActPic.class);
			intent.putExtra("url", substring);
			openActForNew(intent);
		} else if (url.endsWith(".apk")){
			// Package links are handed to the system with a VIEW intent instead of an in-app
			// screen.
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
		}else {
			// Any other link opens the same screen that broad label links use, with the URL
			// unchanged.
			Intent intent = new Intent(getApplicationContext(), FocusAct.class);
			intent.putExtra("url", url);
			openActForNew(intent);
		}
	}
}
