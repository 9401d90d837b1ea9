/*
 * Shows a paged list of the favorites belonging to the user whose uid arrives in the intent.
 * onCreate sends the first-page request with this activity as the callback, and the @HttpMethod
 * handlers parse each page, record hasMore and the last item's seq as the next cursor, and fill
 * the adapter. Later pages are requested by clicking the list or when the adapter builds its
 * footer row while hasMore is set, and clickmoreFlag keeps at most one such request pending.
 * Tapping an item opens its detail screen, and on return an item the owner has uncollected is
 * removed.
 */
package com.sellatro.baby.act.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.adap.AdapCollections;
import com.sellatro.baby.core.ui.base.BaseActivity;
import cn.com.melnovia.compenent.HeadListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActCollections extends BaseActivity {

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_shequ_detail_user_favorite_lv)
	private HeadListView userFavoriteLv;
	private AdapCollections userFavoriteAdap;

	private AlertDialog dialog;

	private long uid;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_detail_user_favorite);
		// Without the extra, uid is -1, and that value is passed unchanged to the API calls and to
		// isMe.
		uid = getIntent().getLongExtra("uid", -1);
		onInitView();
		// This dialog is dismissed by getUserFavoriteList once the first page has been handled.
		dialog = getAlertDialog();
		// The cursor 0L asks for the first page, which is answered through getUserFavoriteList.
		new UserAPI(getContext()).getUserFavorite(uid, 0L, getPageSize(), this);
	}

	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		setText(titleTv, "收藏");
		// 初始化listview
		initLv();
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickBack(View view) {
		closeAct();
	}

	// 初始化listview
	private void initLv() {
		userFavoriteAdap = new AdapCollections(this, new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object data) {
				LinearLayout moreView = (LinearLayout) inflate(R.layout.a_more_view);
				moreView.setBackgroundColor(getResources().getColor(
						R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, moreView);
				ProgressBar pb = findProgressBarById(R.id.pb, moreView);
				// Building the footer row with hasMore set also starts the next page request,
				// using the last seq as cursor, unless one is already pending.
				if (hasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);

					if (clickmoreFlag) {
						clickmoreFlag = false;
						new UserAPI(getContext()).getUserFavoriteMore(uid, fromSeq,
								getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return moreView;
			}
		}) {
			// The adapter gets the application context for resources and this activity where it
			// needs an Activity.
			@Override
			public Context getContext() {
				return ActCollections.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActCollections.this.getActivity();
			}
		};
		userFavoriteLv.setAdapter(userFavoriteAdap);
		userFavoriteLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows without a positive id are ignored, and position - 1 converts the list
				// position to an adapter index by skipping one leading row.
				if (id > 0) {
					oprateItem = (AreaContent) userFavoriteAdap.getItem(position - 1);
					logInfo("oprateItem:" + oprateItem);
					Intent intent = new Intent(ActCollections.this,
							ActStatusDetail.class);
					intent.putExtra("id", id);
					// 收藏
					intent.putExtra("is_collect", isMe(uid));
					openActForNewAndResult(intent, REQUEST_CODE_COLLECT);
				}
			}
		});
	}

	// 分页起始序号（最后一条的seq）
	private long fromSeq;
	// 是否还有
	private boolean hasMore;
	// 之前之前点击了
	protected AreaContent oprateItem;
	protected static final int REQUEST_CODE_COLLECT = 0;
	/**
	 * False while a more-page request is pending; only getShequContentListMore sets it back to
	 * true.
	 */
	Boolean clickmoreFlag = true;

	// 点击更多
	@ClickMethod(R.id.i_shequ_detail_user_favorite_lv)
	protected void clickMore(View view) {
		if (clickmoreFlag) {
			clickmoreFlag = false;
			new UserAPI(getContext()).getUserFavoriteMore(uid, fromSeq,
					getPageSize(), this);
		}
	}

	// 获取数据
	@HttpMethod(TaskType.TS_GET_USER_FAVORITE)
	protected void getUserFavoriteList(String responseString, int responseCode) {
		try {
			JSONObject data = new JSONObject(responseString);
			// A missing "hasMore" field throws, which is logged and leaves the list unchanged.
			hasMore = data.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(data);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(
							AreaContent.class, resultReturnData
									.getJSONObject(i));
					contentLists.add(contentList);
					if (i == resultReturnData.length() - 1) {
						// The last item's seq becomes the next cursor, so items with seqs 30, 20
						// and 10 give fromSeq 10.
						fromSeq = contentList.getSeq();
					}
				}
				userFavoriteAdap.setContentList(contentLists);
			}
		} catch (Exception e) {
			logThrowable(e);
		}

		// Placed outside the try, so the dialog closes even when parsing fails.
		dialogCancel(dialog);

	}

	// 更多获取数据
	@HttpMethod(TaskType.TS_GET_USER_FAVORITE_MORE)
	protected void getShequContentListMore(String responseString, int responseCode) {
		try {
			JSONObject data = new JSONObject(responseString);
			hasMore = data.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(data);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(
							AreaContent.class, resultReturnData
									.getJSONObject(i));
					contentLists.add(contentList);
					if (i == resultReturnData.length() - 1) {
						fromSeq = contentList.getSeq();
					}
				}
				// Later pages go through setContentListMore instead of setContentList.
				userFavoriteAdap.setContentListMore(contentLists);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// Reset outside the try, so paging can go on after a bad or empty response.
		clickmoreFlag = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_COLLECT) {
				// 从个人收藏中进来的话，而且取消了收藏就移除掉
				boolean is_collect = data.getBooleanExtra("is_collect", true);
				// 个人中心收藏移除
				if (!is_collect && isMe(uid)) {
					userFavoriteAdap.removeItem(oprateItem);
				}
			}
		}
	}

	private boolean isMe(long uid) {
		return UserUtils.isMe(getContext(), uid);
	}

}
