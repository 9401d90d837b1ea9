/*
 * Shows a topic screen with an icon header row followed by the topic's articles, each of which
 * opens the detail screen. The topic id arrives as the subId extra. The screen first fetches the
 * topic's icon, and that reply handler builds the adapter and click listener and then requests the
 * article list, which pull-to-refresh also re-requests. The adapter caches each built row view by
 * position in views, and that cache is cleared whenever a new list arrives.
 */
package com.sellatro.baby.act.bobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.BroadAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.ui.adapter.BaseAdap;

import com.sellatro.baby.R;
import com.sellatro.baby.bean.ReturnArray;
import com.sellatro.baby.bean.Zhuanti;
import com.sellatro.baby.core.ui.base.BaseActivity;
import cn.com.melnovia.compenent.HeadListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActZhuanTi extends BaseActivity implements HeadListView.OnRefreshListener {
	@InjectView(R.id.hlv)
	private HeadListView hlv;
	private String icon;
	private ArrayList<Zhuanti> zhuantis;
	private ArrayList<View> views;
	private long subId;
	private AdapZhuanti adapter;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		// 设置布局文件
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_zhuan_ti);
		// Defaults to -1 when the extra is absent, and that value is sent as is.
		subId = getIntent().getLongExtra("subId", -1l);
		views = new ArrayList<View>();
		new BroadAPI(getContext()).getSubjectFocus(subId, getHttpCallBack());
	}

	@HttpMethod(TaskType.TS_GET_SUBJECT_FOCUS)
	protected void tsGetSubjectFocus(String returnStr, int responseCode) {
		try {
			JSONObject json = new JSONObject(returnStr);
			// If parsing fails, icon stays null and the adapter is still built below, so the
			// article list loads anyway.
			json = json.getJSONObject("returndata");
			icon = json.getString("icon");
		} catch (Exception e) {
		}
		adapter = new AdapZhuanti();
		hlv.setAdapter(adapter);
		hlv.setonRefreshListener(this);
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 2 maps to zhuantis.get(0); smaller positions give a negative index
				// whose exception is swallowed, so tapping them does nothing.
				int index  = position-2;
				try {
					Zhuanti zhuanti = zhuantis.get(index);
					Intent intent = new Intent(getContext(), ActBobaoDetail.class);
					intent.putExtra("id", zhuanti.getId());
					intent.putExtra("is_bobao", true);
					openActForNew(intent);	
					
				} catch (Exception e) {
				}
				
			}
		});
		// Issued only after the adapter exists, so tsGetSubCntList can always notify it.
		new BroadAPI(getContext()).getSubCntList(subId, getHttpCallBack());
	}

	@Override
	public void onRefresh() {
		new BroadAPI(getContext()).getSubCntList(subId, getHttpCallBack());
	}

	@HttpMethod(TaskType.TS_GET_SUB_CNT_LIST)
	protected void tsGetSubCntList(String returnStr, int responseCode) {
		try {
			ReturnArray<Zhuanti> ra = getReturnArray(Zhuanti.class, returnStr);
			if (raOk(ra)) {
				ArrayList<Zhuanti> zhuantis = ra.getReturnArray();
				this.zhuantis = zhuantis;
				// Clears the cached row views so every row is rebuilt from the new list; a failed
				// result keeps both the old list and its views.
				views.clear();
			}
			adapter.notifyDataSetChanged();
			// Ends the pull-to-refresh state; an exception earlier in this block skips it.
			hlv.onRefreshComplete();
		} catch (Exception e) {
		}
	}

	public void clickBack(View v) {
		closeAct();
	}

	class AdapZhuanti extends BaseAdap {

		@Override
		public Activity getAdapActivity() {
			return ActZhuanTi.this.getActivity();
		}

		@Override
		public Context getContext() {
			return ActZhuanTi.this.getApplicationContext();
		}

		@Override
		public int getCount() {
			// One extra row for the icon header, so with no list yet the count is 1.
			return (zhuantis == null ? 0 : zhuantis.size())+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			try {
				// convertView is ignored; a position past the cache's end throws here, leaving
				// view null so the row is built fresh below.
				view = views.get(position);
			} catch (Exception e) {
			}
			if (view == null) {
				if(position==0){
					view = inflate(R.layout.a_act_zhuanti_img);
					ImageView imgIv = findImageViewById(R.id.imgIv, view);
					setImageView(imgIv,icon,true,true,640);
				}else{
					view = inflate(R.layout.a_act_zhuanti_list_item);
					TextView titleTv = findTextViewById(R.id.titleTv, view);
					TextView contentTv = findTextViewById(R.id.contentTv, view);
					ImageView imageIv = findImageViewById(R.id.imageIv, view);
					Zhuanti zhuanti = zhuantis.get(position-1);
					setText(titleTv, zhuanti.getTitle());
					setText(contentTv, zhuanti.getInfo());
					setImageView(imageIv, zhuanti.getSubImg(), true, true, 560);
					LinearLayout topLl = findLinearLayoutById(R.id.topLl, view);
					// Only the first article row, at position 1, shows its top section.
					viewVisible(topLl, position==1);
				}
				// The cache is padded with empty slots so rows may be built in any order.
				while (views.size() <= position) {
					views.add(null);
				}
				views.set(position, view);
			}
			return view;
		}
	}
}
