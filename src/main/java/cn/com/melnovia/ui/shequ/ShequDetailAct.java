/*
 * Shows one community area's feed: a focus list at the top and pages of posts below it, loaded in
 * a fixed order. onCreateAct requests only the focus list. Its callback, getShequFocus, fills the
 * adapter and then requests the first content page. That page's callback, getShequContentList,
 * replaces the list, hides the progress view and dismisses any dialog. Each non-empty response is
 * cached by area id, and the cache is read back when a response is empty or fails to parse. Later
 * pages are fetched from fromSeq by clickMore and appended, and clickmoreFlag allows only one such
 * request at a time.
 */
package cn.com.melnovia.ui.shequ;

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
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Focus;
import cn.com.melnovia.model.Shequ;
import com.sellatro.baby.adap.AdapStatus;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.ui.login.LoginAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShequDetailAct extends BaseAct {
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton faTieIb;

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_shequ_detail_lv)
	private ListView shequdetailLv;

	@InjectView(R.id.i_shequ_detail_layout_progress)
	private View progressView;

	@InjectView(R.id.i_shequ_detail_ll_noitem)
	private LinearLayout noitemLl;
	
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton refreshIb;
	
	/**
	 * hasMore comes from the last parsed page and decides whether the footer is the end row or the
	 * more row; fromSeq is the seq of the last row of the last non-empty page and is where the
	 * next more request starts.
	 */
	private boolean hasMore;
	private long fromSeq;
	
	private AdapStatus shequDetailAdap;
	private Shequ shequ;

	private ArrayList<Focus> focuses;
	private ArrayList<AreaContent> contentLists;
	private AlertDialog alertDialog;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_detail);
		// Every request and cache key below uses this object's id.
		shequ = (Shequ) getIntent().getSerializableExtra("shequ");
		onInitView();
 		
		// Only the focus list is requested here; the content list is requested from getShequFocus,
		// so the two load in that order.
		new MicroblogAPI(getContext()).getShequDetailFocus(shequ.getId(), this);
	}

	private void onInitView() {
		this.faTieIb.setBackgroundResource(R.drawable.i_title_bt_fatie);
		setText(this.titleTv, this.shequ.getName());
		this.refreshIb.setBackgroundResource(R.drawable.i_title_bt_refresh);

		initListView();
		// The progress view and the empty-state layout both start visible. getShequContentList
		// hides the progress view on every response, and hides the empty layout only when it ends
		// up with items.
		viewShow(progressView);
		viewShow(noitemLl);
	}

	/**
	 * Posting needs a signed-in account; without one the login screen opens instead.
	 */
	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void fatieClick(View view){
		if (AccountManager.getInstance().hasUser(getContext())) {
			Intent intent = new Intent(this, WriteAtAct.class);
			intent.putExtra("area_id", shequ.getId());
			openActForNew(intent);
		}else {
			Intent intent = new Intent(this, LoginAct.class);
			openActForNew(intent);
		}
	}

	@ClickMethod({R.id.i_title_bar_ib_left,R.id.i_shequ_detail_ll_noitem})
	protected void refreshClick(View view){
		// The progress view is shown again only while the empty-state layout is visible, so a
		// refresh over a filled list keeps the list on screen.
		if (noitemLl.getVisibility() == View.VISIBLE) {
			viewShow(progressView);
		}
		// Restarts the same focus-then-content chain as onCreateAct, so the content list is
		// replaced rather than appended.
		new MicroblogAPI(getContext()).getShequDetailFocus(shequ.getId(), this);
	}
	
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void refreshClickLeft(View view){
		new MicroblogAPI(getContext()).getShequDetailFocus(shequ.getId(), this);
		// The dialog stored here is dismissed by dialogCancel in both content callbacks.
		alertDialog = getAlertDialog();
	}
	
	private void initListView() {
		shequDetailAdap = new AdapStatus(new MoreView() {

			@Override
			public View moreView(int adjustWidth, Object obj) {
				
				// The footer takes the width the adapter passes in and wraps its height.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// When the last page reported hasMore as false, the footer is the end-of-list row,
				// which gets no click handler.
				if (!hasMore) {
					LinearLayout noItemView = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
						
						LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total,
								noItemView);
						noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
						noItemLl.setLayoutParams(lp);
					return noItemView;
				}
				
				LinearLayout moreView = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					// The more row's click is routed by this id, the same id clickMore is
					// registered for.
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
				return getApplicationContext();
			}
		};

		shequdetailLv.setAdapter(shequDetailAdap);
		shequdetailLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// ListView passes the adapter's item id here; only rows with a positive id open a
				// post.
				if (id > 0) {
					AreaContent content = (AreaContent) shequDetailAdap.getItem(position);
					 
					Intent intent = new Intent(ShequDetailAct.this, ShequDetailMicroblogAct.class);
					intent.putExtra("id", id);
					intent.putExtra("area_id", shequ.getId());
					intent.putExtra("top_flag", content.getTopFlag());
					openActForNew(intent);
				}
			}

		});

	}

	// 设置话题详情列表内容
	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_CONTENTLIST)
	protected void getShequContentList(String result, int responseCode) {
		// Handles the first page: it reads hasMore, parses the rows, records fromSeq from the last
		// row and replaces the whole adapter list. For example, a page of three posts whose last
		// has seq 57 sets fromSeq to 57, and the next more request starts from 57.
		try {
			JSONObject jo = new JSONObject(result);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			contentLists = new ArrayList<AreaContent>();
			if (jaIsNotBlank(resultReturnData)) {
				for (int i = 0; i < resultReturnData.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					contentLists.add(contentList);
					if (i == resultReturnData.length() - 1) {
						fromSeq = contentList.getSeq();
					}
				}
				// Only a non-empty page overwrites this area's cache; an empty page leaves the
				// cache as it is and shows the cached copy instead.
				getMicroblogCache().setContentList(resultReturnData, shequ.getId());
			}else {
				contentLists = getMicroblogCache().getContentList(shequ.getId());
			}
		} catch (Exception e) {
			// On any parse failure the cached list for this area is shown instead.
			exception(e);
			contentLists = getMicroblogCache().getContentList(shequ.getId());
		}
		shequDetailAdap.setContentList(contentLists);
		viewGone(progressView);
		
		// If both the response and the cache are empty, the empty-state layout stays visible, and
		// a tap on it runs refreshClick.
		if (CollectionUtils.isNotBlank(contentLists)) {
			viewGone(noitemLl);
		}
		dialogCancel(alertDialog);
	}

	/**
	 * Created lazily by getMicroblogCache, which also sets the context again whenever hasContext
	 * reports none.
	 */
	private MicroblogCache microblogCache;

	private MicroblogCache getMicroblogCache() {
		if (microblogCache == null) {
			microblogCache = new MicroblogCache(getContext());
		}
		if (!microblogCache.hasContext()) {
			microblogCache.setContext(getContext());
		}
		return microblogCache;
	}
	
	// 下一页数据
	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_CONTENTLIST_MORE)
	protected void getShequContentListMore(String result, int responseCode) {
		// Handles a later page. Unlike the first page, an empty or failed response neither touches
		// the cache nor changes the list; a non-empty one is appended and moves fromSeq to its
		// last row.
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
				shequDetailAdap.setContentListMore(contentLists);
			}
		} catch (Exception e) {
			exception(e);
		}
		dialogCancel(alertDialog);
		// Re-enables clickMore after every outcome, including an exception, so a failed page can
		// be requested again.
		clickmoreFlag = true;
	}

	/**
	 * Stops more requests from overlapping: it is cleared when a request is sent and set back only
	 * in getShequContentListMore.
	 */
	Boolean clickmoreFlag = true;

	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view) {
		if (clickmoreFlag) {
			clickmoreFlag = false;
			// A positive area id loads that area's posts; any other id loads the dating content
			// list, the same split getShequFocus makes for the first page.
			if (shequ.getId() > 0) {
				new MicroblogAPI(getContext()).getShequDetailContentlistMore(fromSeq,
						shequ.getId(), getPageSize(), this);
			}else {
				new MicroblogAPI(getContext()).getDatingContentListMore(fromSeq, getPageSize(), this);
			}
		}
	}
	
	// 焦点图
	@HttpMethod(TaskType.TS_GET_SHEQU_DETAIL_FOCUS)
	protected void getShequFocus(String result, int responseCode) {
		// Builds the focus list, caching a non-empty response by area id and falling back to the
		// cache when the response is empty or fails to parse, then hands the list to the adapter.
		try {
			JSONObject jo = new JSONObject(result);
			JSONArray resultReturnData = resultReturnDataArray(jo);
			focuses = new ArrayList<Focus>();
			if (jaIsNotBlank(resultReturnData)) {
				for (int i = 0; i < resultReturnData.length(); i++) {
					Focus focus = BeanUtils.nowBean(Focus.class, resultReturnData.getJSONObject(i));
					focuses.add(focus);
				}
				getMicroblogCache().setFocuses(resultReturnData, shequ.getId());
			}else {
				focuses = getMicroblogCache().getFocuses(shequ.getId());
			}
		} catch (Exception e) {
			exception(e);
			focuses = getMicroblogCache().getFocuses(shequ.getId());
		}
		shequDetailAdap.setFocus(focuses);
		if (shequ.getId() > 0) {
			// The first content page starts from seq 0; fromSeq is used only for later pages.
			new MicroblogAPI(getContext()).getShequDetailContentlist(0,shequ.getId(), getPageSize(), this);
		}else {
			new MicroblogAPI(getContext()).getDatingContentList(0, getPageSize(), this);
		}
	}
}
