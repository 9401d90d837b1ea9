/*
 * Shows the posts of the single area passed in the "shequ" extra, with focus items as a header.
 * getShequDetailFocus leads to getShequFocus, which sets the focus list and asks for the first
 * page from sequence 0. That page goes to getShequContentList, which replaces the list and records
 * hasMore and fromSeq. Further pages are requested from the footer view or a moreTv tap, guarded
 * by clickmoreFlag. getShequContentListMore appends each such page and clears the guard. A
 * positive area id uses the area endpoints and any other id uses the dating endpoints.
 * Pull-to-refresh restarts the chain.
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
import android.widget.ProgressBar;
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
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.adap.AdapStatus;
import com.sellatro.baby.core.ui.base.BaseActivity;
import cn.com.melnovia.compenent.HeadListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActStatus extends BaseActivity implements HeadListView.OnRefreshListener {

	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton refreshIb;
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton faTieIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_shequ_detail_lv)
	private HeadListView shequdetailLv;
	@InjectView(R.id.i_shequ_detail_layout_progress)
	private View progressView;
	@InjectView(R.id.i_shequ_detail_ll_noitem)
	private LinearLayout noitemLl;
	private Shequ shequ;
	private AlertDialog alertDialog;
	private ArrayList<Focus> focuses;
	private ArrayList<AreaContent> contentLists;
	private AdapStatus shequDetailAdap;
	private MicroblogCache microblogCache;
	/**
	 * Taken from each page response and read by the footer view to decide whether to ask for more
	 * pages.
	 */
	private boolean hasMore;
	/**
	 * Holds the seq of the last item of the latest page and is the start point for the next page.
	 * For example, a page with seqs 50, 49 and 48 leaves fromSeq at 48.
	 */
	private long fromSeq;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_status);
		// The extra must be present, because shequ is used throughout without a null check.
		shequ = (Shequ) getIntent().getSerializableExtra("shequ");
		onInitView();
		new MicroblogAPI(getContext()).getShequDetailFocus(shequ.getId(), this);
	}

	private void onInitView() {
		faTieIb.setBackgroundResource(R.drawable.icon_title_fatie);
		setText(titleTv, shequ.getName());
		initListView();
		viewShow(progressView);
		viewShow(noitemLl);
	}

	@ClickMethod({ R.id.i_title_bar_ib_right })
	protected void fatieClick(View v) {
		if (hasUser()) {
			Intent intent = new Intent(this, ActWriteAt.class);
			intent.putExtra("area_id", shequ.getId());
			openActForNew(intent);
		} else {
			Intent intent = new Intent(this, ActLogin.class);
			this.openActForNew(intent);
		}
	}
	
	@ClickMethod({ R.id.i_title_bar_ib_left })
	protected void clickBack(View v) {
		closeAct();
	}

	@ClickMethod({ 2131296520 })
	protected void refreshClick(View v) {
		// Shows the spinner only while the empty placeholder is visible (0 is View.VISIBLE), then
		// restarts the focus-then-content chain.
		if (noitemLl.getVisibility() == 0) {
			viewShow(progressView);
		}
		new MicroblogAPI(getContext()).getShequDetailFocus(shequ.getId(), this);
	}

	private void initListView() {
		shequDetailAdap = new AdapStatus(new MoreView() {
			@Override
			public View moreView(int width, Object object) {
				LinearLayout more_view = (LinearLayout) inflate(R.layout.a_more_view);
				more_view.setBackgroundColor(getResources().getColor(R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, more_view);
				ProgressBar pb = findProgressBarById(R.id.pb, more_view);
				// When the footer view is built while hasMore is true and no more request is in
				// flight, a page request is sent, so paging is driven by the list rendering its
				// last row.
				if (hasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (clickmoreFlag) {
						clickmoreFlag = false;
						// Same branching as getShequFocus and clickMore. Here the callback comes
						// from getHttpCallBack() rather than this.
						if (shequ.getId() > 0) {
							new MicroblogAPI(getContext()).getShequDetailContentlistMore(fromSeq, shequ.getId(),
									getPageSize(), getHttpCallBack());
						} else {
							new MicroblogAPI(getContext()).getDatingContentListMore(fromSeq, getPageSize(),
									getHttpCallBack());
						}
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return more_view;
			}
		}) {
			@Override
			public Context getContext() {
				return ActStatus.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActStatus.this.getActivity();
			}
		};
		shequdetailLv.setAdapter(shequDetailAdap);
		shequdetailLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose id is not positive do not open a detail screen. Opened rows pass
				// their id, the area id and the top flag.
				if (id > 0) {
					AreaContent areaContent = (AreaContent) shequDetailAdap.getItem(position);
					Intent intent = new Intent(ActStatus.this, ActStatusDetail.class);
					intent.putExtra("id", id);
					intent.putExtra("area_id", shequ.getId());
					intent.putExtra("top_flag", areaContent.getTopFlag());
					openActForNew(intent);
				}
			}
		});
		shequdetailLv.setonRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		new MicroblogAPI(getContext()).getShequDetailFocus(shequ.getId(), this);
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_CONTENTLIST)
	protected void getShequContentList(String result, int responseCode) {
		try {
			JSONObject jobj = new JSONObject(result);
			// getBoolean throws when "hasMore" is missing, so such a response takes the cache
			// fallback below.
			hasMore = jobj.getBoolean("hasMore");
			JSONArray jarr = resultReturnDataArray(jobj);
			// A fresh list is built on every first-page load, so this replaces rather than extends
			// the adapter's content.
			contentLists = new ArrayList<AreaContent>();
			if (jaIsNotBlank(jarr)) {
				AreaContent areaContent;
				for (int i = 0; i < jarr.length(); i++) {
					areaContent = BeanUtils.nowBean(AreaContent.class, jarr.getJSONObject(i));
					contentLists.add(areaContent);
					if (i == jarr.length() - 1) {
						fromSeq = areaContent.getSeq();
					}
				}
				getMicroblogCache().setContentList(jarr, shequ.getId());
			} else {
				contentLists = getMicroblogCache().getContentList(shequ.getId());
			}
		} catch (Exception e) {
			logThrowable(e);
			contentLists = getMicroblogCache().getContentList(shequ.getId());
		}
		shequDetailAdap.setContentList(contentLists);
		viewGone(progressView);
		// With no content from either the server or the cache, the empty placeholder stays
		// visible.
		if (CollectionUtils.isNotBlank(contentLists)) {
			viewGone(noitemLl);
		}
		dialogCancel(alertDialog);
		// Ends the pull-to-refresh state whichever branch filled the list.
		shequdetailLv.onRefreshComplete();
	}

	private MicroblogCache getMicroblogCache() {
		if (microblogCache == null) {
			microblogCache = new MicroblogCache(getContext());
		}
		if (!microblogCache.hasContext()) {
			microblogCache.setContext(getContext());
		}
		return microblogCache;
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_CONTENTLIST_MORE)
	protected void getShequContentListMore(String result, int responseCode) {
		// Appended pages are not cached, and an empty page or a parse failure leaves the list
		// unchanged.
		try {
			JSONObject jobj = new JSONObject(result);
			hasMore = jobj.getBoolean("hasMore");
			JSONArray jarr = resultReturnDataArray(jobj);
			if (jaIsNotBlank(jarr)) {
				// The local list shadows the field, so the contentLists field keeps only the first
				// page.
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				AreaContent areaContent;
				for (int i = 0; i < jarr.length(); i++) {
					areaContent = BeanUtils.nowBean(AreaContent.class, jarr.getJSONObject(i));
					contentLists.add(areaContent);
					if (i == jarr.length() - 1) {
						fromSeq = areaContent.getSeq();
					}
				}
				shequDetailAdap.setContentListMore(contentLists);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
		// Cleared even after a failure, so the next footer render or moreTv tap can try again.
		clickmoreFlag = true;
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_FOCUS)
	protected void getShequFocus(String result, int responseCode) {
		try {
			JSONObject jobj = new JSONObject(result);
			JSONArray jarr = resultReturnDataArray(jobj);
			// Parsed focus items go into the adapter, while an empty array or an error switches to
			// the cached focuses for this area id.
			focuses = new ArrayList<Focus>();
			if (jaIsNotBlank(jarr)) {
				Focus focus;
				for (int i = 0; i < jarr.length(); i++) {
					focus = BeanUtils.nowBean(Focus.class, jarr.getJSONObject(i));
					focuses.add(focus);
				}
				getMicroblogCache().setFocuses(jarr, shequ.getId());
			} else {
				focuses = getMicroblogCache().getFocuses(shequ.getId());
			}
		} catch (Exception e) {
			logThrowable(e);
			focuses = getMicroblogCache().getFocuses(shequ.getId());
		}
		shequDetailAdap.setFocus(focuses);
		// Paging restarts from seq 0 here, so a refresh reloads the first page.
		if (shequ.getId() > 0) {
			new MicroblogAPI(getContext()).getShequDetailContentlist(0, shequ.getId(), getPageSize(), this);
		} else {
			new MicroblogAPI(getContext()).getDatingContentList(0, getPageSize(), this);
		}
	}

	/**
	 * True while no further-page request is in flight. It is set to false before each request and
	 * reset only by getShequContentListMore.
	 */
	Boolean clickmoreFlag = true;

	@ClickMethod({ R.id.moreTv })
	protected void clickMore(View v) {
		// The guard stops a second request for the same fromSeq while one is still pending.
		if (clickmoreFlag) {
			clickmoreFlag = false;
			if (shequ.getId() > 0) {
				new MicroblogAPI(getContext()).getShequDetailContentlistMore(fromSeq, shequ.getId(), getPageSize(), this);
			} else {
				new MicroblogAPI(getContext()).getDatingContentListMore(fromSeq, getPageSize(), this);
			}
		}
	}
}
