/*
 * Shows two switchable people lists: users sharing the current user's province and city, and users
 * found by the birthday of the current user's first baby. Each list pages by sequence number. A
 * fetch goes out through UserAPI with getHttpCallBack(), and the reply lands in the @HttpMethod
 * handler for its task type. That handler replaces or extends the list and notifies its adapter,
 * whose footer row asks for the next page when it is built. nowIndex records the visible tab and
 * decides which list refresh, @ and follow taps act on, while follow state lives both on each User
 * and in the UserUtils relation cache.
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
 * Serves as the pull-to-refresh listener for both lists; onRefresh picks which one to reload by
 * nowIndex.
 */
public class ActFindFriends extends BaseActivity implements HeadListView.OnRefreshListener {

	@InjectView(R.id.tongchengIv)
	private ImageView tongchengIv;
	@InjectView(R.id.tonglingIv)
	private ImageView tonglingIv;
	@InjectView(R.id.tagLl)
	private LinearLayout tagLl;
	@InjectView(R.id.tongchengHlv)
	private HeadListView tongchengHlv;
	@InjectView(R.id.tonglingHlv)
	private HeadListView tonglingHlv;
	@InjectView(R.id.tongchengTv)
	private TextView tongchengTv;
	@InjectView(R.id.tonglingTv)
	private TextView tonglingTv;

