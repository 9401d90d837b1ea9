/*
 * Search entry screen: it loads suggested keywords into a list, lets the user choose between
 * searching posts and searching users, and opens the matching result screen with the typed text.
 * Tapping a suggested keyword only copies it into the search box. The two tab handlers set
 * searchFlag and restyle the tabs, and clickSearch reads it to choose ShequSearchLvAct or
 * BobaoSearchUserLvAct.
 */
package cn.com.melnovia.ui.shequ;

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
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.ui.adapter.ShequSearchKwsAdap;
import cn.com.melnovia.ui.bobao.BobaoSearchUserLvAct;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShequSearchAct extends BaseActivity
{
	@InjectView(R.id.i_shequ_search_area_id_ll)
	private LinearLayout	searchAreaIdLl;
	@InjectView(R.id.i_shequ_search_ib_et)
	private EditText		searchEt;
	@InjectView(R.id.i_bobao_search_ll_tiezi)
	private LinearLayout	searchBlog;
	@InjectView(R.id.i_bobao_search_ll_user)
	private LinearLayout	searchUser;
	@InjectView(R.id.i_shequ_search_area_id_lv)
	private ListView		areaidLv;

	private ShequSearchKwsAdap searchKwsAdap;
	/**
	 * True, the default, means post search; false means user search.
	 */
	private Boolean searchFlag = true;

	@Override
	public void onCreateAct(Bundle savedInstanceState)
	{
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_search);
		initLv();
		// The reply arrives in getSearchKws, which fills the keyword adapter.
		new MicroblogAPI(getContext()).getSearchKws(ShequSearchAct.this);
	}
	private void initLv()
	{
		searchKwsAdap = new ShequSearchKwsAdap()
		{
			@Override
			public Context getContext()
			{
				return ShequSearchAct.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity()
			{
				return ShequSearchAct.this.getActivity();
			}
		};
		
		
		areaidLv.setAdapter(searchKwsAdap);
		areaidLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Fills the search box only; the search itself still needs a tap on the search
				// button.
				String strKws = (String)areaidLv.getItemAtPosition(position);
				setText(ShequSearchAct.this.searchEt, strKws);
			}
			
		});
	}
	
	@ClickMethod(R.id.i_bobao_search_ll_total)
	protected void clickSearch(View view)
	{
		String str = searchEt.getText().toString();
		// Blank input shows a prompt toast and opens nothing.
		if(!StringUtils.isNotBlank(str))
		{
			toast("输入需要搜索的内容");
		}
		else if(searchFlag)
		{
			// Post search passes the keyword and an empty "areaId" extra.
			Intent intent = new Intent(ShequSearchAct.this,ShequSearchLvAct.class);
			intent.putExtra("searchKeyword", str);
			intent.putExtra("areaId","");
			openActForNew(intent);
		}
		else
		{
			// User search passes only the keyword.
			Intent intent = new Intent(ShequSearchAct.this,BobaoSearchUserLvAct.class);
			intent.putExtra("searchKeyword", searchEt.getText().toString());
			openActForNew(intent);
		}
	}
	
	@ClickMethod(R.id.i_bobao_search_ll_tiezi)
	protected void clickSearchBlog(View view)
	{
		// The post tab shows the keyword panel and takes the highlighted background, giving the
		// user tab the pink one.
		searchFlag=true;
		searchAreaIdLl.setVisibility(View.VISIBLE);
		searchBlog.setBackgroundResource(R.drawable.i_bobao_search_change_bg);
		searchUser.setBackgroundResource(R.drawable.i_bobao_search_change_bg_pink);
	}
	@ClickMethod(R.id.i_bobao_search_ll_user)
	protected void clickSearchUser(View view)
	{
		searchFlag=false;
		// The user tab hides the keyword panel and swaps the two backgrounds back.
		searchAreaIdLl.setVisibility(View.GONE);
		searchBlog.setBackgroundResource(R.drawable.i_bobao_search_change_bg_pink);
		searchUser.setBackgroundResource(R.drawable.i_bobao_search_change_bg);
	}
	@HttpMethod(TaskType.TS_GET_SEARCH_KWS)
	protected void getSearchKws(String data,int responseCode)
	{
		try
		{
			JSONObject jo = new JSONObject(data);
			JSONArray resultReturnData = resultReturnDataArray(jo);
			// On an empty or failed reply the adapter keeps whatever keywords it already has, none
			// on first load.
			if(jaIsNotBlank(resultReturnData))
			{
				ArrayList<String> strlist = new ArrayList<String>();
				for(int i=0;i<resultReturnData.length();i++)
				{
					// Each array element is read as a plain string.
					String str = resultReturnData.getString(i);
					strlist.add(str);
				}
				searchKwsAdap.setKws(strlist);
			}
		}
		catch (Exception e)
		{
			logThrowable(e);
		}
	}
}
