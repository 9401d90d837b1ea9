/*
 * Shows posts for the label passed in the "lable" extra through AdapMyStatus, with the label as
 * the title. The first page is requested from seq 0 at creation and again from the left title
 * button, and its response replaces the adapter's list. Later pages load only when the user taps
 * the footer's more row, and their response is appended. Both responses move fromSeq to the last
 * item's seq.
 */
package com.sellatro.baby.act.shequ;

import android.app.Activity;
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
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Label;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.adap.AdapMyStatus;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签博客信息
 * 
 */
public class ActLabelBlogOld extends BaseActivity {

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton lfRefreshIb;

	@InjectView(R.id.hlv)
	private ListView userBlogLv;

	private AdapMyStatus userBlogAdap;

	private Label label;

	/**
	 * Cursor for the next page: the seq of the last item from the most recent non-empty response.
	 */
	private long fromSeq = 0;

	private long uid;

	/**
	 * Taken from the latest response; chooses between the end-of-list footer and the tappable more
	 * footer.
	 */
	private boolean hasMore;

	private AlertDialog alertDialog;

	/**
	 * Cleared when a more request is sent and set again only by the more response handler, so
	 * repeated taps send one request at a time.
	 */
	Boolean clickmoreFlag = true;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_my_status);

		label = (Label) getIntent().getSerializableExtra("lable");
		this.onInitView();

		new MicroblogAPI(getContext()).userLabelContent(label.getLabel(), 0, getPageSize(), getHttpCallBack());
	}

	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		// The left title button acts as a refresh button here, not as back; see refreshClickLeft.
		lfRefreshIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
		setText(titleTv, "#" + label.getLabel() + "#");
		this.initLv();
	}

	private void initLv() {
		userBlogAdap = new AdapMyStatus(this, new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				// adjustWidth from the adapter sets the footer's width, and its height wraps its
				// content.
				LinearLayout.LayoutParams filParams = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout moreLayout;
				if (!hasMore) {
					moreLayout = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total,
							moreLayout);
					noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					noItemLl.setLayoutParams(filParams);
				} else {
					moreLayout = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					// Registers the more row's click so that it reaches clickMore.
					setClick(R.id.i_bobao_list_item_more_ll_total, moreLayout);
					LinearLayout moreLl = findLinearLayoutById(
							R.id.i_bobao_list_item_more_ll_total, moreLayout);
					moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					moreLl.setLayoutParams(filParams);
				}
				return moreLayout;
			}

		}) {
			@Override
			public Context getContext() {
				return getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActLabelBlogOld.this.getActivity();
			}
		};

		userBlogLv.setAdapter(userBlogAdap);
		userBlogLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows for which the adapter reports a positive id open the detail screen.
				if (id > 0) {
					Intent intent = new Intent(ActLabelBlogOld.this, ActStatusDetail.class);
					intent.putExtra("id", id);
					openActForNew(intent);
				}
			}
		});
	}

	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view) {
		if (this.clickmoreFlag) {
			this.clickmoreFlag = false;
			new UserAPI(getContext()).getUserBloglistMore(uid + "", fromSeq + "", getPageSize(), this);
			// The response to this label page request goes to getUserBolgListMore, which appends
			// it.
			new MicroblogAPI(getContext()).userLabelContentMore(label.getLabel(), fromSeq, getPageSize(), getHttpCallBack());
		}
	}

	/**
	 * 左侧刷新按钮
	 * 
	 * @param view
	 *            对象
	 */
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void refreshClickLeft(View view) {
		// Reloads from seq 0 and shows a dialog that the first-page handler dismisses.
		new MicroblogAPI(getContext()).userLabelContent(label.getLabel(), 0, getPageSize(), getHttpCallBack());
		alertDialog = getAlertDialog();
	}

	/*
	 * 获取用户博客列表
	 */
	@HttpMethod(TaskType.TS_USER_LABEL_CONTENT)
	protected void getUserBolgList(String responseString, int responseCode) {
		try {
			JSONObject jo = new JSONObject(responseString);
			hasMore = jo.getBoolean("hasMore");
			JSONArray jsonArray = this.resultReturnDataArray(jo);
			// An empty data array leaves the adapter's current list as it is.
			if (jaIsNotBlank(jsonArray)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < jsonArray.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, jsonArray.getJSONObject(i));
					contentLists.add(contentList);
					if (i == (jsonArray.length() - 1)) {
						fromSeq = contentList.getSeq();
					}
				}
				// setContentList replaces the shown list with this page.
				userBlogAdap.setContentList(contentLists);
			}
		} catch (Exception e) {
			this.logThrowable(e);
		}
		this.dialogCancel(alertDialog);
	}

	@HttpMethod(TaskType.TS_USER_LABEL_CONTENT_MORE)
	protected void getUserBolgListMore(String responseString, int responseCode) {
		try {
			JSONObject jo = new JSONObject(responseString);
			hasMore = jo.getBoolean("hasMore");
			JSONArray jsonArray = this.resultReturnDataArray(jo);
			if (jaIsNotBlank(jsonArray)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < jsonArray.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, jsonArray.getJSONObject(i));
					contentLists.add(contentList);
					if (i == (jsonArray.length() - 1)) {
						fromSeq = contentList.getSeq();
					}
				}
				// setContentListMore appends this page after the posts already shown.
				userBlogAdap.setContentListMore(contentLists);
			}
		} catch (Exception e) {
			this.logThrowable(e);
		}
		// This sits outside the try, so the more row works again even when parsing failed.
		clickmoreFlag = true;
	}

}
