/*
 * Shows the user's followed feed in a list backed by AdapMyStatus, with the left title button
 * reused as a refresh button. onCreateAct and the refresh click request the first page with seq 0;
 * the answer goes to getUserBolgList, which replaces the adapter's list. The footer's "more" row
 * calls clickMore, whose answer goes to getUserBolgListMore, which appends. Both handlers set
 * hasMore, which the footer builder reads, and move fromSeq to the last item's seq for the next
 * page request.
 */
package cn.com.melnovia.ui.shequ;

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
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.adap.AdapMyStatus;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyIndexAct extends BaseActivity {
	@InjectView(R.id.hlv)
	private ListView LabelLv;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton refreshIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	private AdapMyStatus userBlogAdap;
    /**
     * Updated by both handlers; the footer builder shows the end-of-list layout when false and the
     * clickable "more" layout when true.
     */
    private boolean hasMore;
    private String label;
    /**
     * Seq of the last item received by either handler; clickMore sends it as the cursor.
     */
    private long fromSeq;
    /**
     * Set only by the refresh click, so it is null for the initial load.
     */
    private AlertDialog alertDialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_label_blog);
		onInitView();
		new MicroblogAPI(getContext()).getMyIndexTask(0L, getPageSize(),this);

	}

	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		// The left button keeps the click handler below, which refreshes instead of going back.
		refreshIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
		setText(titleTv, "我的关注");
		initLv();
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void refreshClickLeft(View v) {
		alertDialog = getAlertDialog();
		new MicroblogAPI(getContext()).getMyIndexTask(0L, getPageSize(), this);
	}

	private void initLv() {
		userBlogAdap = new AdapMyStatus(this, new MoreView() {
			@Override
			public View moreView(int w, Object data) {
				LinearLayout ll = null;
				// Width comes from the adapter's argument; height wraps the content.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (!hasMore) {
					ll = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout no_item_ll_total = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, ll);
					no_item_ll_total.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					no_item_ll_total.setLayoutParams(lp);
				} else {
					ll = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					// Registers the "more" row for the @ClickMethod handler clickMore.
					setClick(R.id.i_bobao_list_item_more_ll_total, ll);
					LinearLayout i_bobao_list_item_more_ll_total = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total, ll);
					i_bobao_list_item_more_ll_total.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					i_bobao_list_item_more_ll_total.setLayoutParams(lp);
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
				return MyIndexAct.this.getActivity();
			}
			
		};
		LabelLv.setAdapter(userBlogAdap);
		LabelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
				// Only rows whose adapter id is positive open the detail screen, and that id is
				// passed as the post id.
				if (id>0) {
					Intent intent=new Intent(MyIndexAct.this,ActStatusDetail.class);
					intent.putExtra("id", id);
					openActForNew(intent);
				}
				
			}
		});

	}
    /**
     * True when no "more" request is pending; clickMore clears it and the more handler sets it
     * again at its end.
     */
    Boolean clickmoreFlag=true;
	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view) {
		// ignore further clicks until the pending page has arrived
		if (clickmoreFlag) {
			clickmoreFlag=false;
			new MicroblogAPI(getContext()).getMyIndexMoreTask(fromSeq, getPageSize(), this);
		}
	}

	@HttpMethod(TaskType.MY_INDEX)
	protected void getUserBolgList(String content, int responseCode) {
		try {
			JSONObject jo = new JSONObject(content);
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = resultReturnDataArray(jo);
			// A response without items leaves the adapter's current list untouched, while hasMore
			// still changes.
			if (jaIsNotBlank(ja)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < ja.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, ja.getJSONObject(i));
					contentLists.add(contentList);
					if (i == ja.length() - 1) {
						fromSeq = contentList.getSeq();
					}
				}
				userBlogAdap.setContentList(contentLists);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}
	@HttpMethod(TaskType.MY_INDEX_MORE)
	protected void getUserBolgListMore(String content, int responseCode) {
		try {
			JSONObject jo = new JSONObject(content);
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < ja.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, ja.getJSONObject(i));
					contentLists.add(contentList);
					if (i == ja.length() - 1) {
						fromSeq = contentList.getSeq();
					}
				}
				userBlogAdap.setContentListMore(contentLists);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// Reset after the try, so a failed or empty page still allows another click.
		clickmoreFlag=true;
	}
}
