/*
 * Shows a paged list of users for the account whose id arrives in the "uid" intent extra: the
 * first page is requested in onCreateAct, and later pages through clickMore. Responses come back
 * to the methods tagged with HttpMethod. They parse the JSON into User beans, record hasMore and
 * the last item's seq in fromSeq, and pass the users to the adapter. The adapter's footer reads
 * hasMore to show either an end marker or a clickable "more" row. Row taps and the ClickMethod
 * button handlers find their User through getPositionForView, and the shared user field carries
 * the last chosen row into onActivityResult.
 */
package cn.com.melnovia.ui.shequ;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import cn.com.melnovia.model.Status;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.UserFollowAdap;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.ui.houyuan.MyInfoDetailAct;
import cn.com.melnovia.ui.login.LoginAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShequDetailUserFollowAct extends BaseAct {

	@InjectView(R.id.i_shequ_detail_user_follow_lv)
	private ListView followLv;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	private UserFollowAdap userFollowAdap;
	/**
	 * Falls back to -1 when the extra is missing, and is passed unchanged to both list requests.
	 */
	private long uid;
	/**
	 * Written by every list response and read by the footer each time the adapter builds it.
	 */
	private boolean hasMore;
	/**
	 * Seq of the last user in the latest non-empty page, used as the cursor for the next "more"
	 * request; it stays null until a non-empty page has been parsed.
	 */
	private Long fromSeq;
	/**
	 * Blocks duplicate "more" requests: clickMore clears it, and only the end of
	 * getUserFollowListMore sets it back.
	 */
	Boolean clickmoreFlag = true;
	protected static final int REQUEST_CODE_BLACK = 0;
	/**
	 * Last row chosen by an item click, clickAt or clickFollow; onActivityResult removes this
	 * exact instance from the adapter.
	 */
	private User user;
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_detail_user_follow);
		uid = getIntent().getLongExtra("uid", -1);
		onInitView();

		// The first page starts from seq 0 with the base class page size.
		new UserAPI(getContext()).getUserFollower(uid, 0L, getPageSize(), this);
	}

	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		viewGone(R.id.i_title_bar_ib_left);
		setText(titleTv, "关注");

		initLv();
	}

	private void initLv() {
		userFollowAdap = new UserFollowAdap(this, new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout view = null;
				// With hasMore false the footer is the no-item layout; otherwise it is the "more"
				// layout, which setClick wires so its taps reach clickMore.
				if (hasMore == false) {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout noItemLl = findLinearLayoutById(
							R.id.i_bobao_list_no_item_ll_total, view);
					noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);// 背景色
					noItemLl.setLayoutParams(lp);
				} else {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					setClick(R.id.i_bobao_list_item_more_ll_total, view);
					LinearLayout moreLl = findLinearLayoutById(
							R.id.i_bobao_list_item_more_ll_total, view);
					moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);// 背景色
					moreLl.setLayoutParams(lp);
				}
				return view;
			}

		}) {

			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		};

		followLv.setAdapter(userFollowAdap);
		followLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getPositionForView turns the tapped row view into an adapter position, and
				// getItem returns that row's User.
				user = (User) userFollowAdap.getItem(followLv
						.getPositionForView(view));
				// Only positive row ids act; that adapter id, not user.getId(), is what goes into
				// the "uid" extra.
				if (id > 0) {
					// Your own row opens MyInfoDetailAct with the current account user; any other
					// row opens ShequDetailUserInfoAct for a result under REQUEST_CODE_BLACK.
					if (AccountManager.getInstance().getNowUser(getContext()).getId() != user
							.getId()) {
						Intent intent = new Intent(
								ShequDetailUserFollowAct.this,
								ShequDetailUserInfoAct.class);
						intent.putExtra("uid", id);
						intent.putExtra("is_back", true);
						openActForResult(intent, REQUEST_CODE_BLACK);
					}
					else {
						Intent intent = new Intent(
								ShequDetailUserFollowAct.this,
								MyInfoDetailAct.class);
						intent.putExtra("user", AccountManager.getInstance()
								.getNowUser(getContext()));
						openActForNew(intent);
					}
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for REQUEST_CODE_BLACK is handled; when "is_black" is true, the user
		// saved at click time is deleted from the list.
		if (resultCode == resultOk() && requestCode == REQUEST_CODE_BLACK) {
			boolean isBlack = data.getBooleanExtra("is_black", false);
			if (isBlack) {
				userFollowAdap.deleteUser(user);
			}
		}
	}

	@ClickMethod(R.id.i_shequ_detail_user_follow_list_item_at_bt)
	protected void clickAtBt(View view) {
		// Works like clickAt, except that it keeps the User in a local variable and leaves the
		// shared field untouched.
		User user = (User) userFollowAdap.getItem(followLv
				.getPositionForView(view));
		if (AccountManager.getInstance().hasUser(getContext())) {
			Intent intent = new Intent(this, WriteAtAct.class);
			intent.putExtra("nickname", user.getNickname());
			openActForNew(intent);
		} else {
			Intent intent = new Intent(this, LoginAct.class);
			openActForNew(intent);
		}

	}

	@ClickMethod(R.id.i_shequ_detail_user_follow_list_item_at_bt_big)
	protected void clickAt(View view) {
		 // Overwrites the shared user field, so a later onActivityResult would act on this row.
		 user = (User) userFollowAdap.getItem(followLv
				.getPositionForView(view));
		if (AccountManager.getInstance().hasUser(getContext())) {
			Intent intent = new Intent(this, WriteAtAct.class);
			intent.putExtra("nickname", user.getNickname());
			openActForNew(intent);
		} else {
			Intent intent = new Intent(this, LoginAct.class);
			openActForNew(intent);
		}
	}

	@ClickMethod(R.id.i_shequ_detail_user_follow_list_item_follow)
	protected void clickFollow(final View view) {
		if (!AccountManager.getInstance().hasUser(getContext())) {
			Intent intent = new Intent(this, LoginAct.class);
			openActForNew(intent);
		} else {
			user = (User) userFollowAdap.getItem(followLv
					.getPositionForView(view));
			// Relation 0 sends a follow request and 1 sends an unfollow; any other value does
			// nothing. Tapping your own row only shows a toast.
			int relation = user.getRelation();
			if (AccountManager.getInstance().getNowUser(getContext()).getId() != user
					.getId()) {
				switch (relation) {
				case 0:
					final AlertDialog alertDialog = getAlertDialog();
					new UserAPI(getContext()).concernUserTask(user.getId(),
							new HttpCallBack() {
								@Override
								public void callBack(final HttpTask task) {

									// View updates are posted to the UI thread, whatever thread
									// UserAPI calls back on; the dialog from getAlertDialog is
									// closed first.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dialogCancel(alertDialog);
											ImageButton followUserBt = findImageButtonById(
													R.id.i_shequ_detail_user_follow_list_item_follow,
													view);
											try {
												JSONObject jo = new JSONObject(
														task.getData());
												Status resultStatus = resultStatus(jo);

												// A negative status code counts as failure and only
												// toasts its description. Otherwise relation becomes
												// 1 and the button shows the unfollow icon, so the
												// next tap takes case 1.
												if (resultStatus.getCode() < 0) {
													toast(resultStatus
															.getDesc());
												} else {
													toast("关注成功");
													user.setRelation(1);
													followUserBt
															.setBackgroundResource(R.drawable.i_unadd_follow);
												}
											} catch (Exception e) {
												exception(e);
											}
										}
									});

								}
							});
					break;
				case 1:
					final AlertDialog dialog = getAlertDialog();
					new UserAPI(getContext()).unConcernUserTask(user.getId(),
							new HttpCallBack() {
								@Override
								public void callBack(final HttpTask task) {

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dialogCancel(dialog);
											ImageButton followUserBt = findImageButtonById(
													R.id.i_shequ_detail_user_follow_list_item_follow,
													view);
											try {
												JSONObject jo = new JSONObject(
														task.getData());
												Status resultStatus = resultStatus(jo);
												if (resultStatus.getCode() < 0) {
													toast(resultStatus
															.getDesc());
												} else {
													toast("取消关注");
													// Resetting relation to 0 sends the next tap on this
													// row back to the follow branch.
													user.setRelation(0);
													followUserBt
															.setBackgroundResource(R.drawable.i_add_follow);
												}
											} catch (Exception e) {
												exception(e);
											}
										}
									});

								}
							});
					break;
				}
			} else {
				toast("对不起，自己不能关注自己哦！");
			}
		}

	}

	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view) {
		// For example, two quick taps on the footer send one request, because the second sees the
		// flag already false.
		if (clickmoreFlag) {
			clickmoreFlag = false;
			new UserAPI(getContext()).getUserFollowerMore(uid, fromSeq, getPageSize(), this);
		}
	}

	@HttpMethod(TaskType.TS_GET_USER_FOLLOWERS)
	protected void getUserFollowList(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			// getBoolean throws if "hasMore" is absent; the catch then skips the whole list
			// update.
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<User> users = new ArrayList<User>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					User bean = BeanUtils.nowBean(User.class,
							resultReturnData.getJSONObject(i));
					users.add(bean);
					// Only the final element's seq is kept; with a page of 10 users, fromSeq
					// becomes the seq at index 9.
					if (i == resultReturnData.length() - 1) {
						fromSeq = bean.getSeq();
					}
				}
				// The first page goes to the adapter through setContentList, while the "more"
				// handler uses setContentListMore. A blank array leaves the adapter and fromSeq
				// unchanged.
				userFollowAdap.setContentList(users);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@HttpMethod(TaskType.TS_GET_USER_FOLLOWERS_MORE)
	protected void getUserFollowListMore(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<User> users = new ArrayList<User>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					User bean = BeanUtils.nowBean(User.class,
							resultReturnData.getJSONObject(i));
					users.add(bean);
					if (i == resultReturnData.length() - 1) {
						fromSeq = bean.getSeq();
					}
				}
				userFollowAdap.setContentListMore(users);
			}
		} catch (Exception e) {
			exception(e);
		}
		// Placed after the try/catch so the flag is reset even when parsing throws and "more" can
		// be tapped again.
		clickmoreFlag = true;
	}
}
