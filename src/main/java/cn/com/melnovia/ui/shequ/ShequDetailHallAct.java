/*
 * Shows the posts of one community, the Shequ passed in the intent under "shequ", as a list headed
 * by its focus items, with a post button, refresh buttons and paging. Loading is chained:
 * onCreateAct and the refresh handlers request focus items, and getShequFocus fills them and then
 * asks for the first page of posts from sequence 0, which getShequContentList puts in the adapter.
 * Both of these replies write server data to MicroblogCache under the community id, and read it
 * back from there when the server sends nothing or parsing fails. Later pages go through
 * clickMore, keyed by fromSeq and guarded by clickmoreFlag, and getShequContentListMore appends
 * them.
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
import cn.com.melnovia.datacenter.cache.MicroblogCache;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Focus;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.ui.adapter.ShequDetailHallAdap;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.act.shequ.ActWriteAt;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShequDetailHallAct extends BaseActivity
{
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton faTieIb;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton refreshIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_shequ_detail_lv)
	private ListView shequdetailLv;

	/**
	 * The first page of posts from the latest content reply; each such reply replaces it rather
	 * than adding to it.
	 */
	private ArrayList<AreaContent>	contentLists;
	private Shequ					shequ;
	@InjectView(R.id.i_shequ_detail_layout_progress)
	private View					progressView;
	private AlertDialog				alertDialog;
	@InjectView(R.id.i_shequ_detail_ll_noitem)
	private LinearLayout			noitemLl;
	private ShequDetailHallAdap		shequDetailAdap;
	/**
	 * Sequence number of the last item in the most recently received page, sent as the starting
	 * point of the next "more" request.
	 */
	private long					fromSeq;
	/**
	 * False while a "more" request is in flight, so repeated taps on the footer send one request;
	 * getShequContentListMore sets it back to true whether or not parsing succeeded.
	 */
	Boolean							clickmoreFlag	= true;
	/**
	 * Taken from the last content reply; it decides which footer moreView builds.
	 */
	private boolean					hasMore;
	private ArrayList<Focus>		focuses;
	private MicroblogCache			microblogCache;

	@Override
	public void onCreateAct(Bundle savedInstanceState)
	{
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_status);
		// Every later handler dereferences shequ, so this screen needs the "shequ" extra to be
		// present.
		shequ = (Shequ) getIntent().getSerializableExtra("shequ");
		onInitView();
		// Starts the load chain; posts are requested only once the focus reply has arrived.
		new MicroblogAPI(getContext()).getShequDetailFocus(shequ.getId(), ShequDetailHallAct.this);
	}

	private void onInitView()
	{
		faTieIb.setBackgroundResource(R.drawable.i_title_bt_fatie);
		setText(titleTv, shequ.getName());
		refreshIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
		initListView();
		// Both the progress view and the empty panel stay visible until the first content reply
		// hides them.
		viewShow(progressView);
		viewShow(noitemLl);
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void fatieClick(View view)
	{
		// Users without a session are sent to login instead; the area id tells the writing screen
		// which community the post belongs to.
		if (hasUser())
		{
			Intent intent = new Intent(this, ActWriteAt.class);
			intent.putExtra("area_id", shequ.getId());
			openActForNew(intent);
		}
		else
		{
			Intent intent = new Intent(this, ActLogin.class);
			openActForNew(intent);
		}
	}

	@ClickMethod({ R.id.i_title_bar_ib_left, R.id.i_shequ_detail_tv_refresh })
	protected void refreshClick(View view)
	{
		// The progress view is shown again only while the empty panel is still visible, so a
		// refresh over an existing list happens without it.
		if (noitemLl.getVisibility() == View.VISIBLE)
			viewShow(progressView);
		new MicroblogAPI(getContext()).getShequDetailFocus(shequ.getId(), ShequDetailHallAct.this);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void refreshClickLeft(View view)
	{
		new MicroblogAPI(getContext()).getShequDetailFocus(shequ.getId(), ShequDetailHallAct.this);
		// Keeps the dialog from getAlertDialog so that getShequContentList can cancel it once the
		// reloaded posts arrive.
		alertDialog = getAlertDialog();
	}

	private void initListView()
	{
		shequDetailAdap = new ShequDetailHallAdap(new MoreView()
		{

			@Override
			public View moreView(int adjustWidth, Object obj)
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout view;
				// With no more pages the footer is the no-item row; otherwise it is the "more"
				// row, whose click setClick routes to clickMore. Both get the width the adapter
				// passes in.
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
				// The adapter gets the application context here, while getAdapActivity gives it
				// this activity.
				return ShequDetailHallAct.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity()
			{
				return ShequDetailHallAct.this.getActivity();
			}
		};
		shequdetailLv.setAdapter(shequDetailAdap);
		shequdetailLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only rows with a positive id open the detail screen, which receives the post id,
				// the community id and the post's top flag.
				if (id > 0)
				{
					AreaContent content = (AreaContent) shequDetailAdap.getItem(position);
					Intent intent = new Intent(ShequDetailHallAct.this, ActStatusDetail.class);
					intent.putExtra("id", id);
					intent.putExtra("area_id", shequ.getId());
					intent.putExtra("top_flag", content.getTopFlag());
					openActForNew(intent);
				}
			}
		});
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_CONTENTLIST)
	protected void getShequContentList(String data, int responseCode)
	{
		try
		{
			JSONObject jo = new JSONObject(data);
			// getBoolean throws if "hasMore" is absent, which sends control to the catch and so to
			// the cached list.
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			contentLists = new ArrayList<AreaContent>();
			if (jaIsNotBlank(resultReturnData))
			{
				for (int i = 0; i < resultReturnData.length(); i++)
				{
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					contentLists.add(contentList);
					// The last item sets fromSeq; for example a page whose last item has seq 48
					// makes the next "more" request start at 48.
					if (i == resultReturnData.length() - 1)
						fromSeq = contentList.getSeq();
				}
				// The raw JSON array is cached per community id, so the fallbacks below show the
				// last page that loaded successfully.
				getMicroblogCache().setContentList(resultReturnData, shequ.getId());
			}
			else
				contentLists = getMicroblogCache().getContentList(shequ.getId());

		}
		catch (Exception e)
		{
			logThrowable(e);
			// A malformed reply falls back to the cache as well.
			contentLists = getMicroblogCache().getContentList(shequ.getId());
		}

		shequDetailAdap.setContentList(contentLists);
		viewGone(progressView);
		// The empty panel is hidden only when there is at least one post; otherwise it stays
		// visible with its refresh control.
		if (CollectionUtils.isNotBlank(contentLists))
		{
			viewGone(noitemLl);
		}
		dialogCancel(alertDialog);
	}

	/**
	 * Creates the cache on first use and attaches a context again whenever the cache reports it
	 * has none.
	 */
	private MicroblogCache getMicroblogCache()
	{
		if (microblogCache == null)
		{
			microblogCache = new MicroblogCache(getContext());
		}
		if (!microblogCache.hasContext())
		{
			microblogCache.setContext(getContext());
		}
		return microblogCache;
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_CONTENTLIST_MORE)
	protected void getShequContentListMore(String data, int responseCode)
	{
		try
		{
			JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			// An empty page leaves the adapter and fromSeq unchanged.
			if (jaIsNotBlank(resultReturnData))
			{
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++)
				{
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					contentLists.add(contentList);
					if (i == resultReturnData.length() - 1)
						fromSeq = contentList.getSeq();
				}
				shequDetailAdap.setContentListMore(contentLists);
			}
		}
		catch (Exception e)
		{
			logThrowable(e);
		}
		// Reset outside the try so a failed reply does not leave the "more" footer dead.
		clickmoreFlag = true;
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_FOCUS)
	protected void getShequFocus(String data, int responseCode)
	{
		try
		{
			JSONObject jo = new JSONObject(data);
			JSONArray resultReturnData = resultReturnDataArray(jo);
			focuses = new ArrayList<Focus>();
			if (jaIsNotBlank(resultReturnData))
			{
				for (int i = 0; i < resultReturnData.length(); i++)
				{
					Focus focus = BeanUtils.nowBean(Focus.class, resultReturnData.getJSONObject(i));
					focuses.add(focus);
				}
				getMicroblogCache().setFocuses(resultReturnData, shequ.getId());
			}
			else
			{
				// Same fallback as for posts: an empty or failed reply uses the focus items cached
				// for this community.
				focuses = getMicroblogCache().getFocuses(shequ.getId());
			}
		}
		catch (Exception e)
		{
			logThrowable(e);
			focuses = getMicroblogCache().getFocuses(shequ.getId());
		}
		shequDetailAdap.setFocus(focuses);
		// A positive community id loads that community's posts; any other id loads the dating
		// content list. Both start at sequence 0 with the page size from getPageSize.
		if (shequ.getId() > 0)
			new MicroblogAPI(getContext()).getShequDetailContentlist(0L, shequ.getId(), getPageSize(), ShequDetailHallAct.this);
		else
			new MicroblogAPI(getContext()).getDatingContentList(0L, getPageSize(), ShequDetailHallAct.this);

	}

	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view)
	{
		// Ignores taps while a previous "more" request has not yet been answered.
		if (clickmoreFlag)
		{
			clickmoreFlag = false;
			// Uses the same positive-id split as getShequFocus, continuing from fromSeq.
			if (shequ.getId() > 0)
				new MicroblogAPI(getContext()).getShequDetailContentlistMore(fromSeq, shequ.getId(), getPageSize(), ShequDetailHallAct.this);
			else
				new MicroblogAPI(getContext()).getDatingContentListMore(fromSeq, getPageSize(), ShequDetailHallAct.this);
		}
	}
}
