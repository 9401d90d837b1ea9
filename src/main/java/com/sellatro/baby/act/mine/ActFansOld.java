/*
 * Shows the followers of the user id from the intent through the AdapFans adapter, with separate
 * task types for the first page and for later pages. getUserFavoriteList replaces the adapter's
 * content and getShequContentListMore appends to it; both take hasMore from the response and move
 * fromSeq to the last user's seq. Next pages are requested either when the footer row is drawn or
 * from clickMore, and clickmoreFlag keeps at most one such request pending. A row tap remembers
 * the user and opens the profile screen, whose result can remove that user from the list.
 */
package com.sellatro.baby.act.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActWriteAt;
import com.sellatro.baby.adap.AdapFans;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActFansOld extends BaseActivity {
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	/** 粉丝列表 */
	@InjectView(R.id.hlv)
	private ListView userFansLv;
	/** fans适配器 */
	private AdapFans userFansAdap;
	/** 用户id */
	private long uid;
	/**
	 * User from the last row tap or @ click; onActivityResult removes it from the adapter when the
	 * profile screen reports it as blocked.
	 */
	private User user;
	/** 请求黑名单码 */
	protected static final int REQUEST_CODE_BLACK = 0;
	/**
	 * Seq of the last user received, used as the start of the next page.
	 */
	private long fromSeq;
	private boolean hasMore;

	/**
	 * True when no next-page request is pending; it is set false on sending and back to true only
	 * in getShequContentListMore.
	 */
	Boolean clickmoreFlag = true;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_fans);
		Intent intent = getIntent();
		uid = intent.getLongExtra("uid", -1);
		onInitView();
		// 初始化我的粉丝
		new UserAPI(getContext()).getUserFans(uid, 0, getPageSize(), this);
	}

	private void onInitView() {
		// Hides the title bar's right button and sets the screen title.
		viewGone(R.id.i_title_bar_ib_right);
		setText(titleTv, "粉丝");
		initLv();
	}

	/**
	 * 关闭页面
	 */
	@ClickMethod(R.id.i_title_bar_ib_back)
	protected void clickBack(View view) {
		closeAct();
	}

	/***
	 * 初始化lv
	 */
	private void initLv() {
		userFansAdap = new AdapFans(ActFansOld.this, new MoreView() {

			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout ll = (LinearLayout) inflate(R.layout.a_more_view);
				ll.setBackgroundColor(getResources().getColor(R.color.white));
				TextView moreTv = findTextViewById(R.id.moreTv, ll);
				ProgressBar pb = findProgressBarById(R.id.pb, ll);

				if (hasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					// This goes to getShequContentListMore, which appends and sets clickmoreFlag
					// back to true; no second request is sent while one is pending.
					if (clickmoreFlag) {
						clickmoreFlag = false;
						new UserAPI(getContext()).getUserFansMore(uid, fromSeq, getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return ll;
			}
		}) {

			@Override
			public Context getContext() {
				return getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return getActivity();
			}

		};
		userFansLv.setAdapter(userFansAdap);
		userFansLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter position excludes header rows, so the header count is subtracted
				// before reading the user.
				user = (User) userFansAdap.getItem(position - userFansLv.getHeaderViewsCount());
				// Only rows with a positive id open the profile, and that id is passed as uid.
				if (id > 0) {
					Intent intent = new Intent(ActFansOld.this, ActUserInfo.class);
					intent.putExtra("uid", id);
					intent.putExtra("is_back", true);
					openActForResult(intent, REQUEST_CODE_BLACK);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on an OK result for the profile request; is_black true drops the remembered
		// user from the list.
		if (resultCode == resultOk() && requestCode == REQUEST_CODE_BLACK) {
			boolean isBlack = data.getBooleanExtra("is_black", false);
			if (isBlack) {
				userFansAdap.deleteUser(user);
			}
		}
	}

	@ClickMethod(R.id.i_shequ_detail_list_item_ll_more)
	protected void clickMore(View v) {
		// Uses the same guard as the footer, so a tap while a page is loading sends nothing.
		if (clickmoreFlag) {
			clickmoreFlag = false;
			new UserAPI(getContext()).getUserFansMore(uid, fromSeq, getPageSize(), getHttpCallBack());
		}
	}

	@HttpMethod(TaskType.TS_GET_USER_FANS)
	protected void getUserFavoriteList(String r, int responseCode) {
		try {
			JSONObject jo = new JSONObject(r);
			// getBoolean throws when hasMore is absent, which skips the whole page and only logs.
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				ArrayList<User> list = new ArrayList<User>();
				for (int i = 0; i < ja.length(); i++) {
					User user = BeanUtils.nowBean(User.class, ja.getJSONObject(i));
					list.add(user);
					// Only the last element sets fromSeq, e.g. three users with seqs 90, 85 and 80
					// leave fromSeq at 80.
					if (i == ja.length() - 1) {
						fromSeq = user.getSeq();
					}
				}
				// An empty array leaves the current content untouched.
				userFansAdap.setContentList(list);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_GET_USER_FANS_MORE)
	protected void getShequContentListMore(String r, int responseCode) {
		try {
			JSONObject jo = new JSONObject(r);
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				ArrayList<User> list = new ArrayList<User>();
				for (int i = 0; i < ja.length(); i++) {
					User user = BeanUtils.nowBean(User.class, ja.getJSONObject(i));
					list.add(user);
					if (i == ja.length() - 1) {
						fromSeq = user.getSeq();
					}
				}
				userFansAdap.setContentListMore(list);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// Reset outside the try, so a failed parse still lets the next page be requested.
		clickmoreFlag = true;
	}

	@ClickMethod(2131296322)
	protected void clickAt(View v) {
		// Row position minus one is used as the adapter index; signed-out users go to login
		// instead of the @ composer.
		user = (User) userFansAdap.getItem(userFansLv.getPositionForView(v) - 1);

		if (hasUser()) {
			Intent intent = new Intent(this, ActWriteAt.class);
			intent.putExtra("nickname", user.getNickname());
			openActForNew(intent);
		} else {
			Intent intent = new Intent(this, ActLogin.class);
			openActForNew(intent);
		}
	}
}
