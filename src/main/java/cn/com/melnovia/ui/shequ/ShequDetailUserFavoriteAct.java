/*
 * Lists one user's favorited posts, paged from the server in the same flow as the fans list. The
 * uid extra (default -1) drives a first request from seq 0, and the first-page callback replaces
 * the adapter list. Each more tap appends the next page from fromSeq, and clickmoreFlag blocks
 * overlapping requests. Tapping a post opens it with is_collect set, and when it returns with
 * is_collect false, the tapped item is removed from the list.
 */
package cn.com.melnovia.ui.shequ;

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
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.ui.adapter.ShequDetailUserFavoriteAdap;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShequDetailUserFavoriteAct extends BaseAct {

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_shequ_detail_user_favorite_lv)
	private ListView userFavoriteLv;

	private ShequDetailUserFavoriteAdap userFavoriteAdap;
	private long uid;
	private boolean hasMore;
	private long fromSeq;
	protected static final int REQUEST_CODE_COLLECT = 0;
	/**
	 * The post tapped last; onActivityResult removes this object if the post comes back
	 * uncollected.
	 */
	protected AreaContent oprateItem;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_detail_user_favorite);
		uid = getIntent().getLongExtra("uid", -1);
		onInitView();
		// The first page starts at seq 0.
		new UserAPI(getContext()).getUserFavorite(uid, 0, getPageSize(), this);
	}
	
	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		viewGone(R.id.i_title_bar_ib_left);
		setText(titleTv, "收藏");
		initLv();
	}

	private void initLv() {
		userFavoriteAdap = new ShequDetailUserFavoriteAdap(this, new MoreView() {

			@Override
			public View moreView(int adjustWidth,Object obj) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// The footer follows the hasMore of the last parsed page: the end row when it is
				// false, the clickable more row otherwise.
				if (!hasMore) {
					LinearLayout noItemView = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
						
						LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total,
								noItemView);
						noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
						noItemLl.setLayoutParams(lp);
					return noItemView;
				}
				
				LinearLayout moreView = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					setClick(R.id.i_bobao_list_item_more_ll_total, moreView);
					
					LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total,
							moreView);
					moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					moreLl.setLayoutParams(lp);
				return moreView;
			}
		}) {
			@Override
			public Context getContext() {
				return ShequDetailUserFavoriteAct.this.getApplicationContext();
			}
		};

		userFavoriteLv.setAdapter(userFavoriteAdap);

		userFavoriteLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {
				// Only rows with a positive adapter id open a post; the item is stored before the
				// screen opens so the result can refer back to it.
				if(id > 0){
					oprateItem = (AreaContent) userFavoriteAdap.getItem(positon);
					Intent intent = new Intent(ShequDetailUserFavoriteAct.this, ShequDetailMicroblogAct.class);
					intent.putExtra("id", id);
					intent.putExtra("is_collect", true);
					// Started for a result under REQUEST_CODE_COLLECT, which onActivityResult
					// checks.
					openActForNewAndResult(intent,REQUEST_CODE_COLLECT);
				}
			}

		});
	}

	/**
	 * Allows one more request at a time: it is cleared when a request is sent and restored only in
	 * getShequContentListMore.
	 */
	Boolean clickmoreFlag = true;

	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view) {
		if (clickmoreFlag) {
			clickmoreFlag = false;
			new UserAPI(getContext()).getUserFavoriteMore(uid, fromSeq, getPageSize(), this);
		}
	}

	@HttpMethod(TaskType.TS_GET_USER_FAVORITE)
	protected void getUserFavoriteList(String result, int responseCode) {
		// Handles the first page: it records hasMore, sets fromSeq from the last post's seq and
		// replaces the list. An empty array or a parse error leaves the list unchanged. A page
		// whose last post has seq 40 makes the next more request start at 40.
		try {
			JSONObject jo = new JSONObject(result);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					contentLists.add(contentList);
					if (i == resultReturnData.length() - 1) {
						fromSeq = contentList.getSeq();
					}
				}
				userFavoriteAdap.setContentList(contentLists);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	// 下一页数据
	@HttpMethod(TaskType.TS_GET_USER_FAVORITE_MORE)
	protected void getShequContentListMore(String result, int responseCode) {
		// Appends the next page and moves fromSeq to its last post; empty or failed responses
		// append nothing.
		try {
			JSONObject jo = new JSONObject(result);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					contentLists.add(contentList);
					if (i == resultReturnData.length() - 1) {
						fromSeq = contentList.getSeq();
					}
				}
				userFavoriteAdap.setContentListMore(contentLists);
			}
		} catch (Exception e) {
			exception(e);
		}
		// Restored after every response, success or failure, so a failed page can be requested
		// again.
		clickmoreFlag = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_COLLECT){
			// A missing is_collect extra defaults to true, so the item is kept unless the post
			// screen returns false.
			boolean isCollect = data.getBooleanExtra("is_collect", true);
			if (!isCollect) {
				userFavoriteAdap.removeItem(oprateItem);
			}
		}
	}
}
