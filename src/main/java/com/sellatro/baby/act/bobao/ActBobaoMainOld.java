/*
 * Shows a news feed screen whose list holds a carousel and a paged list of items, both fetched
 * over HTTP and mirrored in BobaoCache. Requests are chained: creating the screen or pressing
 * refresh asks for the carousel, and its reply handler stores the carousel in the adapter and then
 * asks for the first page. That page's handler fills the list and hides the progress view. Later
 * pages are requested with fromSeq, the seq of the last item received, and appended, while hasMore
 * decides which footer the adapter shows.
 */
package com.sellatro.baby.act.bobao;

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
import cn.com.melnovia.api.BroadAPI;
import cn.com.melnovia.datacenter.cache.BobaoCache;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.Bobao;
import cn.com.melnovia.model.Lunbo;
import cn.com.melnovia.ui.adapter.BobaoAdap;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.ui.bobao.BobaoSearchAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 播报
 */
public class ActBobaoMainOld extends ActMainPage {
	private final String TITLE = "播报";
	@InjectView(R.id.i_bobao_lv)
	private ListView bobaoLv;
	private BobaoAdap bobaoAdap;
	private ArrayList<Bobao> bobaos;
	/**
	 * Paging cursor, the seq of the last item of the latest page, passed to getBobaoMore; if a
	 * page ends with an item whose seq is 28, the next More request sends 28.
	 */
	private long fromSeq;
	/**
	 * Taken from the latest reply's hasMore flag and read by the footer factory in initListView.
	 */
	private boolean hasMore;
	@InjectView(R.id.i_bobao_layout_progress)
	private View progressView;
	@InjectView(R.id.i_bobao_ll_noitem)
	private LinearLayout noitemLl;
	/**
	 * Set only by refreshClickLeft; both the carousel and first-page reply handlers pass it to
	 * dialogCancel.
	 */
	private AlertDialog alertDialog;
	private ArrayList<Lunbo> lunbos;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton refreshIb;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);

		setContentView(R.layout.i_bobao);
		onInitView();
		// Starts the request chain: the carousel reply handler requests the first page, so the
		// list fills only after the carousel reply arrives.
		new BroadAPI(getContext()).getLunbo(this);
	}

	protected void onInitView() {
		setText(titleTv, TITLE);
		refreshIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
		initListView();
		viewShow(progressView);
		// The empty-state panel starts visible and is hidden only once a page with items is shown.
		viewShow(noitemLl);
	}

	@Override
	public void onResumeAct() {
		super.onResumeAct();
		// Redraws the rows from the adapter's current data whenever the screen comes back to the
		// front.
		if (bobaoAdap != null) {
			bobaoAdap.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
		// An empty carousel list makes the adapter cancel its auto-scroll timer.
		bobaoAdap.setLunbos(new ArrayList<Lunbo>());
	}

	@ClickMethod({ R.id.i_title_bar_ib_left, R.id.i_bobao_bt_reget })
	protected void refreshClick(View view) {
		// The progress view reappears only while the empty-state panel is up, that is, before any
		// items have been shown; a refresh over a filled list runs without it.
		if (noitemLl.getVisibility() == View.VISIBLE) {
			viewShow(progressView);
		}
		new BroadAPI(getContext()).getLunbo(this);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void refreshClickLeft(View view) {
		new BroadAPI(getContext()).getLunbo(this);
		alertDialog = getAlertDialog();
	}

	private void initListView() {
		bobaoAdap = new BobaoAdap(new MoreView() {

			// Builds the list footer at the width w the adapter passes in: a plain end-of-list row
			// when hasMore is false, otherwise a More row whose id matches clickMore's annotation.
			public View moreView(int w, Object obj) {
				final int adjustWidth = w;
				LinearLayout ll;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (!hasMore) {
					ll = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout noItemLl = findLinearLayoutById(
							R.id.i_bobao_list_no_item_ll_total, ll);
					noItemLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
					noItemLl.setLayoutParams(lp);
				} else {
					ll = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					setClick(R.id.i_bobao_list_item_more_ll_total, ll);
					LinearLayout moreLl = findLinearLayoutById(
							R.id.i_bobao_list_item_more_ll_total, ll);
					moreLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
					moreLl.setLayoutParams(lp);
				}
				return ll;
			}

		}) {
			public Context getContext() {
				return ActBobaoMainOld.this.getApplicationContext();
			}

			public Activity getAdapActivity() {
				return ActBobaoMainOld.this.getActivity();
			}

		};
		bobaoLv.setAdapter(bobaoAdap);
		bobaoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps on rows whose adapter id is zero or negative are ignored; only positive ids
				// open the detail screen.
				if(id>0){
				Intent intent = new Intent(ActBobaoMainOld.this,
						ActBobaoDetail.class);
				intent.putExtra("id", id);
				intent.putExtra("is_bobao", true);
				openActForNew(intent);
				}
			}
		});

	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void clickSearch(View view) {
		Intent intent = new Intent(this, BobaoSearchAct.class);
		openActForNew(intent);
	}

	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view) {
		new BroadAPI(getContext()).getBobaoMore(fromSeq, getPageSize(), this);
	}

	@HttpMethod(TaskType.TS_GET_BOBAO)
	protected void getBobaoHttp(String json, int code) {
		BobaoCache bobaoCache = new BobaoCache(getContext());
		try {
			JSONObject jo = new JSONObject(json);
			// A reply without hasMore throws here, which drops to the cache branch and leaves
			// hasMore at its previous value.
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = resultReturnDataArray(jo);
			// An empty page does not overwrite the cache; the last cached page is shown instead,
			// just as when parsing fails.
			if (jaIsNotBlank(ja)) {
				bobaos = new ArrayList<Bobao>();
				for (int i = 0; i < ja.length(); i++) {
					Bobao bobao = BeanUtils.nowBean(Bobao.class,
							ja.getJSONObject(i));
					bobaos.add(bobao);
					if (i == ja.length() - 1) {
						fromSeq = bobao.getSeq();
					}
				}
				bobaoCache.setBobaos(ja);
			} else {
				bobaos = bobaoCache.getBobaos();
			}
		} catch (Exception e) {
			logThrowable(e);
			bobaos = bobaoCache.getBobaos();
		}
		bobaoAdap.setBobaos(bobaos);
		viewGone(progressView);
		// If the list is still empty even after the cache fallback, the empty-state panel stays
		// visible.
		if (CollectionUtils.isNotBlank(bobaos)) {
			viewGone(noitemLl);
		}
		dialogCancel(alertDialog);
	}

	@HttpMethod(TaskType.TS_GET_BOBAO_MORE)
	protected void getBobaoMoreHttp(String json, int code) {
		try {
			JSONObject jo = new JSONObject(json);
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = resultReturnDataArray(jo);
			// Unlike the first page, a failed or empty More reply has no cache fallback, so the
			// rows and fromSeq stay as they were.
			if (jaIsNotBlank(ja)) {
				ArrayList<Bobao> bobaos = new ArrayList<Bobao>();
				for (int i = 0; i < ja.length(); i++) {
					Bobao bobao = BeanUtils.nowBean(Bobao.class,
							ja.getJSONObject(i));
					bobaos.add(bobao);
					if (i == ja.length() - 1) {
						fromSeq = bobao.getSeq();
					}
				}
				// Appends to the adapter's rows; the bobaos field still holds only the first page.
				bobaoAdap.setBobaosMore(bobaos);
			}

		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_GET_LUNBO)
	protected void getLunboHttp(String json, int code) {
		BobaoCache bobaoCache = new BobaoCache(getContext());
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				lunbos = new ArrayList<Lunbo>();
				for (int i = 0; i < ja.length(); i++) {
					Lunbo lunbo = BeanUtils.nowBean(Lunbo.class,
							ja.getJSONObject(i));
					lunbos.add(lunbo);
				}
				// Only a non-empty carousel replaces the cached copy.
				bobaoCache.setLunbo(ja);
			} else {
				lunbos = bobaoCache.getLunbo();
			}
		} catch (Exception e) {
			logThrowable(e);
			lunbos = bobaoCache.getLunbo();
		}
		bobaoAdap.setLunbos(lunbos);
		// Requested even when the carousel reply failed, so the list still loads from the server
		// or the cache.
		new BroadAPI(getContext()).getBobao(getPageSize(), this);
		dialogCancel(alertDialog);
	}
}
