/*
 * Shows the followers of the user whose id arrives in the intent, as a paged list that fetches its
 * next page when the footer row is drawn. Every page comes back through UserAPI to
 * getUserFollowList, which replaces the list when fromSeq is zero and appends otherwise, then
 * moves fromSeq to the last user's seq. The adapter reads the shared users, hasMore and moreView
 * fields. Each row's follow button keeps its state in the UserUtils relation cache so clickFollow
 * can toggle it. Tapping a row opens that user's profile, or the own detail page when the row is
 * the signed-in account.
 */
package com.sellatro.baby.act.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.houyuan.MyInfoDetailAct;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActWriteAt;
import com.sellatro.baby.bean.ReturnArray;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.baby.view.CircularImageView;
import cn.com.melnovia.compenent.HeadListView;
import com.sellatro.core.json.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 粉丝
 */
public class ActFans extends BaseActivity implements HeadListView.OnRefreshListener {
	/**
	 * Request code used when a row tap opens another user's profile screen.
	 */
	protected static final int REQUEST_CODE_BLACK = 0;
	@InjectView(R.id.hlv)
	private HeadListView hlv;
	private ArrayList<User> users;
	private AdapFollow adap;
	private AlertDialog dialog;
	/**
	 * Id of the user whose fans are listed; -1 when the intent carries no uid.
	 */
	private long uid;
	/**
	 * Seq of the last loaded user, sent as the start of the next page; zero means the next
	 * response replaces the list instead of extending it.
	 */
	private long fromSeq;
	private boolean hasMore;
	/**
	 * True while a footer-triggered page request is pending, so redrawing the footer does not send
	 * a second one.
	 */
	private boolean loading;
	private MoreView moreView;
	protected static final int REQUEST_CODE_LOGIN = 1;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_fans);
		Intent intent = getIntent();
		uid = intent.getLongExtra("uid", -1);
		// Footer row builder: drawing it while hasMore is true is what requests the next page,
		// e.g. scrolling to the end of a loaded page sends one request starting from the last
		// user's seq, and later redraws send nothing until the response clears loading.
		moreView = new MoreView() {

			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout ll = (LinearLayout) inflate(R.layout.a_more_view);
				ll.setBackgroundColor(getResources().getColor(R.color.white));
				TextView moreTv = findTextViewById(R.id.moreTv, ll);
				ProgressBar pb = findProgressBarById(R.id.pb, ll);
				if (hasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!loading) {
						loading = true;
						new UserAPI(getContext()).getUserFans(uid, fromSeq, getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return ll;
			}
		};
		adap = new AdapFollow();
		hlv.setAdapter(adap);
		hlv.setonRefreshListener(this);
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// List positions run one ahead of users, so position 1 maps to users.get(0);
					// tapping the footer gives an index past the end, which throws and is only
					// logged.
					User user = users.get(position - 1);
					logInfo("id:" + user.getId());
					logInfo("name:" + user.getNickname());
					// The signed-in account's own row opens its detail page with the current user
					// object instead of the public profile.
					if (AccountManager.getInstance().getNowUser(getContext()).getId() != user.getId()) {
						Intent intent = new Intent(getApplicationContext(), ActUserInfo.class);
						intent.putExtra("uid", user.getId());
						intent.putExtra("is_back", true);
						openActForResult(intent, REQUEST_CODE_BLACK);
					} else {
						Intent intent = new Intent(getApplicationContext(), MyInfoDetailAct.class);
						intent.putExtra("user", AccountManager.getInstance().getNowUser(getContext()));
						openActForNew(intent);
					}
				} catch (Exception e) {
					logThrowable(e);
				}
			}

		});
		// Loads the first page; its response replaces users because fromSeq is still zero.
		new UserAPI(getContext()).getUserFans(uid, 0, getPageSize(), getHttpCallBack());
	}

	@Override
	public void onRefresh() {
		// start from the first page so the result replaces the list
		fromSeq = 0;
		new UserAPI(getContext()).getUserFans(uid, 0, getPageSize(), getHttpCallBack());
	}

	@HttpMethod(TaskType.TS_GET_USER_FANS)
	protected void getUserFollowList(String r, int responseCode) {
		// Cleared before parsing so the footer can ask again even if this response fails.
		loading = false;
		try {
			ReturnArray<User> ra = getReturnArray(User.class, r);
			if (raOk(ra)) {
				ArrayList<User> lists = ra.getReturnArray();
				// A fromSeq of zero marks a first load or a refresh, so the list is replaced
				// rather than appended to.
				if (fromSeq <= 0) {
					users = lists;
				} else {
					users.addAll(lists);
				}
			}
			// hasMore is taken from the response even when raOk fails, and it decides whether the
			// footer asks for more.
			hasMore = ra.isHasMore();
			if (users != null && users.size() > 0) {
				// The next page starts after the last user shown, e.g. a last seq of 580 makes the
				// next request start at 580.
				fromSeq = users.get(users.size() - 1).getSeq();
			}
			adap.notifyDataSetChanged();
			// Ends the list's refresh state after every response, whether it was a refresh or a
			// next page.
			hlv.onRefreshComplete();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	public void clickBack(View v) {
		closeAct();
	}

	/***
	 * 关注我的用户
	 */
	class AdapFollow extends BaseAdap {

		@Override
		public Activity getAdapActivity() {
			return getActivity();
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			// One extra row is always counted for the footer, so a null or empty list still shows
			// the footer alone.
			int count = 0;
			if (users == null) {
				count = 0;
			} else {
				count = users.size();
			}
			return count + 1;
		}

		@Override
		public Object getItem(int position) {
			// Rows read users directly, so no item or id is returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ll = null;
			// The last row is always the footer, and drawing it may start the next page load.
			if (position == getCount() - 1) {
				ll = moreView.moreView(0, null);
				return ll;
			} else {
				ll = inflate(R.layout.a_act_follows_list_item);
				User item = users.get(position);
				TextView babayNameTv = findTextViewById(R.id.babayNameTv, ll);
				TextView birthdayTv = findTextViewById(R.id.birthdayTv, ll);
				ArrayList<Baby> babaies = item.getBabaies();
				// Only the first baby is shown; gender 0 picks the girl colour and any other value
				// the boy colour.
				if (collectionIsNotBlank(babaies)) {
					Baby baby = babaies.get(0);
					if (baby.getGender() == 0) {
						babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_girl));
					} else {
						babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_boy));
					}
					setFaceText(babayNameTv, baby.getName());
				} else {
					setText(babayNameTv, "");
				}
				String info = item.getInfo();
				// An empty introduction is replaced by a fixed placeholder text.
				if (StringUtils.isEmpty(info)) {
					info = "暂时没有简介哟";
				}
				setFaceText(birthdayTv, info);
				// Registers the row's two inner click targets; their handlers find the row again
				// from the clicked view's list position.
				setClick(R.id.i_shequ_detail_user_follow_list_item_ll_at, ll);
				setClick(R.id.i_shequ_detail_user_follow_list_item_ll_follow, ll);
				int relation = item.getRelation();
				// The relation, from the server or a change made on this screen, is cached so
				// clickFollow can decide follow or unfollow without the row's User.
				UserUtils.setRelation(getContext(), item.getId(), relation);
				final ImageView relationIv = findImageViewById(R.id.relationIv, ll);
				// Relation 1 means already followed and shows the remove icon; any other value
				// shows the add icon.
				relationIv.setBackgroundResource(relation == 1 ? R.drawable.icon_follow_delete : R.drawable.icon_fans_add);
				TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_user_follow_tv_nickname, ll);
				setFaceText(nicknameTv, item.getNickname());
				CircularImageView civ = (CircularImageView) ll.findViewById(R.id.avatarCiv);
				setImageViewSrc(civ, item.getFaceUrl(), R.drawable.i_default_avatar);
				ImageView iv = findImageViewById(R.id.i_shequ_detail_user_follow_iv_grade, ll);
				setImageView(iv, item.getGradeUrl(), true);
			}
			return ll;
		}
	}

	/**
	 * Opens the @ composer prefilled with the row user's nickname, or the login page when nobody
	 * is signed in; the row is the clicked view's list position minus one, and any exception is
	 * dropped.
	 */
	@ClickMethod(2131296322)
	protected void clickAt(View v) {
		try {
			User user = users.get(hlv.getPositionForView(v) - 1);
			if (hasUser()) {
				Intent intent = new Intent(this, ActWriteAt.class);
				intent.putExtra("nickname", user.getNickname());
				openActForNew(intent);
			} else {
				Intent intent = new Intent(this, ActLogin.class);
				openActForNew(intent);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 关注按钮点击
	 */
	@ClickMethod(2131296323)
	protected void clickFollow(View v) {
		// Toggles following for the row's user: a cached relation of 1 sends an unfollow, anything
		// else sends a follow.
		try {
			// v is the clicked container, so the relation icon is looked up inside it and swapped
			// after the response.
			final ImageView addIv = findImageViewById(R.id.relationIv, v);
			if (!hasUser()) {
				Intent intent = new Intent(this, ActLogin.class);
				// When not signed in, the login page opens for a result and no follow request is
				// sent.
				openActForResult(intent, REQUEST_CODE_LOGIN);
			} else {
				int position = hlv.getPositionForView(v) - 1;
				final User user = users.get(position);
				if (AccountManager.getInstance().getNowUser(getContext()).getId() != user.getId()) {
					int relation = UserUtils.getRelation(getContext(), user.getId());
					// The dialog taken here is cancelled in every response path once handling
					// ends, success or failure.
					dialog = getAlertDialog();
					if (relation != 1) {
						new UserAPI(getContext()).concernUserTask(user.getId(), new HttpCallBack() {

							@Override
							public void callBack(final HttpTask task) {
								// The HTTP callback is moved onto the UI thread because it changes
								// the icon and shows toasts.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											JSONObject jo = new JSONObject(task.getData());
											Status status = JsonUtils.jsonObjectToBean(Status.class, jo);
											if (status.getCode() == 0) {
												UserUtils.setRelation(getContext(), user.getId(), 1);
												// The row's User is updated too, because getView
												// writes item.getRelation back into the cache on
												// every redraw and would otherwise undo the change.
												user.setRelation(1);
												// Status code 0 means success; the stored follow
												// count goes up by one.
												UserUtils.addFollowCount(getContext(), 1);
												setImageViewBg(addIv, R.drawable.icon_follow_delete);
												toast("关注成功");
											} else {
												toast("关注失败了:" + status.getDesc());
											}
										} catch (Exception e) {
											logThrowable(e);
										}
										dialogCancel(dialog);
									}
								});
							}
						});
					} else {
						new UserAPI(getContext()).unConcernUserTask(user.getId(), new HttpCallBack() {

							@Override
							public void callBack(final HttpTask task) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											JSONObject jo = new JSONObject(task.getData());
											Status status = JsonUtils.jsonObjectToBean(Status.class, jo);
											if (status.getCode() == 0) {
												// Unfollow stores -1, which the cache and the icon
												// treat like any non-1 value, and the stored follow
												// count drops by one.
												UserUtils.setRelation(getContext(), user.getId(), -1);
												user.setRelation(-1);
												UserUtils.addFollowCount(getContext(), -1);
												setImageViewBg(addIv, R.drawable.icon_fans_add);
												toast("取消关注成功");
											} else {
												toast("取消关注失败了:" + status.getDesc());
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
					// On one's own row, following is refused with a toast.
					toast("对不起，自己不能关注自己哦！");
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
}
