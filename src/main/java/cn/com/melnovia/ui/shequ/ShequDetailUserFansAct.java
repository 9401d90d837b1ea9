/*
 * Lists one user's fans, paged from the server. onCreateAct reads the uid extra (default -1) and
 * requests the first page from seq 0, which getUserFavoriteList puts in the adapter. clickMore and
 * getShequContentListMore then append later pages from fromSeq, one request at a time under
 * clickmoreFlag. Tapping a fan opens their info screen for a result, and if that screen returns
 * is_black as true, the tapped fan is removed from the list.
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
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.UserFansAdap;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShequDetailUserFansAct extends BaseAct {

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_shequ_detail_user_fans_lv)
	private ListView userFansLv;

	private UserFansAdap userFansAdap;
	/**
	 * uid is -1 when the intent carries no uid extra, and it is sent unchanged in every request.
	 */
	private long uid;
	private boolean hasMore;
	private long fromSeq;
	private User user;
	/**
	 * Request code for the info screen; onActivityResult acts only on this code.
	 */
	protected static final int REQUEST_CODE_BLACK = 0;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_detail_user_fans);
		uid = getIntent().getLongExtra("uid", -1);
		onInitView();
		new UserAPI(getContext()).getUserFans(uid,0,getPageSize(),this);
	}

	private void onInitView() {
		// Both title-bar buttons are hidden, so this screen has no refresh or post action.
		viewGone(R.id.i_title_bar_ib_right);
		viewGone(R.id.i_title_bar_ib_left);
		setText(titleTv, "粉丝");
		initLv();
	}

	private void initLv() {
		userFansAdap = new UserFansAdap(this, new MoreView() {

			@Override
			public View moreView(int adjustWidth,Object obj) {
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// With hasMore false the footer is the end row, which takes no clicks; otherwise
				// it is the more row, whose click reaches clickMore through the shared id.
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
				return ShequDetailUserFansAct.this.getApplicationContext();
			}
		};

		userFansLv.setAdapter(userFansAdap);

		userFansLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The tapped user is stored before the id check so onActivityResult can remove
				// that exact object; it is looked up by the row's view rather than by the position
				// argument.
				user = (User) userFansAdap.getItem(userFansLv.getPositionForView(view));
				// Only rows with a positive adapter id open the info screen, and that id is sent
				// as the uid.
				if(id > 0){
					Intent intent = new Intent(ShequDetailUserFansAct.this, ShequDetailUserInfoAct.class);
					intent.putExtra("uid", id);
					intent.putExtra("is_back", true);
					openActForResult(intent, REQUEST_CODE_BLACK);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing is_black extra counts as false, so the user stays in the list.
		if(resultCode == resultOk() && requestCode == REQUEST_CODE_BLACK){
			boolean isBlack = data.getBooleanExtra("is_black", false);
			if (isBlack) {
				userFansAdap.deleteUser(user);
			}
		}
	}

	/**
	 * Cleared when a more request is sent and set back only by getShequContentListMore, so a
	 * second tap before the response does nothing.
	 */
	Boolean clickmoreFlag = true;

	@ClickMethod(R.id.i_bobao_list_item_more_ll_total)
	protected void clickMore(View view) {
		if (clickmoreFlag) {
			clickmoreFlag = false;
			new UserAPI(getContext()).getUserFansMore(uid, fromSeq, getPageSize(), this);
		}
	}

	@HttpMethod(TaskType.TS_GET_USER_FANS)
	protected void getUserFavoriteList(String result, int responseCode) {
		// Handles the first page: it records hasMore, sets fromSeq to the last user's seq and
		// replaces the adapter list. An empty array or a parse failure leaves the list as it was.
		// For three users whose last has seq 12, the next more request starts from 12.
		try {
			JSONObject jo = new JSONObject(result);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<User> users = new ArrayList<User>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					User user = BeanUtils.nowBean(User.class, resultReturnData.getJSONObject(i));
					users.add(user);
					if (i == resultReturnData.length() - 1) {
						fromSeq = user.getSeq();
					}
				}
				userFansAdap.setContentList(users);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	// 下一页数据
	@HttpMethod(TaskType.TS_GET_USER_FANS_MORE)
	protected void getShequContentListMore(String result, int responseCode) {
		// Appends the next page and moves fromSeq to its last user in the same way; nothing is
		// appended when the array is empty or parsing fails.
		try {
			JSONObject jo = new JSONObject(result);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				ArrayList<User> users = new ArrayList<User>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					User user = BeanUtils.nowBean(User.class, resultReturnData.getJSONObject(i));
					users.add(user);
					if (i == resultReturnData.length() - 1) {
						fromSeq = user.getSeq();
					}
				}
				userFansAdap.setContentListMore(users);
			}
		} catch (Exception e) {
			exception(e);
		}
		// Set back after every response, including failures, so more can be tapped again.
		clickmoreFlag = true;
	}
}
