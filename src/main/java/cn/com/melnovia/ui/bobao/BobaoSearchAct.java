/*
 * Search entry screen: it fetches suggested keywords into a list and copies a tapped keyword into
 * the search box. The search button opens a result list with the box text as the "searchKeyword"
 * extra. The keyword reply arrives in getSearchKws, which fills the adapter.
 */
package cn.com.melnovia.ui.bobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.BroadAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.ui.adapter.ShequSearchKwsAdap;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BobaoSearchAct extends BaseActivity {

	@InjectView(R.id.i_bobao_search_ll_tiezi)
	private LinearLayout searchBlog;
	@InjectView(R.id.i_bobao_search_ll_user)
	private LinearLayout searchUser;
	@InjectView(R.id.i_bobao_search_kws_lv)
	private ListView areaidLv;
	@InjectView(R.id.i_title_bar_ib_et)
	private EditText searchEt;

	private ShequSearchKwsAdap searchKwsAdap;
	/**
	 * Picks the result screen in clickSearch: true opens BobaoSearchLvAct, false opens
	 * BobaoSearchUserLvAct.
	 */
	private Boolean searchFlag = true;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_bobao_search);
		initLv();
		new BroadAPI(getContext()).getSearchKws(this);
	}

	private void initLv() {
		// The anonymous subclass supplies the context and the activity that the adapter asks for.
		searchKwsAdap = new ShequSearchKwsAdap() {
			@Override
			public Context getContext() {
				return BobaoSearchAct.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return BobaoSearchAct.this.getActivity();
			}
		};

		areaidLv.setAdapter(searchKwsAdap);
		areaidLv
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item is cast to String, so the adapter has to return the keyword
						// strings given to setKws.
						String strKws = (String) areaidLv
								.getItemAtPosition(position);
						setText(searchEt, strKws);
					}
				});
	}

	@ClickMethod(R.id.i_title_bar_ib_search)
	protected void clickSearch(View view) {
		String str = searchEt.getText().toString();
		// Blank input only shows a toast and opens nothing.
		if (StringUtils.isNotBlank(str)) {
			if (searchFlag) {
				Intent intent = new Intent(this, BobaoSearchLvAct.class);
				intent.putExtra("searchKeyword", str);
				openActForNew(intent);

			} else {
				Intent intent = new Intent(this, BobaoSearchUserLvAct.class);
				intent.putExtra("searchKeyword", searchEt.getText().toString());
				openActForNew(intent);
			}
		} else {
			toast("输入需要搜索的内容");
		}
	}

	@HttpMethod(TaskType.TS_GET_BOBAO_SEARCH_KWS)
	protected void getSearchKws(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			JSONArray keywords = resultReturnDataArray(jo);
			if (jaIsNotBlank(keywords)) {
				String str;
				ArrayList<String> strlist = new ArrayList<String>();
				for (int i = 0; i < keywords.length(); i++) {
					str = keywords.getString(i);
					strlist.add(str);
				}
				searchKwsAdap.setKws(strlist);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
}
