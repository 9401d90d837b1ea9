/*
 * Shows the posts for one label passed in the "lable" extra, page by page. onCreateAct sends the
 * first request from seq 0, the left title button repeats it behind a dialog, and the footer built
 * by the MoreView callback sends follow-up requests from fromSeq. The two @HttpMethod handlers
 * parse the replies and update the shared hasMore and fromSeq fields. They then pass the parsed
 * AreaContent list to the adapter: the first page through setContentList, later pages through
 * setContentListMore.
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
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.adap.AdapMyStatus;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**标签内容
 * */
public class ActLabelContent extends BaseActivity {
	
	@InjectView(R.id.hlv)
	private ListView LabelLv;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton refreshIb;
	/**
	 * Seq of the last item in the most recent non-empty page, used as the cursor for the next more
	 * request; a page whose items end with seq 80 makes the next request start from 80.
	 */
	private long fromSeq;
	/**
	 * Set from each reply's hasMore field; moreView reads it to choose the end-of-list footer or
	 * the clickable more footer.
	 */
	private boolean hasMore;
	private AdapMyStatus userBlogAdap;
	private String label;
	/**
	 * Set only by refreshClickLeft, so it is still null when the reply to the first load reaches
	 * dialogCancel.
	 */
	private AlertDialog alertDialog;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_label_blog);
		label = getIntent().getStringExtra("lable");
		userBlogAdap = new AdapMyStatus(this,new MoreView() {
			@Override
			public View moreView(int width, Object tag) {
				// -2 is LayoutParams.WRAP_CONTENT; the width comes from the adapter's call.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, -2);
				LinearLayout ll;
				if(!hasMore) {
					ll = (LinearLayout)inflate(R.layout.i_bobao_list_no_item);
					LinearLayout llTotal = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, ll);
					llTotal.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					llTotal.setLayoutParams(lp);
					
				} else {
					ll = (LinearLayout)inflate(R.layout.i_bobao_list_item_more);
					// Binds the footer row so taps reach clickMore, whose @ClickMethod uses the
					// same id.
					setClick(R.id.i_bobao_list_item_more_ll_total, ll);
					LinearLayout llTotal = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total, ll);
					llTotal.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					llTotal.setLayoutParams(lp);
				}
				return ll;
			}
		}) {
			
			@Override
			public Context getContext() {
				return ActLabelContent.this.getApplicationContext();
			}
			
			@Override
			public Activity getAdapActivity() {
				return ActLabelContent.this.getActivity();
			}
		};
		LabelLv.setAdapter(userBlogAdap);
		LabelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows with a positive adapter id open the detail screen, which receives that
				// id as the long extra "id".
				if(id>0) {
					Intent intent =new Intent(ActLabelContent.this,ActStatusDetail.class);
					intent.putExtra("id", id);
					openActForNew(intent);
				}
			}
		});
		
		new MicroblogAPI(getContext()).getLabelBlogTask(0, label, getPageSize(),this);
	}
	
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void refreshClickLeft(View v) {
		// Kept in the field so getUserBolgList can dismiss it once the reply is handled.
		alertDialog = getAlertDialog();
		
		new MicroblogAPI(getContext()).getLabelBlogTask(0, label, getPageSize(),this);
	}
	
	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view) {
		new MicroblogAPI(getContext()).getLabelBlogMoreTask(fromSeq, label, getPageSize(), this);
	}
	
	@HttpMethod(TaskType.TS_LABEL_BLOG)
	protected void getUserBolgList(String str, int responseCode) {
		try {
			JSONObject jo = new JSONObject(str);
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = resultReturnDataArray(jo);
			
			if(jaIsNotBlank(ja)) {
				ArrayList<AreaContent> lists = new ArrayList<AreaContent>();
				for(int i=0; i<ja.length(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					AreaContent ac = BeanUtils.nowBean(AreaContent.class, jsonObject);
					lists.add(ac);
					if(i == ja.length() -1) {
						fromSeq = ac.getSeq();
					}
				}
				// A blank array skips this block, so the list keeps its earlier content.
				userBlogAdap.setContentList(lists);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// Outside the try, so the refresh dialog is dismissed even when parsing fails.
		dialogCancel(alertDialog);
	}
	
	@HttpMethod(TaskType.TS_LABEL_BLOG_MORE)
	protected void getUserBolgListMore(String str, int responseCode) {
		// Same parsing as the first page, but the rows go to setContentListMore and no dialog is
		// touched.
		try {
			JSONObject jo = new JSONObject(str);
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = resultReturnDataArray(jo);
			
			if(jaIsNotBlank(ja)) {
				ArrayList<AreaContent> lists = new ArrayList<AreaContent>();
				for(int i=0; i<ja.length(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					AreaContent ac = BeanUtils.nowBean(AreaContent.class, jsonObject);
					lists.add(ac);
					if(i == ja.length() -1) {
						fromSeq = ac.getSeq();
					}
				}
				userBlogAdap.setContentListMore(lists);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

}
