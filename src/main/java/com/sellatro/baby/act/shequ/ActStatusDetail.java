/*
 * Shows one community post with its replies, and lets the user reply, favourite, share, moderate
 * and follow links found in replies. onCreateAct reads the post id from the intent and requests
 * the first page of replies. replayHttp adds those replies, keeps the last reply's seq in fromSeq,
 * and then requests the post itself, which deTailAreaContent stores in areaContent; areaContent
 * and uid therefore stay unset until both responses have arrived. Later pages load from fromSeq
 * while hasMore is true. Each action sends a request with this activity or its HTTP callback as
 * listener, and the response reaches the method tagged with the same TaskType, which toasts the
 * outcome and closes the dialog held in alertDialog.
 */
package com.sellatro.baby.act.shequ;

import android.app.Activity;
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
import android.widget.ProgressBar;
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
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.houyuan.MyInfoDetailAct;
import cn.com.melnovia.ui.shequ.ChaomaAct;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.ui.shequ.LabelContentAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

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
import com.sellatro.baby.R;
import com.sellatro.baby.act.ActMainTab;
import com.sellatro.baby.act.bobao.ActBobaoDetail;
import com.sellatro.baby.act.mine.ActCollections;
import com.sellatro.baby.act.mine.ActFans;
import com.sellatro.baby.act.mine.ActFollows;
import com.sellatro.baby.act.mine.ActUserInfo;
import com.sellatro.baby.act.mine.ActUserStatus;
import com.sellatro.baby.act.passport.ActBindWeibo;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.adap.AdapStatusDetail;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActStatusDetail extends BaseActivity implements RequestListener,
		IWXAPIEventHandler {

	@InjectView(R.id.i_shequ_detail_microblog_list_item_frist_tv_content)
	private TextView contentTv;

	@InjectView(R.id.i_shequ_detail_microblog_lv)
	private ListView shequdetailMicroblogLv;

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	/**
	 * The post being shown. It is filled only by deTailAreaContent, so handlers that read its id
	 * or user fail until the detail response has arrived.
	 */
	private AreaContent areaContent;

	/**
	 * The dialog from getAlertDialog that is replaced before several requests and later passed to
	 * dialogCancel by the matching response handlers.
	 */
	private AlertDialog alertDialog;

	@InjectView(R.id.i_shequ_detail_ib_star)
	private ImageButton starIb;

	/**
	 * Post id from the intent extra "id", or -1 when the extra is missing. Every reply, favourite,
	 * moderation and delete request uses it.
	 */
	private long id;
	private long areaId;
	private int topFlag;// 顶起来
	/**
	 * Set from areaContent's author in deTailAreaContent. clickInfo, freezeUser and clickShareApp
	 * read it, so until then it holds 0.
	 */
	private long uid;// 用户id

	/**
	 * Seq of the last reply received on any page. It is the cursor for the next-page request and
	 * is overwritten each time a page holds at least one reply.
	 */
	private long fromSeq;

	private static final int REQUEST_CODE_COMMENT = 0;
	

	private AdapStatusDetail shequDetailMicroblogAdap;

	/**
	 * Copied from the "hasMore" key of each reply response; the footer view only starts a
	 * next-page load while it is true.
	 */
	private boolean hasMore;

	/**
	 * Set when the footer view starts a next-page request and cleared when that response arrives,
	 * so building the footer again meanwhile sends no second request.
	 */
	private boolean loadingMore;

	/**
	 * Favourite state of the post. It starts from the intent's "is_collect" extra and changes only
	 * when a favourite add or remove request succeeds.
	 */
	private boolean userFavBtFlag = false;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_status_detail);
		Intent intent = getIntent();
		// A post opened by the link handler in openUrl gets only "id", so areaId then stays -1 and
		// topFlag 0.
		id = intent.getLongExtra("id", -1);
		areaId = intent.getLongExtra("area_id", -1);
		topFlag = intent.getIntExtra("top_flag", 0);
		userFavBtFlag = intent.getBooleanExtra("is_collect", false);

		alertDialog = getAlertDialog();
		onInitView();
		// The first page always starts at seq 0. The post detail is requested from replayHttp once
		// this response arrives, not here.
		new MicroblogAPI(getContext()).getShequDetailMicroblogReply(0, id,
				getPageSize(), this);
	}

	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		setText(titleTv, "帖子详情");
		if (userFavBtFlag) {
			starIb.setBackgroundResource(R.drawable.icon_bottom_collection);
		} else {
			starIb.setBackgroundResource(R.drawable.icon_bottom_uncollection);
		}
		initLv();
	}

	private void initLv() {
		// The adapter's footer is built by the MoreView callback below. Building it is what drives
		// paging, so the footer is created each time the next page is wanted while hasMore holds.
		shequDetailMicroblogAdap = new AdapStatusDetail(this, new MoreView() {

			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout inflate = (LinearLayout) inflate(R.layout.a_more_view);
				inflate.setBackgroundColor(getResources().getColor(
						R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, inflate);
				ProgressBar pb = findProgressBarById(R.id.pb, inflate);
				// While hasMore is true, building the footer view itself starts loading the next
				// page from fromSeq, unless a next-page request is still pending.
				if (hasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!loadingMore) {
						loadingMore = true;
						new MicroblogAPI(getContext()).getShequDetailMicroblogReplyMore(fromSeq, id,
								getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "");
					viewGone(pb);
				}
				return inflate;
			}
		}) {
			// The adapter gets the application context here, and the activity separately through
			// getAdapActivity.
			public Context getContext() {
				return ActStatusDetail.this.getApplicationContext();
			};

			public Activity getAdapActivity() {
				return ActStatusDetail.this.getActivity();
			};
		};
		shequdetailMicroblogLv.setAdapter(shequDetailMicroblogAdap);

		shequdetailMicroblogLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Here id is the clicked row's adapter id, not the post id field. Rows
						// whose id is zero or less get no menu.
						if (id <= 0) {
							return;
						}
						MicroblogReply reply = (MicroblogReply) shequdetailMicroblogLv
								.getItemAtPosition(position);
						Pattern p = Pattern
								.compile("[h][t][t][p][s]?[:][/]{2}[a-zA-Z_.0-9/\\-?=&]+");
						Matcher matcher = p.matcher(reply.getContent());
						String url = null;
						if (matcher.find()) {
							url = matcher.group();
							int start = matcher.start();
							int end = matcher.end();
							url = reply.getContent().substring(start, end);
						}

						final String urlNew = url;
						final List<String> oprateArray = new ArrayList<String>();
						// The open-link entry comes first and appears only when a link was found,
						// so the menu can hold 3 to 5 entries.
						if (StringUtils.isNotBlank(url)) {
							oprateArray.add("打开连接“" + url + "”");
						}
						oprateArray.add("复制评论");
						oprateArray.add("回复评论");
						oprateArray.add("查看个人资料");
						// Delete is offered only when the saved uid string equals the reply
						// author's id written as text, for example "42" against 42 + "".
						if (StringUtils.isNotBlank(UserParameters
								.getUid(getContext()))&& UserParameters
								.getUid(getContext()).equals(reply.getUser().getId() + "")) {
							oprateArray.add("删除评论");
						}
						String[] arrayFruit = new String[oprateArray.size()];
						for (int i = 0; i < arrayFruit.length; i++) {
							arrayFruit[i] = oprateArray.get(i);
						}

						new android.app.AlertDialog.Builder(ActStatusDetail.this)
								.setItems(arrayFruit,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Actions are chosen by comparing the label text
												// rather than the position, because the position of
												// each entry shifts when the link entry is added or
												// left out.
												String string = oprateArray.get(which);
												if ("复制评论".equals(string)) {
													android.text.ClipboardManager cmb = (ClipboardManager) getApplicationContext()
															.getSystemService(Context.CLIPBOARD_SERVICE);
													// 得到剪贴板管理器
													String content = reply
															.getContent();
													try {
														// A reply that starts with the reply prefix is
														// copied without everything up to and including the
														// first full-width colon. "回复A：hi" becomes "hi".
														// With no colon, indexOf gives -1 and the whole text
														// is kept.
														if (content
																.startsWith("回复")) {
															content = content
																	.substring(content
																			.indexOf("：") + 1);
														}
													} catch (Exception e) {
														logThrowable(e);
													}
													cmb.setText(content);
													toast("复制到粘贴板中");
												} else if ("回复评论"
														.equals(string)) {
													if (hasUser()) {
														Intent intent = new Intent(
																getApplicationContext(),
																ActComment.class);
														// The post id comes from areaContent, while
														// "reply_id" gets the clicked row's adapter id, the
														// onItemClick parameter that shadows the field.
														intent.putExtra("id",
																areaContent
																		.getId());
														intent.putExtra(
																"reply_id", id);
														intent.putExtra(
																"nickname",
																reply.getUser()
																		.getNickname());
														openActForNewAndResult(
																intent,
																REQUEST_CODE_COMMENT);
													} else {
														Intent intent = new Intent(
																getApplicationContext(),
																ActLogin.class);
														openActForNew(intent);
													}
												} else if ("查看个人资料"
														.equals(string)) {
													Intent intent = new Intent(
															ActStatusDetail.this,
															ActUserInfo.class);
													intent.putExtra("uid",
															reply.getUser()
																	.getId());
													openActForNew(intent);
												} else if ("删除评论"
														.equals(string)) {
													// 调接口
													if (hasUser()) {
														// The reply is kept so that delReply can remove it
														// from the adapter after the server confirms. The
														// request itself sends the row's adapter id.
														delItem = reply;
														new MicroblogAPI(
																getContext())
																.delReply(
																		id,
																		ActStatusDetail.this);
													} else {
														Intent intent = new Intent(
																getApplicationContext(),
																ActLogin.class);
														openActForNew(intent);
													}
												} else {
													// Only the open-link label reaches this branch,
													// because it is the single label not compared above;
													// urlNew is then the link that was matched.
													dealUrl(urlNew);
												}
											}
										}).setNegativeButton("取消", null).create()
								.show();
					}
				});
	}

	/**
	 * The last reply a delete was sent for. A second delete sent before the first response arrives
	 * replaces it.
	 */
	private MicroblogReply delItem;

	/**
	 * Removes delItem from the list only when the status code is exactly 0. For any other code the
	 * server's description is shown and the list is left as it is.
	 */
	@HttpMethod(TaskType.TS_DEL_REPLY)
	protected void delReply(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("删除成功");
				shequDetailMicroblogAdap.delItem(delItem);
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@ClickMethod({ R.id.more_view_tv })
	protected void clickMore(View view) {
		// The tag marks a footer view that has already sent its request. Nothing here clears it,
		// so each such view loads at most once.
		Object tag = view.getTag();
		// 用标记防止重复加载
		if (tag == null) {
			view.setTag(new Object());
			new MicroblogAPI(getContext()).getShequDetailMicroblogReplyMore(
					fromSeq, id, getPageSize(), this);
		}
	}

	@ClickMethod({ R.id.i_shequ_detail_microblog_list_item_first_ll_ori })
	protected void clickOriBlog(View view) {
		// The tag on the original-post block holds the AreaContent to open. The new screen gets
		// that post's id and top flag, with this screen's areaId.
		AreaContent areaContent = (AreaContent) view.getTag();

		Intent intent = new Intent(this, ActStatusDetail.class);
		intent.putExtra("id", areaContent.getId());
		intent.putExtra("area_id", areaId);
		intent.putExtra("top_flag", areaContent.getTopFlag());
		openActForNew(intent);
	}

	@ClickMethod({ R.id.replayLl })
	protected void replyClick(View view) {
		// Finds the reply from the clicked view's position in the list. Unlike the list menu, this
		// path sends the reply's own getId() as "reply_id".
		int positionForView = shequdetailMicroblogLv.getPositionForView(view);
		MicroblogReply reply = (MicroblogReply) shequDetailMicroblogAdap
				.getItem(positionForView);

		if (hasUser()) {
			Intent intent = new Intent(getApplicationContext(),
					ActComment.class);

			intent.putExtra("id", areaContent.getId());
			intent.putExtra("reply_id", reply.getId());
			intent.putExtra("nickname", reply.getUser().getNickname());
			openActForNewAndResult(intent, REQUEST_CODE_COMMENT);
		} else {
			Intent intent = new Intent(getApplicationContext(), ActLogin.class);
			openActForNew(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a post that is not a favourite returns is_collect=false as an OK result and
		// consumes the key. A favourite post falls through to the default back handling, so no
		// such result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!userFavBtFlag) {
				logInfo("onKeyDown colletion false");
				Intent intent = new Intent();
				intent.putExtra("is_collect", false);
				closeActForOldAndResult(intent, resultOk());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@ClickMethod(2131296494)
	protected void clickInfo(View view) {

		// The author's own profile opens MyInfoDetailAct with the current User object. Anyone
		// else, including a visitor with no saved user, gets ActUserInfo with the author's uid.
		User nowUser = AccountManager.getInstance().getNowUser(getContext());
		if (nowUser != null && nowUser.getId() == areaContent.getUser().getId()) {
			Intent intent = new Intent(this, MyInfoDetailAct.class);
			intent.putExtra("user", AccountManager.getInstance()
					.getNowUser(getContext()));
			openActForNew(intent);
		} else {
			Intent intent = new Intent(this, ActUserInfo.class);
			intent.putExtra("uid", uid);
			openActForNew(intent);
		}
	}

	@ClickMethod({ R.id.i_shequ_detail_microblog_list_item_frist_tv_content })
	protected void clickRefresh(View view) {
		// Reloads from seq 0. The response handler then requests the post detail again and closes
		// the new alertDialog.
		new MicroblogAPI(getContext()).getShequDetailMicroblogReply(0, id,
				getPageSize(), this);
		alertDialog = getAlertDialog();
	}

	@ClickMethod({ R.id.i_shequ_detail_ib_comment })
	protected void clickComment(View view) {
		if (hasUser()) {
			Intent intent = new Intent(this, ActComment.class);
			intent.putExtra("id", areaContent.getId());
			openActForNewAndResult(intent, REQUEST_CODE_COMMENT);
		} else {
			Intent intent = new Intent(this, ActLogin.class);
			openActForNew(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the comment screen reloads the reply list from the first page.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_COMMENT) {
			new MicroblogAPI(getContext()).getShequDetailMicroblogReply(0, id,
					getPageSize(), this);
		}
	}

	@ClickMethod({ R.id.i_shequ_detail_ib_star })
	protected void clickStar(View view) {
		if (hasUser()) {
			// The request chosen depends on userFavBtFlag, which flips only in the success
			// handlers, so two taps before a response send the same request twice.
			if (!userFavBtFlag) {
				new UserAPI(getContext()).addUserFavBlogTask(id, 2, this);
				alertDialog = getAlertDialog();
			} else {
				new UserAPI(getContext()).delUserFavBlogTask(id, 2, this);
				alertDialog = getAlertDialog();
			}
		} else {
			Intent intent = new Intent(this, ActLogin.class);
			openActForNew(intent);
		}
	}

	@ClickMethod({ R.id.i_shequ_detail_ib_share })
	protected void clickShareApp(View view) {
		String[] arrayShare = null;
		// Both branches build the same six labels. Their positions are the cases handled in the
		// switch below.
		if (StringUtils.isNotBlank(UserParameters.getUid(getContext()))
				&& UserParameters.getUid(getContext()).equals(uid + "")) {
			arrayShare = new String[] { "微博分享", "分享给微信好友", "分享给微信朋友圈", "邮件分享",
					"短信分享", "转发帖子" };
		}else{
			arrayShare = new String[] { "微博分享", "分享给微信好友", "分享给微信朋友圈", "邮件分享",
					"短信分享", "转发帖子" };
		}
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("分享到")
				.setItems(arrayShare,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									// 微博分享
									if (hasUser()) {
										// The Weibo forward needs a login and a stored Weibo token
										// whose expiry time, in milliseconds, is not yet past.
										// Otherwise the bind screen opens.
										OpenInfo openInfo = UserParameters.WEIBO;
										if (openInfo != null
												&& openInfo
														.getExpiresTime() >= System
														.currentTimeMillis()) {
											new MicroblogAPI(getContext())
													.forwardSina(
															areaContent.getId(),
															2,
															ActStatusDetail.this);
										} else {
											Intent intent = new Intent(
													getApplicationContext(),
													ActBindWeibo.class);
											openActForNew(intent);
										}
									} else {
										Intent intent = new Intent(
												getApplicationContext(),
												ActLogin.class);
										openActForNew(intent);
									}
									break;
								case 1:
									// 微信分享
									shareWeixin(0);
									// After the message is handed to WeChat, the share is also
									// reported to the server: "f" for a friend and "fs" for the
									// moments feed.
									new ShareAPI(getContext()).weixin(
											areaContent.getId(), 2, "f",
											ActStatusDetail.this);
									break;
								case 2:
									// 微信分享
									shareWeixin(1);
									new ShareAPI(getContext()).weixin(
											areaContent.getId(), 2, "fs",
											ActStatusDetail.this);
									break;
								case 3:
									// 邮件
									try {
										Intent mailIntent = new Intent(
												Intent.ACTION_SENDTO);
										Uri uri = Uri.parse("mailto:");
										mailIntent.setData(uri);
										mailIntent
												.putExtra(
														"android.intent.extra.TEXT",
														areaContent
																.getContent());
										startActivity(mailIntent); // 选择邮箱
									} catch (Exception e) {
										logThrowable(e);
										toast("您还没有邮件客户端或者尚未配置邮箱。请配置后再使用");
									}
									break;
								case 4:
									// 短信
									Intent smsintent = new Intent(
											Intent.ACTION_SENDTO, Uri
													.parse("smsto:"));
									smsintent.putExtra(
											"sms_body",
											areaContent.getContent()
													+ " #内容来自微宝贝客户端，用微宝贝做快乐妈妈，下载APP# http://www.babyapp.example/download/wapindex.jsp");
									startActivity(smsintent);
									break;
								case 5:
									if (hasUser()) {
										Intent zhuanIntent = new Intent(
												getApplicationContext(),
												ActWriteZhuanfa.class);
										zhuanIntent.putExtra("shequ_detail",
												areaContent);
										openActForNew(zhuanIntent);
									} else {
										Intent intent = new Intent(
												getApplicationContext(),
												ActLogin.class);
										openActForNew(intent);
									}
									break;

								}
							}

							private void shareWeixin(int where) {
								final IWXAPI wxapi = WXAPIFactory
										.createWXAPI(
												getApplicationContext(),
												"YOUR_WEIXIN_APP_ID", true);
								String content = areaContent.getContent();
								// The post text is cut to 130 characters before the promotion text
								// and link are appended, so a 200-character post is sent as its
								// first 130 characters plus that suffix.
								if (content.length() > 130) {
									content = content.substring(0, 130);
								}
								content = content
										+ " #内容来自微宝贝客户端，用微宝贝做快乐妈妈，下载APP# http://www.babyapp.example/download/wapindex.jsp";

								WXTextObject textObj = new WXTextObject();
								textObj.text = content;

								// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
								WXMediaMessage msg = new WXMediaMessage();
								msg.mediaObject = textObj;
								msg.description = content;

								// 构造一个 Req
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("text"); // transaction
																			// 字段用于唯一标识一个请求
								req.message = msg;
								req.scene = where; // 0 好友，1 朋友圈

								// 调用 api 接口发送数据到微信
								wxapi.sendReq(req);
							}
						}).setNegativeButton("取消", null).create();
		alertDialog.show();
	}

	@HttpMethod(TaskType.TS_FORWARD_SINA)
	protected void tsForwardSina(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			Status status = resultStatus(jo);
			// A status code of exactly 0 means success. Any other code shows the server's
			// description.
			if (status.getCode() == 0) {
				toast("分享成功");
			} else {
				toast(status.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_ADD_USER_APPROVAL_BLOG)
	protected void addUserApprovalBlogTask(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			// Any negative code is a failure, and one specific code gets a fixed toast instead of
			// the server's description. Zero and positive codes count as success.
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
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}

	@HttpMethod(TaskType.TS_ADD_USER_FAV_BLOG)
	protected void addUserFavBlogTask(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			// Same code rules as the approval handler. On success the star icon, userFavBtFlag and
			// the locally kept collection count all change together.
			if (resultStatus.getCode() < 0) {
				if (resultStatus.getCode() == -6) {
					toast("登录");

				} else {
					toast(resultStatus.getDesc());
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

	@HttpMethod(TaskType.TS_DEL_USER_FAV_BLOG)
	protected void delUserFavBlogTask(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			// Mirrors addUserFavBlogTask: on success the icon, flag and collection count go back
			// to the not-favourite state.
			if (resultStatus.getCode() < 0) {
				if (resultStatus.getCode() == -6) {
					toast("登录");

				} else {
					toast(resultStatus.getDesc());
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

	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG)
	protected void deTailAreaContent(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			// Runs after the first reply page, because replayHttp sends this request. From here on
			// areaContent and uid are usable by the click handlers.
			JSONObject jsonObject = resultReturnDataObj(jo);
			areaContent = BeanUtils.nowBean(AreaContent.class, jsonObject);
			uid = areaContent.getUser().getId();
			shequDetailMicroblogAdap.addAreaContent(areaContent);
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG_REPLY)
	protected void replayHttp(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			// A response without the "hasMore" key throws here, which skips the reply parsing and
			// the detail request. The dialog is still closed below.
			hasMore = jo.getBoolean("hasMore");
			JSONArray jArray = resultReturnDataArray(jo);
			if (jaIsNotBlank(jArray)) {
				ArrayList<MicroblogReply> replies = new ArrayList<MicroblogReply>();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					MicroblogReply reply = BeanUtils.nowBean(MicroblogReply.class,
							jsonObject);
					replies.add(reply);
					logInfo("reply id:" + reply.getId());
					if (i == jArray.length() - 1) {
						// Only the last element's seq is kept, as the starting point for the next
						// page.
						fromSeq = reply.getSeq();
					}
				}
				shequDetailMicroblogAdap.addReplies(replies);
			}
			// Sent even when the page holds no replies, so the post itself is always loaded after
			// a successful reply response.
			new MicroblogAPI(getContext()).getShequDetailMicroblog(id, this);
		} catch (Exception e) {
			logThrowable(e);
		}
		// Placed outside the try so the dialog closes on a parse failure too.
		dialogCancel(alertDialog);
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_MICROBLOG_REPLY_MORE)
	protected void getShequMicroblogReplyistMore(String data,
			int responseCode) {
		// Cleared before parsing, so a failed or malformed response still lets the footer start
		// another load.
		loadingMore = false;
		try {
			JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<MicroblogReply> contentLists = new ArrayList<MicroblogReply>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					JSONObject jsonObject = resultReturnData.getJSONObject(i);
					MicroblogReply contentList = BeanUtils.nowBean(
							MicroblogReply.class, jsonObject);
					logInfo("reply id:" + contentList.getId());
					contentLists.add(contentList);
					if (i == resultReturnData.length() - 1) {
						fromSeq = contentList.getSeq();
					}
				}
				shequDetailMicroblogAdap.setRepliestMore(contentLists);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_GET_USER_INFO_BY_NICKNAME)
	protected void getUserInfoByNickname(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			JSONObject jsonObject = resultReturnDataObj(jo);
			User user = BeanUtils.nowBean(User.class, jsonObject);
			// A user that cannot be read, or has an id of 0 or less, counts as missing, just like
			// a parse failure below.
			if (user != null && user.getId() > 0) {
				Intent intent = new Intent(this, ActUserInfo.class);
				intent.putExtra("uid", user.getId());
				intent.putExtra("user", user);
				openActForNew(intent);
			}else{
				toast("此用户不存在");
			}
		} catch (Exception e) {
			logThrowable(e);
			toast("此用户不存在");
		}
	}

	@Override
	public void onComplete(String arg0) {
		// The toast is posted through runOnUiThread so it works whatever thread the Weibo SDK
		// calls back on.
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
					// The exception message is parsed as JSON. Only one specific error code
					// produces a toast, and every other error passes without a message.
					if (new JSONObject(e.getMessage()).getInt("error_code") == 20019) {
						toast("新浪说您刚刚发过一次啦，换个内容吧~");
					}
				} catch (Exception e) {
					logThrowable(e);
				}
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		toast("分享失败");
	}

	private String buildTransaction(String type) {
		// Builds a transaction tag from the type and the current time in milliseconds, so "text"
		// at time 1000 gives "text1000". A null type gives the time alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp arg0) {

	}

	@ClickMethod({ R.id.i_shequ_detail_ib_more })
	protected void moreClick(View view) {
		if (hasUser()) {
			// The moderation list is fetched once and then kept in list, so later taps reuse the
			// first answer without asking the server again.
			if (list != null && list.length > 0) {
				dialogMore();
			} else {
				alertDialog = getAlertDialog();
				new ManagerAPI(getContext()).ctrolList(id, areaId, topFlag,
						this);
			}
		} else {
			// A visitor with no login gets a fixed two-entry menu dispatched by position: 0
			// reports and 1 likes.
			String[] arrayMore = new String[] { "举报该帖", "赞一下" };
			Dialog alertDialog = new AlertDialog.Builder(
					this)
					.setItems(arrayMore,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										report();
										break;
									case 1:
										zan();
										break;
									}
								}
							}).setNegativeButton("取消", null).create();
			alertDialog.show();
		}
	}

	@HttpMethod(TaskType.TS_CTRL_LIST)
	protected void tsCtrlList(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			// "returndata" is a comma-separated list of numeric codes. Each code minus 10 is an
			// index into ctrlNames, so "11,15" gives the entries at indices 1 and 5.
			String str = jo.getString("returndata");
			String[] split = str.split(",");
			boolean isMe;
			User nowUser = AccountManager.getInstance().getNowUser(getContext());
			if(nowUser.getId()==areaContent.getUser().getId()){
				isMe = true;
			}else{
				isMe = false;
			}
			if(isMe){
				// The author of the post gets one extra slot, reserved for the delete entry.
				list = new String[split.length+2];
			}else{
				list = new String[split.length+1];
			}
			
			boolean hasDelete = false;
			for (int i = 0; i < split.length; i++) {
				// Code 15 maps to index 5, the delete entry; seeing it means the server already
				// offers delete. A code that is not a number, or one outside 10 to 17, throws and
				// no menu appears.
				if((Integer.valueOf(split[i])-10)==5){
					hasDelete = true;
				}
				list[i] = ctrlNames[Integer.valueOf(split[i])-10];
			}
			// The like entry at index 7 always follows the server's entries.
			list[split.length] = ctrlNames[7];
			if(!hasDelete){
				if(isMe){
					list[split.length+1] = ctrlNames[5];
				}
			} else if(isMe){
				// For the author with delete already present, the reserved slot is cut off.
				// "11,15" for the author gives 3 entries, not 4 with a null at the end.
				list = Arrays.copyOf(list, split.length+1);
			}
			dialogMore();
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}

	/**
	 * Labels shown by dialogMore, built by tsCtrlList and kept for as long as the activity lives.
	 */
	private String[] list;
	/**
	 * The index of each label is the case number that dialogMore dispatches on.
	 */
	String[] ctrlNames = { "冻结用户", "置顶", "取消置顶", "开启评论", "关闭评论", "删除帖子", "举报该贴",
			"赞一下" };
	/**
	 * Index-aligned with ctrlNames, naming the method for each entry.
	 */
	String[] methodNames = { "freezeUser", "onTop", "cancelOnTop",
			"openReply", "closeReply", "deleteThis", "report", "zan" };

	private void dialogMore() {
		Dialog alertDialog = new android.app.AlertDialog.Builder(
				ActStatusDetail.this).setItems(list,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = list[which];
						int index = 0;
						// The index is found by matching the label against ctrlNames. Every entry
						// in list is copied from ctrlNames, so a match is always found; an
						// unmatched label would fall to 0.
						for (int i = 0; i < ctrlNames.length; i++) {
							if (ctrlNames[i].equals(name)) {
								index = i;
								break;
							}
						}
						switch (index) {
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
						}
					}
				}).setNegativeButton("取消", null).create();
		alertDialog.show();
	}

	private void report() {
		Intent intent = new Intent(getApplicationContext(), ActReport.class);
		// Reports the post by its id, not the author.
		intent.putExtra("id", id);
		openActForNew(intent);
	}

	private void zan() {
		toast("赞一下");
		if (hasUser()) {
			// The "赞一下" toast appears before the login check, so a visitor sees it before being
			// sent to the login screen.
			new MicroblogAPI(getContext()).addUserApprovalBlogTask(id,
					getHttpCallBack());
			alertDialog = getAlertDialog();
		} else {
			Intent intent = new Intent(getApplicationContext(), ActLogin.class);
			openActForNew(intent);
		}
	}

	private void freezeUser() {
		// Freezes the post's author, using the uid taken from the detail response.
		new ManagerAPI(getContext()).lockUserTask(uid, this);
	}

	private void onTop() {
		// topBlogTask takes 1 to pin the post and 0 to unpin it, with the same post and area ids.
		new ManagerAPI(getContext()).topBlogTask(id, areaId, 1, this);
	}

	private void cancelOnTop() {
		new ManagerAPI(getContext()).topBlogTask(id, areaId, 0, this);
	}

	private void openReply() {
		// replyStatusTask takes 1 to open replies and 0 to close them.
		new ManagerAPI(getContext()).replyStatusTask(id, 1, this);
	}

	private void closeReply() {
		new ManagerAPI(getContext()).replyStatusTask(id, 0, this);
	}

	private void deleteThis() {
		// On success delBlogTask closes this screen and returns is_delete=true to the caller.
		new MicroblogAPI(getContext()).delblogTask(id,this);
	}

	@HttpMethod(TaskType.TS_LOCK_USER)
	protected void lockUserTask(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			// The moderation handlers below all count only code 0 as success and otherwise show
			// the server's description.
			if (resultStatus.getCode() == 0) {
				toast("冻结该用户成功");
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_TOP_BLOG)
	protected void topBlogTask(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("帖子已经置顶");
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_UNTOP_BLOG)
	protected void unTopblogTask(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("帖子取消置顶");
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_REPLY_STATUS)
	protected void replyStatusTask(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("打开评论");
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_UNREPLY_STATUS)
	protected void unreplyStatusTask(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("关闭评论");
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_DELBLOG)
	protected void delBlogTask(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			// On success the locally kept post count goes down, and the caller gets is_delete=true
			// together with an OK result.
			if (resultStatus.getCode() == 0) {
				toast("删除帖子");
				UserUtils.minusBlogCount(getContext());
				Intent intent = new Intent();
				intent.putExtra("is_delete", true);
				closeActForResultOk(intent);
				animTranslateLeftIn();
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	/**
	 * Site links recognised by openUrl. Some are compared exactly and others as prefixes, so query
	 * parameters may follow the prefix ones.
	 */
	private final String BOBAO_HOME_PAGE = "http://access.babyapp.example/wbclient/broad/index.do";
	private final String BOBAO_INFO_PAGE = "http://access.babyapp.example/wbclient/broad/info.do";
	private final String BOBAO_LABEL_CONTENTLIST = "http://access.babyapp.example/wbclient/broad/label_contentlist.do";

	private final String SHEQU_HOME_PAGE = "http://access.babyapp.example/wbclient/microblog/index.do";
	private final String SHEQU_AREA_CONTENTLIST = "http://access.babyapp.example/wbclient/microblog/area_contentlist.do";
	private final String SHEQU_DATING_CONTENTLIST = "http://access.babyapp.example/wbclient/microblog/dating_contentlist.do";

	private final String USER_INFO = "http://access.babyapp.example/wbclient/user/userinfo.do";
	private final String USER_BLOGLIST = "http://access.babyapp.example/wbclient/user/user_bloglist.do";

	private final String INFO = "http://access.babyapp.example/wbclient/microblog/info.do";
	private final String LABEL_CONTENTLIST = "http://access.babyapp.example/wbclient/microblog/label_contentlist.do";

	private final String MY_SPACE = "http://access.babyapp.example/wbclient/user/my_space.do";

	private final String USER_FOLLOWERSLIST = "http://access.babyapp.example/wbclient/user/followerslist.do";
	private final String USER_FANSLIST = "http://access.babyapp.example/wbclient/user/fanslist.do";
	private final String USER_FAV_BLOGLIST = "http://access.babyapp.example/wbclient/user/fav_bloglist.do";

	private final String MY_INDEX = "http://access.babyapp.example/wbclient/microblog/my_index.do";

	private final String URL_EX_REPLY = "http://access.babyapp.example/wbclient/microblog/open_reply.do";

	public void dealUrl(final String url) {
		// A site link whose id, uid or area_id is missing or not a number opens nothing.
		try {
			openUrl(url);
		} catch (NumberFormatException e) {
			logThrowable(e);
		}
	}

	private void openUrl(final String url) {
		// Branches are tried in order and the first match wins. Site links are checked before the
		// generic "?act=d", ".apk" and fallback cases.
		if (url.equals(BOBAO_HOME_PAGE)) {
			toMainActPage(ActMainTab.TAB_BOBAO);
		} else if (url .equals("http://access.babyapp.example/wbclient/user/quechao_reg.do?channel=client")) {
			Intent intent = new Intent(getApplicationContext(), ChaomaAct.class);
			intent.putExtra("url", url);
			openActForNew(intent);
		} else if (url.startsWith(BOBAO_INFO_PAGE)) {
			// Long.valueOf throws NumberFormatException when "id" is missing or not a number, and
			// dealUrl catches that.
			long id = Long.valueOf(getUrlParams(url).get("id"));
			Intent intent = new Intent(getApplicationContext(),
					ActBobaoDetail.class);
			intent.putExtra("id", id);
			openActForNew(intent);
		} else if (url.startsWith(BOBAO_LABEL_CONTENTLIST)) {
			Intent intent = new Intent(getApplicationContext(), FocusAct.class);
			intent.putExtra("url", url);
			openActForNew(intent);
		} else if (url.equals(SHEQU_HOME_PAGE)) {
			toMainActPage(ActMainTab.TAB_SHEQU);
		} else if (url.startsWith(SHEQU_AREA_CONTENTLIST)) {
			Intent intent = new Intent(getApplicationContext(), ActStatus.class);
			Shequ shequ = new Shequ(Long.valueOf(getUrlParams(url).get(
					"area_id")));
			intent.putExtra("shequ", shequ);
			openActForNew(intent);
		} else if (url.startsWith(SHEQU_DATING_CONTENTLIST)) {
			Shequ shequ = new Shequ();
			Intent intent = new Intent(getApplicationContext(), ActStatus.class);
			intent.putExtra("shequ", shequ);
			openActForNew(intent);
		} else if (url.startsWith(MY_INDEX)) {
			if (hasUser()) {
				Intent intent = new Intent(getApplicationContext(),
						ActUserStatus.class);
				intent.putExtra("uid", UserParameters.getUid(getContext()));
				openActForNew(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						ActLogin.class);
				openActForNew(intent);
			}
		} else if (url.startsWith(USER_INFO)) {
			// A user link with a uid opens the profile directly. Without one, the whole link is
			// sent to the server and getUserInfoByNickname opens the profile.
			String uid = getUrlParams(url).get("uid");
			if(StringUtils.isNotBlank(uid)){
				Intent intent = new Intent(getApplicationContext(), ActUserInfo.class);
				intent.putExtra("uid", Long.valueOf(uid));
				openActForNew(intent);
			}else{
				new MicroblogAPI(getContext()).getUserInfoByNickname(url, getHttpCallBack());
			}
		} else if (url.startsWith(USER_BLOGLIST)) {
			Intent intent = new Intent(getApplicationContext(),
					ActUserStatus.class);
			intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		} else if (url.startsWith(INFO)) {
			Intent intent = new Intent(getApplicationContext(),
					ActStatusDetail.class);
			intent.putExtra("id", Long.valueOf(getUrlParams(url).get("id")));
			openActForNew(intent);
		} else if (url.startsWith(LABEL_CONTENTLIST)) {
			Intent intent = new Intent(getApplicationContext(),
					LabelContentAct.class);
			intent.putExtra("lable", String.valueOf(getUrlParams(url).get(
					"label")));
			openActForNew(intent);
		} else if (url.equals(MY_SPACE)) {
			toMainActPage(ActMainTab.TAB_MINE);
		} else if (url.startsWith(USER_FOLLOWERSLIST)) {
			Intent intent = new Intent(getApplicationContext(), ActFollows.class);
			intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		} else if (url.startsWith(USER_FANSLIST)) {
			Intent intent = new Intent(getApplicationContext(), ActFans.class);
			intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		} else if (url.startsWith(USER_FAV_BLOGLIST)) {
			Intent intent = new Intent(getApplicationContext(),
					ActCollections.class);
			intent.putExtra("uid", Long.valueOf(getUrlParams(url).get("uid")));
			openActForNew(intent);
		} else if (url.contains("?act=d")) {
			String s = url.substring(0, url.indexOf("?act=d"));
			Intent intent = new Intent(getContext(), ActPic.class);
			intent.putExtra("url", s);
			openActForNew(intent);
		} else if (url.endsWith(".apk")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			Intent intent = new Intent(getApplicationContext(), FocusAct.class);
			intent.putExtra("url", url);
			openActForNew(intent);
		}
		return;
	}

	/**
	 * indexOf gives -1 when there is no '?', so the whole URL is parsed from position 0. A pair
	 * with no value after '=' is left out of the map.
	 */
	private HashMap<String, String> getUrlParams(String url) {
		int indexOf = url.indexOf("?") + 1;
		String substring = url.substring(indexOf);
		String[] split = substring.split("&");
		HashMap<String, String> params = new HashMap<String, String>();
		for (String s : split) {
			String[] ss = s.split("=");
			if (ss.length > 1) {
				params.put(ss[0], ss[1]);
			}
		}
		return params;
	}

	@ClickMethod({ R.id.i_title_bar_ib_return })
	protected void clickReturn(View view) {
		// Same rule as the back key: a post that is not a favourite returns is_collect=false as an
		// OK result, while a favourite post just closes with no result set.
		if (!userFavBtFlag) {
			logInfo("clickReturn colletion false");
			Intent intent = new Intent();
			intent.putExtra("is_collect", false);
			closeActForOldAndResult(intent, resultOk());
		} else {
			closeAct();
		}
	}
}
