/*
 * Lists posts matching the keyword passed in as "searchKeyword", with paging. onCreateAct shows a
 * dialog and sends the first search from sequence 0. getShequSearchContentList either closes the
 * screen with a toast when there are no hits or fills the adapter and records fromSeq. The
 * footer's "more" row calls clickMore, which continues from fromSeq, and
 * getShequSearchContentListMore appends the next page. clickmoreFlag allows one "more" request at
 * a time.
 */
package cn.com.melnovia.ui.shequ;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import cn.com.melnovia.ui.adapter.ShequSearchLvAdap;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShequSearchLvAct extends BaseActivity
{
	@InjectView(R.id.i_shequ_search_lv)
	private ListView			shequSearchLv;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView			titleTv;
	private String				keyword;
	private AlertDialog			alertDialog;
	private ShequSearchLvAdap	shequSearchLvAdap;
	private long  				areaId;
	/**
	 * Boxed and null until the first page with items arrives.
	 */
	private Long              	fromSeq;
	private boolean             hasMore;
	/**
	 * False while a "more" request is in flight; getShequSearchContentListMore sets it back to
	 * true.
	 */
	Boolean clickmoreFlag = true;

	@Override
	public void onCreateAct(Bundle savedInstanceState)
	{
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_search_lv);
		Intent intent = getIntent();
		this.keyword = intent.getStringExtra("searchKeyword");
		this.areaId = intent.getLongExtra("areaId", -1);
		// Kept so that getShequSearchContentList can cancel the dialog when the first reply
		// arrives.
		alertDialog = getAlertDialog();
		onInitView();
		new MicroblogAPI(getContext()).getSearchTask(0L,"",keyword,getPageSize(), ShequSearchLvAct.this);
	}

	private void onInitView()
	{
		// Both title bar buttons are hidden, so this screen has no refresh or post action, and the
		// title is a fixed text.
		viewGone(R.id.i_title_bar_ib_right);
		viewGone(R.id.i_title_bar_ib_left);
		setText(titleTv, "社区搜索");
		initLv();
	}

	private void initLv()
	{
		shequSearchLvAdap = new ShequSearchLvAdap(new MoreView()
		{
			@Override
			public View moreView(int adjustWidth, Object obj)
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout view;
				// Shows the no-item row when the last reply said there are no more pages;
				// otherwise it shows the "more" row, wired to clickMore through setClick.
				if (!hasMore)
				{
					view = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, view);
					noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					noItemLl.setLayoutParams(lp);
				}
				else
				{
					view = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					setClick(R.id.i_bobao_list_item_more_ll_total, view);
					LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total, view);
					moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					moreLl.setLayoutParams(lp);

				}
				return view;
			}
		})
		{
			@Override
			public Context getContext()
			{
				return ShequSearchLvAct.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity()
			{
				return ShequSearchLvAct.this.getActivity();
			}
		};
		shequSearchLv.setAdapter(shequSearchLvAdap);
		shequSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only rows with a positive id open the detail screen, and only the post id is
				// passed to it.
				if (id > 0)
				{
					Intent intent = new Intent(ShequSearchLvAct.this, ActStatusDetail.class);
					intent.putExtra("id", id);
					openActForNew(intent);
				}
			}
		});
	}

	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view)
	{
		// Ignores taps until the previous "more" reply has been handled.
		if (clickmoreFlag)
		{
			clickmoreFlag = false;
			new MicroblogAPI(getContext()).getSearchMoreTask(fromSeq,"",keyword,getPageSize(),ShequSearchLvAct.this);

		}
	}
	
	@HttpMethod(TaskType.TS_SEARCH_SHEQU)
	protected void getShequSearchContentList(String data, int responseCode)
	{
		try
		{
			JSONObject jo = new JSONObject(data);
			// getBoolean throws on a missing "hasMore"; the catch only logs, so the list stays as
			// it was and the dialog is still cancelled.
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if(resultReturnData.length()==0)//参数为空没有内容表示搜索不到相关的内容就跳转到上一页显示搜不到内容
			{
				closeAct();
				toast("没有搜到相关内容");
			}
			else if (jaIsNotBlank(resultReturnData))
			{
				ArrayList<AreaContent> areaContentList = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++)
				{
					AreaContent areaContent = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					areaContentList.add(areaContent);
					// The last item's seq becomes the starting point for clickMore.
					if(i == resultReturnData.length()-1)
					fromSeq =areaContent.getSeq();
				}
				shequSearchLvAdap.setContentList(areaContentList);
			}
		}
		catch (Exception e)
		{
			logThrowable(e);
		}
		// Runs on every path, including after closeAct, so the dialog never outlives the reply.
		dialogCancel(alertDialog);
	}
	@HttpMethod(TaskType.TS_SEARCH_SHEQU_MORE)
	protected void getShequSearchContentListMore(String data, int responseCode)
	{
		try
		{
			JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			// An empty "more" page leaves the list and fromSeq unchanged.
			if (jaIsNotBlank(resultReturnData))
			{
				ArrayList<AreaContent> areaContentList = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++)
				{
					AreaContent areaContent = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					areaContentList.add(areaContent);
					if(i == resultReturnData.length()-1)
					fromSeq =areaContent.getSeq();
				}
				shequSearchLvAdap.setContentListMore(areaContentList);
			}
		}
		catch (Exception e)
		{
			logThrowable(e);
		}
		// Reset outside the try so a failed page does not block further "more" taps.
		clickmoreFlag = true;
	}
}