	private AdapTongCheng tongchengAdap;
	private AdapTongLing tonglingAdap;
	/**
	 * Loaded users per tab; null until the first successful reply, which the adapters count as
	 * zero user rows.
	 */
	private ArrayList<User> tongchengs, tonglings;
	private AlertDialog dialog;
	/**
	 * Account read once in onCreate; its province, city and babies feed both searches.
	 */
	private User nowUser;
	private long uid = 0;
	/**
	 * Seq of the last loaded same-location user, sent as the paging cursor; 0 requests the first
	 * page and makes the reply replace the list instead of appending to it.
	 */
	private long tongchengFromSeq;
	private long tonglingFromSeq;
	/**
	 * Taken from the last reply; a footer row only requests another page while this is true.
	 */
	protected boolean tongchengHasMore;
	protected boolean tonglingHasMore;
	/**
	 * Set when a footer row starts a page load and cleared when the reply arrives, so rebuilding
	 * the footer while a request is pending sends no duplicate.
	 */
	private boolean tongchengLoadingMore;
	private boolean tonglingLoadingMore;
	private MoreView tongchengMore, tonglingMore;
	/**
	 * 0 is the same-location tab, 1 the same-birth tab; it starts at 0, matching the list onCreate
	 * loads.
	 */
	private int nowIndex;
	private String province;
	private String city;
	/**
	 * Parallel arrays indexed by tab number, walked together by clickTag.
	 */
	private TextView[] tvs;
	private ImageView[] ivs;
	private View[] views;
	private final String CACHE_NAME_RELATION = "relation_";
	/**
	 * Request code used when a profile is opened from either list.
	 */
	private final int REQUEST_CODE_BLACK = 0;
	/**
	 * Request code for the login screen opened by a follow tap without an account.
	 */
	private final int REQUEST_CODE_LOGIN = 1;
	/**
	 * First baby of the current user, assigned only in clickTongling; getTongling reads its
	 * birthday from here.
	 */
	private Baby baby;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_find_friends);
		nowUser = AccountManager.getInstance().getNowUser(getContext());
		if (nowUser != null) {
			uid = nowUser.getId();
		}
		dialog = getAlertDialog();
		province = nowUser.getProvince();
		city = nowUser.getCity();
		// First same-location page is requested with tongchengFromSeq still 0; the reply arrives
		// in tsSearchSameLoc.
		new UserAPI(getContext()).searchSame(province, city, tongchengFromSeq,
				getPageSize(), getHttpCallBack());
		// Built after the views are injected so clickTag can index text, indicator and list by tab
		// number.
		tvs = new TextView[] { tongchengTv, tonglingTv };
		ivs = new ImageView[] { tongchengIv, tonglingIv };
		views = new View[] { tongchengHlv, tonglingHlv };
		// Footer builder for the same-location adapter, called from getView each time the last row
		// is drawn.
		tongchengMore = new MoreView() {

			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout view = (LinearLayout) inflate(R.layout.a_more_view);
				view.setBackgroundColor(getResources().getColor(R.color.white));
				TextView moreTv = findTextViewById(R.id.moreTv, view);
				ProgressBar pb = findProgressBarById(R.id.pb, view);
				// Building the footer while more pages exist triggers the next page load, so
				// scrolling to the bottom pages in data; a rebuild of this row fires no request
				// while one is still pending.
				if (tongchengHasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!tongchengLoadingMore) {
						tongchengLoadingMore = true;
						getTongcheng();
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return view;
			}
		};
		tongchengAdap = new AdapTongCheng();
		tongchengHlv.setAdapter(tongchengAdap);
		tongchengHlv.setonRefreshListener(this);
		tongchengHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				try {
					// List positions run one ahead of the adapter rows, hence position - 1; a
					// position outside the user rows makes get throw, and the catch only logs it.
					User u = tongchengs.get(position - 1);
					long uid = u.getId();
					if (uid > 0) {
						AccountManager accountMgr = AccountManager
								.getInstance();
						User nowAccount = accountMgr
								.getNowUser(getContext());
						if (nowAccount != null) {
							// Tapping your own entry opens your detail screen with the current
							// account instead of the public profile.
							if (nowAccount.getId() == u.getId()) {
								Intent intent = new Intent(getContext(),
										MyInfoDetailAct.class);
								intent.putExtra("user", AccountManager
										.getInstance().getNowUser(getContext()));
								openActForNew(intent);
								return;
							}
						}
						Intent intent = new Intent(getContext(),
								ActUserInfo.class);
						intent.putExtra("uid", uid);
						intent.putExtra("is_back", true);
						openActForResult(intent, REQUEST_CODE_BLACK);
					}
				} catch (Exception e) {
					logThrowable(e);
				}
			}
		});
		// Same footer logic as tongchengMore, driving same-birth paging through getTongling and
		// its own loading flag.
		tonglingMore = new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout view = (LinearLayout) inflate(R.layout.a_more_view);
				view.setBackgroundColor(getResources().getColor(R.color.white));
				TextView moreTv = findTextViewById(R.id.moreTv, view);
				ProgressBar pb = findProgressBarById(R.id.pb, view);
				if (tonglingHasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!tonglingLoadingMore) {
						tonglingLoadingMore = true;
						getTongling();
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return view;
			}
		};
		tonglingAdap = new AdapTongLing();
		tonglingHlv.setAdapter(tonglingAdap);
		tonglingHlv.setonRefreshListener(this);
		// Same click handling as the same-location list, reading users from tonglings.
		tonglingHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				try {
					User u = tonglings.get(position - 1);
					long uid = u.getId();
					if (uid > 0) {
						AccountManager accountMgr = AccountManager
								.getInstance();
						User nowAccount = accountMgr
								.getNowUser(getContext());
						if (nowAccount != null) {
							if (nowAccount.getId() == u.getId()) {
								Intent intent = new Intent(getContext(),
										MyInfoDetailAct.class);
								intent.putExtra("user", AccountManager
										.getInstance().getNowUser(getContext()));
								openActForNew(intent);
								return;
							}
						}
						Intent intent = new Intent(getContext(),
								ActUserInfo.class);
						intent.putExtra("uid", uid);
						intent.putExtra("is_back", true);
						openActForResult(intent, REQUEST_CODE_BLACK);
					}
				} catch (Exception e) {
					logThrowable(e);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Only the visible tab reloads; resetting its cursor to 0 makes the reply replace the list
		// rather than extend it.
		if (nowIndex == 0) {
			tongchengFromSeq = 0;
			getTongcheng();
		} else if (nowIndex == 1) {
			tonglingFromSeq = 0;
			getTongling();
		}
	}

	protected void getTongcheng() {
		new UserAPI(getContext()).searchSame(province, city, tongchengFromSeq,
				getPageSize(), getHttpCallBack());
	}

	protected void getTongling() {
		// Same-birth page keyed by the baby's birthday and the tongling cursor; the reply goes to
		// tsSearchSameBirth.
		new UserAPI(getContext()).searchSame(baby
				.getBirthday(), tonglingFromSeq, getPageSize(),
				getHttpCallBack());
	}

	@HttpMethod(TaskType.TS_SEARCH_SAME_LOC)
	protected void tsSearchSameLoc(String result, int responseCode) {
		// Cleared first, so the footer can start another load even if parsing below fails.
		tongchengLoadingMore = false;
		try {
			ReturnArray<User> ra = getReturnArray(User.class, result);
			if (raOk(ra)) {
				ArrayList<User> array = ra.getReturnArray();
				// Cursor 0 means first load or refresh, so the list is replaced. Example: a first
				// page whose last user has seq 95 sets the cursor to 95, and the next footer load
				// sends 95, so its rows are appended.
				if (tongchengFromSeq <= 0) {
					tongchengs = array;
				} else {
					tongchengs.addAll(array);
				}
			}
			// The has-more flag comes from the reply and controls whether the footer keeps paging.
			tongchengHasMore = ra.isHasMore();
			// The new cursor is the seq of the last user now held; an empty list keeps the old
			// cursor.
			if (tongchengs != null && tongchengs.size() > 0) {
				tongchengFromSeq = tongchengs.get(tongchengs.size() - 1)
						.getSeq();
			}
			tongchengAdap.notifyDataSetChanged();
			// Ends any pull-to-refresh animation on this list.
			tongchengHlv.onRefreshComplete();
		} catch (Exception e) {
			logThrowable(e);
		}
		// Runs after both success and a caught failure, so the progress dialog is dismissed either
		// way.
		dialogCancel(dialog);
	}

	@HttpMethod(TaskType.TS_SEARCH_SAME_BIRTH)
	protected void tsSearchSameBirth(String result, int responseCode) {
		// Mirror of tsSearchSameLoc for the same-birth list, its cursor and its flags.
		tonglingLoadingMore = false;
		try {
			ReturnArray<User> ra = getReturnArray(User.class, result);
			if (raOk(ra)) {
				ArrayList<User> array = ra.getReturnArray();
				if (tonglingFromSeq <= 0) {
					tonglings = array;
				} else {
					tonglings.addAll(array);
				}
			}
			tonglingHasMore = ra.isHasMore();
			if (tonglings != null && tonglings.size() > 0) {
				tonglingFromSeq = tonglings.get(tonglings.size() - 1).getSeq();
			}
			tonglingAdap.notifyDataSetChanged();
			tonglingHlv.onRefreshComplete();
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(dialog);
	}

	public void clickBack(View v) {
		closeAct();
	}

	public void clickTongcheng(View v) {
		clickTag(0);
	}

	public void clickTongling(View v) {
		// The search needs a baby birthday, so this tab opens only for an account with at least
		// one baby, and the first baby is used.
		ArrayList<Baby> babys = nowUser
				.getBabaies();
		if (babys != null && babys.size() > 0) {
			baby = babys.get(0);
			// Fetches only while the list is empty; later switches reuse the loaded rows, and
			// pull-down handles reloading.
			if (tonglings == null || tonglings.size() <= 0) {
				new UserAPI(getContext()).searchSame(baby
						.getBirthday(), tonglingFromSeq, getPageSize(),
						getHttpCallBack());
			}
			clickTag(1);
		} else {
			toast("请先设置宝宝信息");
		}
	}

	private void clickTag(int i) {
		// Reselecting the current tab does nothing; because nowIndex starts at 0, a first tap on
		// the same-location tab is ignored too.
		if (i == nowIndex) {
			return;
		}
		nowIndex = i;
		// The selected tab gets white text and shows its indicator and list; the other tab turns
		// gray and hides both.
		for (int j = 0; j < 2; j++) {
			View view = views[j];
			TextView tv = tvs[j];
			ImageView iv = ivs[j];
			if (j == i) {
				tv.setTextColor(getResources().getColor(R.color.white));
				viewShow(iv);
				viewShow(view);
			} else {
				tv.setTextColor(getResources().getColor(
						R.color.search_tag_gray));
				viewGone(iv);
				viewGone(view);
			}
		}
	}

	/**
	 * Adapter over tongchengs with one trailing footer row.
	 */
	private class AdapTongCheng extends BaseAdap {

		@Override
		public Activity getAdapActivity() {
			return ActFindFriends.this.getActivity();
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			// one extra row for the load-more footer
			int size = tongchengs == null ? 0 : tongchengs.size();
			return size + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The last position is the footer, rebuilt through tongchengMore on every call, so
			// drawing it can start a page load.
			if (position == getCount() - 1) {
				view = tongchengMore.moreView(0, null);
			} else {
				// A recycled view is reused only when it is a user row; the footer has no nickname
				// view and forces a fresh inflate.
				if (view == null
						|| view.findViewById(R.id.i_shequ_detail_user_follow_tv_nickname) == null) {
					view = inflate(R.layout.a_act_fans_list_item);
				}
				User u = tongchengs.get(position);
				TextView babayNameTv = findTextViewById(R.id.babayNameTv, view);
				TextView birthdayTv = findTextViewById(R.id.birthdayTv, view);
				ArrayList<Baby> babys = u.getBabaies();
				if (collectionIsNotBlank(babys)) {
					Baby one = babys.get(0);
					// Gender 0 gets the girl color for the baby name, and any other value gets the
					// boy color.
					if (one.getGender() == 0) {
						babayNameTv.setTextColor(getContext().getResources()
								.getColor(R.color.xiaoxi_comment_babay_name_girl));
					} else {
						babayNameTv.setTextColor(getContext().getResources()
								.getColor(R.color.xiaoxi_comment_babay_name_boy));
					}
					setFaceText(babayNameTv, one.getName());
				} else {
					setText(babayNameTv, "");
				}
				String info = u.getInfo();
				if (StringUtils.isEmpty(info)) {
					info = "暂时没有简介哟";
				}
				setFaceText(birthdayTv, info);
				// Registers the @ and follow areas of the row for clicks; these ids match the
				// @ClickMethod handlers clickAt and clickFollow.
				ActFindFriends.this.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_at, view);
				ActFindFriends.this.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_follow,
						view);
				{
					// Copies the User's relation into the UserUtils cache that clickFollow reads;
					// 1 means already followed and shows the remove icon, and any other value
					// shows the add icon.
					int relation = u.getRelation();
					UserUtils.setRelation(getContext(), u.getId(), relation);
					ImageView followIv = findImageViewById(R.id.relationIv,
							view);
					followIv
							.setBackgroundResource(relation != 1 ? R.drawable.icon_fans_add
									: R.drawable.icon_follow_delete);
				}
				{
					TextView tv = findTextViewById(
							R.id.i_shequ_detail_user_follow_tv_nickname, view);
					setFaceText(tv, u.getNickname());
				}
				{
					CircularImageView iv = (CircularImageView) view.findViewById(R.id.avatarCiv);
					setImageViewSrc(iv, u.getFaceUrl(),
							R.drawable.i_default_avatar);
				}
				{
					ImageView iv = findImageViewById(
							R.id.i_shequ_detail_user_follow_iv_grade, view);
					setImageView(iv, u.getGradeUrl(), true);
				}
			}
			return view;
		}
	}

	@ClickMethod({ R.id.i_shequ_detail_user_follow_list_item_ll_at })
	protected void clickAt(View v) {
		User u = null;
		try {
			if (nowIndex == 0) {
				// The tapped area's list position minus one gives the user index in whichever tab
				// is showing.
				int i = tongchengHlv.getPositionForView(v);
				u = tongchengs.get(i - 1);
			} else {
				int i = tonglingHlv.getPositionForView(v);
				u = tonglings.get(i - 1);
			}

			// Without an account the tap goes to login instead of the @ composer.
			if (hasUser()) {
				Intent intent = new Intent(this, ActWriteAt.class);
				intent.putExtra("nickname", u.getNickname());
				openActForNew(intent);
			} else {
				Intent intent = new Intent(this, ActLogin.class);
				openActForNew(intent);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@ClickMethod({ R.id.i_shequ_detail_user_follow_list_item_ll_follow })
	protected void clickFollow(View v) {
		try {
			// The icon is looked up inside the tapped area so the callbacks can switch it
			// directly.
			final ImageView followIv = findImageViewById(R.id.relationIv, v);
			if (!hasUser()) {
				Intent intent = new Intent(this, ActLogin.class);
				openActForResult(intent, REQUEST_CODE_LOGIN);
			} else {
				final User u;
				if (nowIndex == 0) {
					int i = tongchengHlv.getPositionForView(v);
					u = tongchengs.get(i - 1);
				} else {
					int i = tonglingHlv.getPositionForView(v);
					u = tonglings.get(i - 1);
				}

				// A user cannot follow themselves; this compares against the account read now, not
				// the one cached in nowUser.
				if (AccountManager.getInstance().getNowUser(getContext())
						.getId() == u.getId()) {
					toast("对不起，自己不能关注自己哦！");
				} else {
					// State comes from the relation cache filled by getView, not from the User
					// object; 1 sends an unfollow, and anything else sends a follow.
					int relation = UserUtils.getRelation(getContext(), u.getId());
					// Stored in the field so the callbacks below dismiss this dialog.
					dialog = getAlertDialog();
					if (relation != 1) {
						new UserAPI(getContext()).concernUserTask(u.getId(),
								new HttpCallBack() {
									@Override
									public void callBack(final HttpTask task) {
										// Reply handling moves to the UI thread because it changes
										// views and shows toasts.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													JSONObject obj = new JSONObject(task.getData());
													Status s = JsonUtils.jsonObjectToBean(Status.class, obj);
													// Code 0 means success: the cache, the User, the
													// follow count and the icon all move to followed, so
													// later taps and rebuilt rows agree.
													if (s.getCode() == 0) {
														UserUtils.setRelation(getContext(), u.getId(),
																1);
														u.setRelation(1);
														UserUtils.addFollowCount(getContext(), 1);
														setImageViewBg(followIv, R.drawable.icon_follow_delete);
														toast("关注成功");
													} else {
														toast("关注失败了:" + s.getDesc());
													}
												} catch (Exception e) {
													logThrowable(e);
												}
												// Dismissed whether the call succeeded, failed or
												// threw while parsing.
												dialogCancel(dialog);
											}
										});
									}
								});
					} else {
						new UserAPI(getContext()).unConcernUserTask(
								u.getId(), new HttpCallBack() {
									@Override
									public void callBack(final HttpTask task) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													JSONObject obj = new JSONObject(task.getData());
													Status s = JsonUtils.jsonObjectToBean(Status.class, obj);
													// On success the relation becomes -1, the follow
													// count drops by one and the add icon comes back.
													if (s.getCode() == 0) {
														UserUtils.setRelation(getContext(), u.getId(),
																-1);
														u.setRelation(-1);
														UserUtils.addFollowCount(getContext(), -1);
														setImageViewBg(followIv, R.drawable.icon_fans_add);
														toast("取消关注成功");
													} else {
														toast("取消关注失败了:" + s.getDesc());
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
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	/**
	 * Adapter over tonglings, built the same way as AdapTongCheng.
	 */
	private class AdapTongLing extends BaseAdap {

		@Override
		public Activity getAdapActivity() {
			return ActFindFriends.this.getActivity();
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			// one extra row for the load-more footer
			int size = tonglings == null ? 0 : tonglings.size();
			return size + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// This footer drives same-birth paging through tonglingMore.
			if (position == getCount() - 1) {
				view = tonglingMore.moreView(0, null);
			} else {
				if (view == null
						|| view.findViewById(R.id.i_shequ_detail_user_follow_tv_nickname) == null) {
					view = inflate(R.layout.a_act_fans_list_item);
				}
				User u = tonglings.get(position);
				TextView babayNameTv = findTextViewById(R.id.babayNameTv, view);
				TextView birthdayTv = findTextViewById(R.id.birthdayTv, view);
				ArrayList<Baby> babys = u.getBabaies();
				if (collectionIsNotBlank(babys)) {
					Baby one = babys.get(0);
					if (one.getGender() == 0) {
						babayNameTv.setTextColor(getContext().getResources()
								.getColor(R.color.xiaoxi_comment_babay_name_girl));
					} else {
						babayNameTv.setTextColor(getContext().getResources()
								.getColor(R.color.xiaoxi_comment_babay_name_boy));
					}
					setFaceText(babayNameTv, one.getName());
				} else {
					setText(babayNameTv, "");
				}
				String info = u.getInfo();
				if (StringUtils.isEmpty(info)) {
					info = "暂时没有简介哟";
				}
				setFaceText(birthdayTv, info);
				ActFindFriends.this.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_at, view);
				ActFindFriends.this.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_follow,
						view);
				{
					// Same relation caching as the other adapter, so clickFollow finds the state
					// for rows on either tab.
					int relation = u.getRelation();
					UserUtils.setRelation(getContext(), u.getId(), relation);
					ImageView followIv = findImageViewById(R.id.relationIv, view);
					followIv.setBackgroundResource(relation != 1 ? R.drawable.icon_fans_add
							: R.drawable.icon_follow_delete);
				}
				{
					TextView tv = findTextViewById(R.id.i_shequ_detail_user_follow_tv_nickname, view);
					setFaceText(tv, u.getNickname());
				}
				{
					CircularImageView iv = (CircularImageView) view
							.findViewById(R.id.avatarCiv);
					setImageViewSrc(iv, u.getFaceUrl(),
							R.drawable.i_default_avatar);
				}
				{
					ImageView iv = findImageViewById(R.id.i_shequ_detail_user_follow_iv_grade,
							view);
					setImageView(iv, u.getGradeUrl(), true);
				}
			}
			return view;
		}
	}
}
