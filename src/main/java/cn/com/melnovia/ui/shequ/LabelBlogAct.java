/*
 * Shows the microblog posts tagged with one label and pages through them. onCreateAct and the left
 * refresh button request the first page at offset 0. getUserBolgList parses that page into
 * AreaContent beans, gives them to the adapter with setContentList and keeps the last item's seq
 * in fromSeq. The adapter's footer shows a "more" row while the server's hasMore is true; tapping
 * it runs clickMore, which requests items after fromSeq. getUserBolgListMore hands those to
 * setContentListMore. clickmoreFlag blocks a second more-request until the pending one's response
 * has been handled.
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
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Label;
import cn.com.melnovia.ui.adapter.UserBlogAdap;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelBlogAct  extends BaseAct{
	 private UserBlogAdap userBlogAdap;
	 private long uid;//用户ID
	 /**
	  * Paging cursor: the seq of the last item of the most recent page, starting at 0, and sent as
	  * the offset for the next "more" request.
	  */
	 private  long fromSeq;//最后一条数据ID
	 /**
	  * Copied from the server's "hasMore" field on every response; read by the footer builder to
	  * choose between the "more" row and the no-more row.
	  */
	 private boolean hasMore;//加载更多Button
	 /**
	  * True while no "more" request is pending; it is set back to true only in
	  * getUserBolgListMore.
	  */
	 Boolean clickmoreFlag=true;
	 private  AlertDialog alertDialog;
	 private Label label;
	 
	@InjectView(R.id.i_title_bar_tv_title)
	 private TextView titleTv;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton lfRefreshIb;
	@InjectView(R.id.i_shequ_detail_user_blog_lv)
	private  ListView userBlogLv;
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_detail_user_blog);
		// The extra key is spelled "lable" and the sender must use the same key; label must be
		// non-null because onInitView and the request below dereference it.
		label=(Label) getIntent().getSerializableExtra("lable");
		onInitView();
		MicroblogAPI microblogAPI = new MicroblogAPI(getContext());
		microblogAPI.userLabelContent(label.getLabel(), 0, getPageSize(), getHttpCallBack());
	}

	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		lfRefreshIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
		setText(titleTv, "#"+label.getLabel()+"#");
		initLv();
	}

	private void initLv() {
		userBlogAdap=new UserBlogAdap(this,new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout ll;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The footer is chosen from hasMore as it is when the adapter builds the row; for
				// example, after a response with hasMore false the no-item layout is used, and it
				// has no click binding.
				if (!hasMore) {
					ll = (LinearLayout) LabelBlogAct.this.inflate(R.layout.i_bobao_list_no_item);
					LinearLayout ll1 = LabelBlogAct.this.findLinearLayoutById(
							R.id.i_bobao_list_no_item_ll_total, ll);
					ll1.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					ll1.setLayoutParams(lp);
				} else {
					ll = (LinearLayout) LabelBlogAct.this.inflate(R.layout.i_bobao_list_item_more);
					// Binds the row's id, the same id carried by clickMore's @ClickMethod, so
					// tapping the "more" row reaches clickMore.
					LabelBlogAct.this.setClick(R.id.i_bobao_list_item_more_ll_total,
							ll);
					LinearLayout ll2 = LabelBlogAct.this.findLinearLayoutById(
							R.id.i_bobao_list_item_more_ll_total, ll);
					ll2.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					ll2.setLayoutParams(lp);
				}
				return ll;
			}
		}) {
			@Override
			public Context getContext() {
				return LabelBlogAct.this.getApplicationContext();
			}
			
		};
		userBlogLv.setAdapter(userBlogAdap);
		userBlogLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows with a positive id open the post detail; other rows, such as any with
				// id 0, do nothing.
				if (id > 0) {
					Intent intent = new Intent(LabelBlogAct.this,
							ShequDetailMicroblogAct.class);
					intent.putExtra("id", id);
					openActForNew(intent);
				}
			}
		});
	}

	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view) {
		if (clickmoreFlag) {
			clickmoreFlag = false;
			UserAPI userAPI = new UserAPI(LabelBlogAct.this.getContext());
			// Requests with uid as a string; uid is never assigned in this class, so it stays 0.
			userAPI.getUserBloglistMore(uid + "", fromSeq + "",getPageSize(),LabelBlogAct.this);
			MicroblogAPI microblogAPI = new MicroblogAPI(getContext());
			microblogAPI.userLabelContentMore(label.getLabel(), fromSeq, getPageSize(), getHttpCallBack());
		}
	}
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void refreshClickLeft(View view) {
		MicroblogAPI microblogAPI = new MicroblogAPI(getContext());
		microblogAPI.userLabelContent(label.getLabel(), 0, getPageSize(), getHttpCallBack());
		// The dialog created here is dismissed by getUserBolgList, so it closes only after the
		// refreshed page has been handled.
		alertDialog = getAlertDialog();
	}
	@HttpMethod(TaskType.TS_USER_LABEL_CONTENT)
	protected void getUserBolgList(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			// If "hasMore" is missing, getBoolean throws, the catch runs, and the list and fromSeq
			// keep their old values.
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			// An empty or missing array leaves the adapter and fromSeq unchanged.
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					JSONObject nowJo = resultReturnData.getJSONObject(i);
					AreaContent contentList = BeanUtils.nowBean(
							AreaContent.class, nowJo);
					contentLists.add(contentList);
					// Only the last element sets the cursor; for items with seq 30, 25 and 20,
					// fromSeq becomes 20.
					if (i == resultReturnData.length() - 1) {
						fromSeq = contentList.getSeq();
					}
				}
				userBlogAdap.setContentList(contentLists);
			}
		} catch (Exception e) {
			exception(e);
		}
		// Placed after the try, so the dialog is dismissed even when parsing fails.
		dialogCancel(alertDialog);
	}
	@HttpMethod(TaskType.TS_USER_LABEL_CONTENT_MORE)
	protected void getUserBolgListMore(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					JSONObject nowJo = resultReturnData.getJSONObject(i);
					AreaContent contentList = BeanUtils.nowBean(
							AreaContent.class, nowJo);
					contentLists.add(contentList);
					if (i == resultReturnData.length() - 1) {
						// set FromSeq
						fromSeq = contentList.getSeq();
					}
				}
				userBlogAdap.setContentListMore(contentLists);
			}
		} catch (Exception e) {
			exception(e);
		}
		// Outside the try, so a failed or unparseable response still re-enables the "more" row.
		clickmoreFlag = true;
	}
	
}
