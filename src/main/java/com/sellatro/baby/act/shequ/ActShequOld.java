/*
 * Shows the list of community areas, with a set of focus items also handed to the adapter. Startup
 * and every refresh run one chain: getFocus is requested, getShequFocus stores the focus list and
 * then calls getXiaoqu, and the TS_GET_SHEQU_AREA_LIST handler fills the area list and settles the
 * progress and empty views. Each handler falls back to ShequCache when the response is empty or
 * fails to parse. The fields focuses, shequs and alertDialog are shared between these handlers.
 * Tapping a row opens ActStatus for that area.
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
import cn.com.melnovia.datacenter.cache.ShequCache;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.model.Focus;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.ui.adapter.ShequAdap;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.ui.shequ.MyIndexAct;
import cn.com.melnovia.ui.shequ.ShequDetailHallAct;
import cn.com.melnovia.ui.shequ.ShequSearchAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActShequOld extends ActMainPage {

	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton refreshIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_shequ_layout_progress)
	private View progressView;
	@InjectView(R.id.i_shequ_lv)
	private ListView shequLv;
	@InjectView(R.id.i_shequ_ll_noitem)
	private LinearLayout noitemLl;

	private final String TITLE = "社区";
	private ShequCache shequCache;
	/**
	 * Stays null unless refreshClickLeft ran; getAreaList passes it to dialogCancel at the end of
	 * the chain.
	 */
	private AlertDialog alertDialog;
	private ArrayList<Shequ> shequs;
	private ArrayList<Focus> focuses;
	private ShequAdap shequAdap;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ);
		// The view setup runs before the first request, so shequAdap already exists when the focus
		// response arrives.
		onInitView();
		new MicroblogAPI(getContext()).getFocus(this);
	}

	private void onInitView() {
		setText(titleTv, TITLE);
		refreshIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
		initListView();
		viewShow(progressView);
		viewShow(noitemLl);
	}

	/**
	 * getVisibility() == 0 means View.VISIBLE, so the spinner comes back only while the empty
	 * placeholder is still showing; otherwise the current list stays on screen during the reload.
	 */
	@ClickMethod({ R.id.i_title_bar_ib_left, R.id.i_shequ_ll_noitem })
	protected void refreshClick(View v) {
		if (noitemLl.getVisibility() == 0) {
			viewShow(progressView);
		}
		new MicroblogAPI(getContext()).getFocus(this);
	}

	@ClickMethod({ R.id.i_title_bar_ib_left })
	protected void refreshClickLeft(View v) {
		new MicroblogAPI(getContext()).getFocus(this);
		// Keeps the dialog from getAlertDialog so that getAreaList can hand it to dialogCancel
		// once the area list arrives.
		alertDialog = getAlertDialog();
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void clickSearch(View v) {
		Intent intent = new Intent(this, ShequSearchAct.class);
		this.openActForNew(intent);
	}

	private void initListView() {
		// The anonymous subclass supplies the adapter's context as the application context and its
		// activity as this screen.
		shequAdap = new ShequAdap(this) {

			@Override
			public Context getContext() {
				return ActShequOld.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActShequOld.this.getActivity();
			}
		};
		shequLv.setAdapter(shequAdap);
		shequLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item means there is no Shequ at that position, so nothing is opened.
				Shequ shequ = (Shequ) shequAdap.getItem(position);
				if (shequ != null) {
					Intent intent = new Intent(ActShequOld.this, ActStatus.class);
					intent.putExtra("shequ", shequ);
					openActForNew(intent);
				}
			}
		});
	}

	@ClickMethod(R.id.i_shequ_tv_wode)
	protected void wodeClick(View v) {
		if (hasUser()) {
			Intent intent = new Intent(ActShequOld.this, MyIndexAct.class);
			this.openActForNew(intent);
		} else {
			Intent intent = new Intent(ActShequOld.this, ActLogin.class);
			this.openActForNew(intent);
		}
	}

	@ClickMethod(R.id.i_shequ_tv_dating)
	protected void datingClick(View v) {
		// Returns null until the adapter has a dating entry, for example before the area list has
		// loaded; the tap is then ignored.
		Shequ shequ = shequAdap.getDatingShequ();
		if (shequ != null) {
			Intent intent = new Intent(this, ShequDetailHallAct.class);
			intent.putExtra("shequ", shequ);
			openActForNew(intent);
		}
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_FOCUS)
	protected void getShequFocus(String result, int responseCode) {
		try {
			JSONObject jobj = new JSONObject(result);
			JSONArray jarr = resultReturnDataArray(jobj);
			// A non-blank array replaces the focus list and rewrites the cache, while an empty one
			// reuses the cached list. If parsing fails partway, the partly built list is replaced
			// by the cached one.
			if (jaIsNotBlank(jarr)) {
				focuses = new ArrayList<Focus>();
				Focus focus;
				for (int i = 0; i < jarr.length(); i++) {
					focus = BeanUtils.nowBean(Focus.class, jarr.getJSONObject(i));
					focuses.add(focus);
				}
				getShequCache().setFocuses(jarr);
			} else {
				focuses = getShequCache().getFocuses();
			}
		} catch (Exception e) {
			logThrowable(e);
			focuses = getShequCache().getFocuses();
		}
		shequAdap.setFocus(focuses);
		// The area list is requested only after the focus list is set, so getAreaList can check
		// both lists together.
		new MicroblogAPI(getContext()).getXiaoqu(this);
	}

	/**
	 * Creates the cache lazily and gives it the context again if it has lost it, so both handlers
	 * can always use it.
	 */
	private ShequCache getShequCache() {
		if (shequCache == null) {
			shequCache = new ShequCache(getContext());
		}
		if (!shequCache.hasContext()) {
			shequCache.setContext(getContext());
		}
		return shequCache;
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_AREA_LIST)
	protected void getAreaList(String result, int responseCode) {
		try {
			JSONObject jobj = new JSONObject(result);
			JSONArray jarr = resultReturnDataArray(jobj);
			if (jaIsNotBlank(jarr)) {
				shequs = new ArrayList<Shequ>();
				Shequ shequ;
				for (int i = 0; i < jarr.length(); i++) {
					shequ = BeanUtils.nowBean(Shequ.class, jarr.getJSONObject(i));
					shequs.add(shequ);
				}
				getShequCache().setShequs(jarr);
			} else {
				shequs = getShequCache().getShequs();
			}
		} catch (Exception e) {
			logThrowable(e);
			shequs = getShequCache().getShequs();
		}
		shequAdap.setShequ(shequs);
		viewGone(progressView);
		// The empty placeholder is hidden only when both lists have items. Nothing in this class
		// shows it again after onInitView.
		if (CollectionUtils.isNotBlank(focuses) && CollectionUtils.isNotBlank(shequs)) {
			viewGone(noitemLl);
		}
		dialogCancel(alertDialog);
	}
}
