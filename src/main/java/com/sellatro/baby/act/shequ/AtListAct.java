/*
 * Shows the followers of the current user id as a letter-grouped list so one can be picked, and
 * returns the picked nickname to the calling screen. On create it wires the adapter and the row
 * click listener, then requests all followers. The TS_ALL_FOLLOWERS_LIST reply is turned into User
 * beans and wrapped in a FriendGroup. The grouped list feeds the adapter, and the group's first
 * letters build a side index bar. Touching a letter in that bar scrolls the list to where that
 * letter starts.
 */
package com.sellatro.baby.act.shequ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.model.FriendGroup;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AtListAct extends BaseActivity{
	
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton backIb;
	@InjectView( R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_at_list_lv)
	private ListView friendLv;
	private AdapFriend adap;
	@InjectView(R.id.i_at_list_ll_group_total)
	private LinearLayout groupLl;
	@InjectView(R.id.i_at_list_ll_group)
	private LinearLayout groupListLl;
	/**
	 * Filled by getUserFollowers; it stays null until a reply arrives.
	 */
	private ArrayList<User> friends;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_at_list);
		onInitView();
		apiGetFriendsList();
	}
	
	private void apiGetFriendsList() {
		new UserAPI(getContext()).allFollowersList(UserParameters.getUid(getContext()), this);
	}

	private void onInitView() {
		adap = new AdapFriend();
		friendLv.setAdapter(adap);
		friendLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the follower count is ignored.
				if(position!=friends.size()){
					// The adapter's getItem returns the nickname string, not the User.
					String nickname = (String) friendLv.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.putExtra("nickname", nickname);
					closeActForResultOk(intent);
					animTranslateLeftIn();
				}
			}
		});
	}
	
	@HttpMethod(TaskType.TS_ALL_FOLLOWERS_LIST)
	protected void getUserFollowers(String data, int code) {
		try{
			JSONObject jo = new JSONObject(data);
			JSONArray followJa = resultReturnDataArray(jo);
			// Rebuilt on each reply; if the array is blank the adapter and index bar are left
			// unchanged.
			friends = new ArrayList<User>();
			if(jaIsNotBlank(followJa)){
				JSONObject followJo;
				User nowBean;
				Class<User> c = User.class;
				for(int i = 0;i<followJa.length();i++){
					followJo = followJa.getJSONObject(i);
					// Maps each JSON object onto a new User.
					nowBean = BeanUtils.nowBean(c, followJo);
					friends.add(nowBean);
				}
                beanGroup = new FriendGroup(friends);
                showGroup();
				adap.setFriend(beanGroup.getFriends());
			}
		}catch(Exception e){
			// A bad entry stops parsing here, so nothing after it is shown.
			logThrowable(e);
		}
	}
	
	private FriendGroup beanGroup;
	private ArrayList<String> firstChars;
	private void showGroup(){
		firstChars = beanGroup.getFirstChars();
		//添加所有view
		groupListLl.removeAllViews();
		for(int i = 0;i<firstChars.size();i++){
			View inflate = inflate(R.layout.group_tv);
			TextView tv = (TextView) inflate.findViewById(R.id.group_tv);
			tv.setTextColor(getResources().getColor(R.color.friend_frist_letter));
			tv.setText(firstChars.get(i));
			LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT, (float) 1);  
			groupListLl.addView(inflate,params);
		}
		
		// The index bar gets a fixed width of 48 pixels.
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(48, LinearLayout.LayoutParams.MATCH_PARENT); 
		groupLl.setLayoutParams(rlp);
		groupLl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int measuredHeightList = groupListLl.getMeasuredHeight();
				int measuredHeight = v.getMeasuredHeight();
				// The letter column is centred in the taller bar: a 600px bar with a 500px column
				// gives an offset of 50.
				float cha  = (measuredHeight - measuredHeightList)/2f;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.bg_friends_group);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.bg_friends_group_unpress);
				}
				float y = event.getY()-cha;
				// Touches above or below the letter column are ignored.
				if(y<0||y>measuredHeightList){
					return false;
				}
				// Maps the height onto letter indices: with 10 letters over 500px, y=240 gives
				// 4.8, truncated to 4.
				float ge = y*firstChars.size()/measuredHeightList;
				int round = (int) ge;
				// The very bottom edge can give firstChars.size(), which this check skips.
				if(round<=firstChars.size()-1){
					// Turns the letter index into the list position of that letter's first user.
					int i = beanGroup.getFirstCharPosition().get(round);
					friendLv.setSelection(i);
				}
				return false;
			}
		});
	}
	
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backClick(View view){
		closeActForOld();
	}
	
	/**
	 * Serves the list handed over by setFriend.
	 */
	public class AdapFriend extends BaseAdap{
		/**
		 * Shadows the activity's list; only setFriend assigns it.
		 */
		private ArrayList<User> friends;

		@Override
		public Context getContext() {
			return AtListAct.this.getApplicationContext();
		}

		@Override
		public Activity getAdapActivity() {
			return AtListAct.this.getActivity();
		}

		@Override
		public Object getItem(int position) {
			// Returns null before any data is set.
			return friends!=null?friends.get(position).getNickname():null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			User beanUser = friends.get(position);
			View view = inflate(R.layout.friend_list_item);
			TextView firstLetterTv = findTextViewById(R.id.friend_list_item_tv_first_char, view);
			// The letter header is drawn only on a user marked first, so each group shows its
			// letter once.
			if(beanUser.isFirst()){
				viewShow(firstLetterTv);
				setText(firstLetterTv, beanUser.getFirstLetter());
			}else{
				viewGone(firstLetterTv);
			}
			ImageView avatarIv = findImageViewById(R.id.friend_list_item_iv_avatar, view);
			String faceUrl = beanUser.getFaceUrl();
			// Falls back to the default avatar drawable.
			setImageView(avatarIv, faceUrl, R.drawable.i_default_avatar);
			TextView nameTv = findTextViewById(R.id.friend_list_item_tv_nickname,view);
			setFaceText(nameTv, beanUser.getNickname());
			return view;
		}

		@Override
		public int getCount() {
			// Reports no rows until setFriend is called.
			return friends==null?0:friends.size();
		}
		
		public void setFriend(ArrayList<User> friends){
			this.friends = friends;
			notifyDataSetChanged();
		}
		
	}

}
