/*
 * Shows a paged list of users for the user id passed in the launching intent, and lets the viewer
 * open profiles, start an @ post, or follow and unfollow people from the list. onCreateAct
 * requests the first page. Responses reach the @HttpMethod handlers by task type: the first-page
 * handler replaces the adapter content and the "more" handler appends to it. Both handlers update
 * hasMore and the fromSeq cursor. Building the footer view, or tapping it, requests the next page,
 * and clickmoreFlag keeps only one such request in flight. Row clicks store the touched user in a
 * shared field that later callbacks and results act on.
 */
package com.sellatro.baby.act.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.houyuan.MyInfoDetailAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActWriteAt;
import com.sellatro.baby.adap.AdapFollows;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;
import cn.com.melnovia.compenent.HeadListView;
import com.sellatro.core.json.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActFollowsOld
extends BaseActivity{
	/**
	 * Request code for the profile page opened from a row click; onActivityResult uses it to drop
	 * a user who was blocked there.
	 */
	protected static final int REQUEST_CODE_BLACK=0;
	/**
	 * Request code used when clickAdd sends the viewer to log in; onActivityResult has no branch
	 * for it.
	 */
	protected static final int REQUEST_CODE_LOGIN=1;
	/**
	 * Owner of the list, read from the "uid" extra with -1 when absent; it is sent with both the
	 * first-page and the more requests.
	 */
	private long uid;
	/**
	 * Seq of the last user in the most recent non-empty page, used as the cursor for the next more
	 * request; it stays null until such a page arrives.
	 */
	private Long fromSeq;
	private AdapFollows userFollowAdap;
	/**
	 * Copied from the "hasMore" field of the latest list response; the footer loads another page
	 * only while this is true.
	 */
	private boolean hasMore;
	/**
	 * Last user picked by a row click, clickAt or clickFollow; clickAdd and onActivityResult act
	 * on whoever is stored here.
	 */
	private User user;
	private AlertDialog dialog;
	@InjectView(R.id.hlv)private HeadListView hlv;
	@InjectView(R.id.i_title_bar_tv_title)private TextView titleTv;
	/**
	 * Prefix of cache keys that hold a relation flag (1 followed, 0 not), for example
	 * "relation_12_34" for ids 12 and 34.
	 */
	private final String CACHE_NAME_RELATION="relation_";
	/**
	 *是否为点击了更多操作 
	 true:点击操作，可以继续点击
	 false:点击后不能进行多次点击操作
	 */
	Boolean clickmoreFlag=true;
	/**
	 * The first page starts at seq 0 and uses this activity as the callback, so its response is
	 * routed to getUserFollowList.
	 */
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_follows);
		uid=getIntent().getLongExtra("uid", -1);
		onInitView();
		new UserAPI(getContext()).getUserFollower(uid, 0L, getPageSize(), this);
	}
	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		setText(titleTv, "关注");
		initLv();
	}
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickBack(View v) {
		closeAct();
	}
	private void initLv() {
		userFollowAdap=new AdapFollows(ActFollowsOld.this,new MoreView() {
			
			@Override
			public View moreView(int w, Object o) {
				LinearLayout iMoreView=(LinearLayout) inflate(R.layout.a_more_view);
				iMoreView.setBackgroundColor(getResources().getColor(R.color.white));
				TextView moreTv=findTextViewById(R.id.moreTv, iMoreView);
				ProgressBar pb=findProgressBarById(R.id.pb, iMoreView);
				if (ActFollowsOld.this.hasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					// Building the footer view is what triggers the next page load; clickmoreFlag
					// keeps it to one request in flight, sent with the current fromSeq.
					if (clickmoreFlag) {
						clickmoreFlag=false;
						new UserAPI(ActFollowsOld.this.getContext()).getUserFollowerMore(uid, fromSeq, getPageSize(), getHttpCallBack());
					}
				}else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return iMoreView;
			}
		}) {

			@Override
			public Context getContext() {
				return ActFollowsOld.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActFollowsOld.this.getActivity();
			}
		};
		hlv.setAdapter(userFollowAdap);
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Subtracts one from the view's list position to index the adapter content, so the
				// row at position 1 maps to item 0.
				user=(User) userFollowAdap.getItem(hlv.getPositionForView(arg1)-1);
				// The row id doubles as the profile uid sent to ActUserInfo, so rows with id 0 or
				// below open nothing.
				if (id>0) {
					
					if(AccountManager.getInstance().getNowUser(getContext()).getId() !=user.getId()){//看看点的是不是自己，如果不是自己看别人
						// Marks the relation as followed under a key built from the list owner uid
						// and the clicked user, before the profile opens.
						cacheObjByMd5Name(1, CACHE_NAME_RELATION+uid+"_"+user.getId());
						Intent intent=new Intent(ActFollowsOld.this,ActUserInfo.class);//新建页面进行查看
						intent.putExtra("uid", id);
						intent.putExtra("is_back", true);
						openActForResult(intent, REQUEST_CODE_BLACK);
					}else {//看自己的时候
						Intent intent=new Intent(ActFollowsOld.this,MyInfoDetailAct.class);//新建页面进行查看
						intent.putExtra("user", AccountManager.getInstance().getNowUser(ActFollowsOld.this.getContext()));
						openActForNew(intent);
					}
				}
			}
		});
	}
	
	/**
	 * A blocked result only counts for the profile request with an OK result code; data is read
	 * without a null check in that case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==resultOk()&&requestCode==REQUEST_CODE_BLACK) {
			boolean is_black=data.getBooleanExtra("is_black", false);
			if (is_black) {
				userFollowAdap.deleteUser(user);
			}
		}
	}
	@ClickMethod(R.id.at_bt)
	protected void clickAtBt(View arg0) {
		// The user is kept in a local here, so the shared user field is left unchanged, unlike
		// clickAt.
		User user=(User) userFollowAdap.getItem(hlv.getPositionForView(arg0)-1);
		if (hasUser()) {
			Intent intent=new Intent(this,ActWriteAt.class);
			intent.putExtra("nickname", user.getNickname());
			openActForNew(intent);
		}else {
			Intent intent=new Intent(this,ActLogin.class);
			openActForNew(intent);
		}
	}
	/**
	 * 写@at功能
	 */
	@ClickMethod(R.id.i_shequ_detail_user_follow_list_item_at)
	protected void clickAt(View v) {
		user=(User) userFollowAdap.getItem(hlv.getPositionForView(v)-1);
		if (hasUser()) {
			Intent intent=new Intent(this,ActWriteAt.class);
			intent.putExtra("nickname", user.getNickname());
			openActForNew(intent);
		}else {
			Intent intent=new Intent(this,ActLogin.class);
			openActForNew(intent);
		}
	}
	/**
	 * 关注与取消关注的功能
	 */
	public void clickAdd(View v) {
		ImageView addIv = (ImageView) v;
		if (hasUser()) {
			if (AccountManager.getInstance().getNowUser(getContext())
					.getId() != user.getId()) {
				int relation = 0;
				try {
					relation = getCacheObjByMd5Name(Integer.class,
							CACHE_NAME_RELATION
									+ AccountManager.getInstance()
											.getNowUser(getContext()).getId()
									+ "_" + user.getId());
				} catch (Exception e) {
					logThrowable(e);
				}
				// Stored in the field so the UI-thread callback can cancel the same dialog.
				dialog = getAlertDialog();
				if (relation == 0) {
					new UserAPI(getContext()).concernUserTask(user.getId(),
							new HttpCallBack() {
								
								@Override
								public void callBack(final HttpTask task) {
									// The HTTP callback is moved onto the UI thread because it
									// changes the icon and shows toasts.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {
												JSONObject jo = new JSONObject(task.getData());
												Status status = JsonUtils
														.jsonObjectToBean(Status.class, jo);
												// Only code exactly 0 counts as success here; the
												// cache then records 1 so the next tap unfollows.
												if (status.getCode() == 0) {
													cacheObjByMd5Name(
															1,
															CACHE_NAME_RELATION
																	+ AccountManager.getInstance()
																			.getNowUser(getContext()).getId()
																	+ "_" + user.getId());
													setImageViewBg(addIv, R.drawable.icon_user_info_delete); //切换为取消关注的图标
													toast("关注成功");
												} else {
													toast("关注失败了:"
															+ status.getDesc());
												}
											} catch (Exception e) {
												logThrowable(e);
											}
											// The dialog is cancelled whether or not parsing
											// succeeded.
											dialogCancel(dialog);
										}
									});
								}
							});
				} else {
					new UserAPI(getContext()).unConcernUserTask(user.getId(),
							new HttpCallBack() {

								@Override
								public void callBack(final HttpTask task) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {
												JSONObject jo = new JSONObject(task.getData());
												Status status = JsonUtils
														.jsonObjectToBean(
																Status.class,
																jo);
												// On success the cache records 0, so the next tap on
												// this icon follows again.
												if (status.getCode() == 0) {
													cacheObjByMd5Name(
															0,
															CACHE_NAME_RELATION
																	+ AccountManager.getInstance()
																			.getNowUser(
																					getContext())
																			.getId()
																	+ "_"
																	+ user.getId());
													setImageViewBg(addIv,R.drawable.icon_user_info_add);
													toast("取消关注成功");
												} else {
													toast("取消关注失败了:"
															+ status.getDesc());
												}
											} catch (Exception e) {
												logThrowable(e);
											}
											dialogCancel(dialog);
										}
									});
								}
							});
				}
			} else {
				toast("对不起，自己不能关注自己哦！");
			}
		} else {//进行登陆操作
			Intent intent = new Intent(this, ActLogin.class);
			openActForResult(intent, REQUEST_CODE_LOGIN);
		}
	}
	@ClickMethod(R.id.i_shequ_detail_user_follow_list_item_follow)
	protected void clickFollow(final View v) {
		if (hasUser()) {
			user=(User) userFollowAdap.getItem(hlv.getPositionForView(v)-1);
			int relation=user.getRelation();
			if(AccountManager.getInstance().getNowUser(getContext()).getId() !=user.getId()){
				switch(relation){
					case 0:
						final AlertDialog dialog=getAlertDialog();
						new UserAPI(getContext()).concernUserTask(user.getId(), new HttpCallBack() {
							
							@Override
							public void callBack(final HttpTask task) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialogCancel(dialog);
										// The button is looked up inside the clicked view v so
										// that the icon of the tapped row changes.
										ImageButton followUserBt=findImageButtonById(R.id.i_shequ_detail_user_follow_list_item_follow, v);
										try {
											JSONObject jo = new JSONObject(task.getData());
											Status resultStatus = resultStatus(jo);
											// Any negative code is a failure whose description is
											// shown, while 0 and positive codes count as success.
											if (resultStatus.getCode()<0) {
												toast(resultStatus.getDesc());
											}else {
												toast("关注成功");
												// Updating the model relation makes the next tap on
												// this row take the other switch branch.
												user.setRelation(1);
												followUserBt.setBackgroundResource(R.drawable.i_unadd_follow);
											}
										} catch (Exception e) {
											logThrowable(e);
										}
									}
								});
							}
						});
					break;
					case 1:
						final AlertDialog dialog1=getAlertDialog();
						new UserAPI(getContext()).unConcernUserTask(user.getId(), new HttpCallBack() {
							
							@Override
							public void callBack(final HttpTask task) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialogCancel(dialog1);
										ImageButton followUserBt=findImageButtonById(R.id.i_shequ_detail_user_follow_list_item_follow, v);
										try {
											JSONObject jo = new JSONObject(task.getData());
											Status resultStatus = resultStatus(jo);
											if (resultStatus.getCode()<0) {
												toast(resultStatus.getDesc());
											}else {
												toast("取消关注");
												user.setRelation(0);
												followUserBt.setBackgroundResource(R.drawable.i_add_follow);
											}
										} catch (Exception e) {
											logThrowable(e);
										}
									}
								});
							}
						});
					break;
				}
			}else {
				toast("对不起，自己不能关注自己哦！");
			}
		} else {
			Intent intent = new Intent(this, ActLogin.class);
			openActForNew(intent);
		}
	}
	@ClickMethod(R.id.moreTv)
	protected void clickMore(View v) {
		// Uses the same gate as the footer, and this activity as the callback, so
		// getUserFollowListMore handles the reply and reopens the gate.
		if (clickmoreFlag) {
			clickmoreFlag=false;
			new UserAPI(getContext()).getUserFollowerMore(uid, fromSeq, getPageSize(), this);
		}
	}
	@HttpMethod(TaskType.TS_GET_USER_FOLLOWERS)
	protected void getUserFollowList(String obj, int responseCode) {
		try {
			JSONObject jo=new JSONObject(obj);
			// getBoolean throws when the field is missing, so the catch logs it and the list is
			// left unchanged.
			hasMore=jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<User> list=new ArrayList<User>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					User user=BeanUtils.nowBean(User.class, resultReturnData.getJSONObject(i));
					list.add(user);
					if (i==resultReturnData.length()-1) {
						fromSeq=user.getSeq();
					}
				}
				userFollowAdap.setContentList(list);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	@HttpMethod(TaskType.TS_GET_USER_FOLLOWERS_MORE)
	protected void getUserFollowListMore(String obj, int responseCode) {
		try {
			JSONObject jo=new JSONObject(obj);
			hasMore=jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<User> list=new ArrayList<User>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					User user=BeanUtils.nowBean(User.class, resultReturnData.getJSONObject(i));
					list.add(user);
					if (i==resultReturnData.length()-1) {
						fromSeq=user.getSeq();
					}
				}
				userFollowAdap.setContentListMore(list);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// This runs after the try block, so a failed or malformed reply still reopens the gate and
		// the next footer build can retry.
		clickmoreFlag=true;
	}
}
