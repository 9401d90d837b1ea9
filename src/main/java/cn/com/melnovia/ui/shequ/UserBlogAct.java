/*
 * Shows a paged list of one user's posts, for the user id passed in the launching intent. Startup
 * and the title-bar refresh button both request the first page with a start of "0". The footer's
 * more row requests the next page from fromSeq, which is the seq of the last item received. Two
 * HTTP callbacks parse each reply and store hasMore, which picks the footer row the adapter
 * builds, then either replace or extend the adapter's list. Opening a post stores it in oprateItem
 * so that a deletion reported on return can remove it from the list.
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
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.ui.adapter.UserBlogAdap;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBlogAct extends BaseAct{
	@InjectView(R.id.i_shequ_detail_user_blog_lv)
	private ListView userBlogLv;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton lfRefreshIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	private boolean hasMore;
	private UserBlogAdap userBlogAdap;
	private long uid;
	private long fromSeq;
	private AreaContent oprateItem;
	protected static final int REQUEST_CODE_OPRATE_ITEM = 0;
	private AlertDialog alertDialog;
	/**
	 * Lets only one load-more request run at a time: clickMore clears it, and the more callback
	 * sets it back.
	 */
	Boolean clickmoreFlag = true;//没有进行加载更多
	
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_detail_user_blog);
		// Falls back to -1 when the intent has no "uid", and that value is still sent to the API
		// as the string "-1".
		uid = getIntent().getLongExtra("uid", -1);
		onInitView();
		new UserAPI(getContext()).getUserBloglist(uid +"", "0",getPageSize(),this);
	}
	
	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		lfRefreshIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
		setText(titleTv, "帖子");
		initLv();
	}
	
	private void initLv() {
		userBlogAdap = new UserBlogAdap(this,
				new MoreView() {
					@Override
					public View moreView(int adjustWidth, Object obj) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						LinearLayout clickLl;
						// hasMore holds the flag from the latest reply and starts as false, so the
						// end-of-list row shows until a reply says more pages exist.
						if(!hasMore){
							clickLl = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
							LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total,clickLl);
							noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
							noItemLl.setLayoutParams(lp);
						}else{
							clickLl = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
							// Routes taps on this row to clickMore through its @ClickMethod id.
							setClick(R.id.i_bobao_list_item_more_ll_total,clickLl);
							LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total,clickLl);
							moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
							moreLl.setLayoutParams(lp);
							
						}
						return clickLl;
					}
				}) {
			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		};
		userBlogLv.setAdapter(userBlogAdap);
		userBlogLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows with a positive adapter id open the detail screen, and that id is
				// passed to it as "id".
				if (id > 0) {
					oprateItem = (AreaContent) userBlogAdap.getItem(position);
					Intent intent = new Intent(UserBlogAct.this,ShequDetailMicroblogAct.class);
					intent.putExtra("id", id);
					openActForNewAndResult(intent,REQUEST_CODE_OPRATE_ITEM);
				}
			}
		});
	}
	
	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view) {
		if(clickmoreFlag){
			clickmoreFlag = false;
		new UserAPI(getContext()).getUserBloglistMore(uid + "", fromSeq + "",getPageSize(),this);
		}
	}
	
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void refreshClickLeft(View view) {
		new UserAPI(getContext()).getUserBloglist(uid +"", "0",getPageSize(),this);
		// The dialog is created here and closed by dialogCancel in getUserBolgList once the reply
		// is handled.
		alertDialog = getAlertDialog();
	}
	
	@HttpMethod(TaskType.TS_GET_USER_BLOGLIST)
	protected void getUserBolgList(String data,int responseCode){
		try {
			JSONObject jo = new JSONObject(data);
			// If "hasMore" is missing, getBoolean throws, so the list stays unchanged and
			// exception(e) receives the error.
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if(jaIsNotBlank(resultReturnData)){
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					contentLists.add(contentList);
					// Only the last element sets fromSeq: items with seqs 30, 20, 10 give fromSeq
					// 10, which the next more click sends as "10".
					if(i == resultReturnData.length()-1)
					fromSeq = contentList.getSeq();
				}
				// Replaces the whole list. An empty reply leaves the old list and the old fromSeq
				// in place.
				userBlogAdap.setContentList(contentLists);
			}
		} catch (Exception e) {
			exception(e);
		}
		// Runs after both success and failure, so the refresh dialog never stays open.
		dialogCancel(alertDialog);
	}
	
	@HttpMethod(TaskType.TS_GET_USER_BLOGLIST_MORE)
	protected void getUserBolgListMore(String data,int responseCode){
		try {
			JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if(jaIsNotBlank(resultReturnData)){
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					contentLists.add(contentList);
					if(i == resultReturnData.length()-1)
					fromSeq = contentList.getSeq();
				}
				// Appends the new page to the rows already shown, unlike the first-page handler.
				userBlogAdap.setContentListMore(contentLists);
			}
		} catch (Exception e) {
			exception(e);
		}
		// Reset outside the try, so a failed page does not leave the more row unable to respond.
		clickmoreFlag = true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == resultOk()) {
			switch (requestCode) {
			case REQUEST_CODE_OPRATE_ITEM:
				if(data!=null){
					boolean isDelete = data.getBooleanExtra("is_delete", false);
					if (isDelete) {
						// Removes the last opened post, and only when the detail screen returned
						// OK with "is_delete" set to true.
						userBlogAdap.delete(oprateItem);
					}
				}
				break;

			default:
				break;
			}
		}
	}
}
