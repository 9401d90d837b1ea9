/*
 * Shows another user's profile: header counts, the first baby's details, a paged strip of photo
 * thumbnails four to a page, and follow and blacklist controls. onCreateAct takes a User or a uid
 * from the intent, fetches the profile when no usable User was passed, and requests the first
 * eight photos; responses arrive in methods marked @HttpMethod by task type. The relation to the
 * viewed user is read from and written to UserUtils, keyed by uid, and laheiInit redraws the
 * follow and blacklist controls from it after each change. Photo paging shares areaContents,
 * fromSeq, hasMore and loadingPhotos between the page listener, the photo response handler and
 * ImageAdapter.
 */
package com.sellatro.baby.act.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.UnReadCount;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.message.ActWriteMessage;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActPic;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.act.shequ.ActWriteAt;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.baby.view.CircularImageView;
import com.sellatro.core.json.utils.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActUserInfo extends BaseActivity {

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	
	private ViewPager viewPager;
	/**
	 * Photos per pager page; it sets the page count and the size of each follow-up request, while
	 * the first request asks for num*2 = 8. instantiateItem lays out four slots per page, matching
	 * this value.
	 */
	private int num = 4;
	
	@InjectView(R.id.scoreTv)
	private TextView scoreTv;
	@InjectView(R.id.beanTv)
	private TextView beanTv;
	@InjectView(R.id.babyBirthdayTv)
	private TextView babyBirthdayTv;
	@InjectView(R.id.babyGenderTv)
	private TextView babyGenderTv;
	@InjectView(R.id.babyLocTv)
	private TextView babyLocTv;
	
	@InjectView(R.id.avatarCiv)
	private CircularImageView avatarCiv;

	@InjectView(R.id.addIv)
	private ImageView addIv;

	@InjectView(R.id.laheiIv)
	private ImageView laheiIv;

	@InjectView(R.id.laheiAddRl)
	private RelativeLayout laheiAddRl;

	@InjectView(R.id.laheiRl)
	private RelativeLayout laheiRl;

	@InjectView(R.id.tieziCountTv)
	private TextView tieziCountTv;

	@InjectView(R.id.levelIv)
	private ImageView levelIv;

	@InjectView(R.id.psyIv)
	private ImageView psyIv;
	
	@InjectView(R.id.picLl)
	private LinearLayout photoLl;
	
	/**
	 * Copied from the "hasMore" field of the latest photo response; getCount adds one extra page
	 * while it is true.
	 */
	private boolean hasMore;
	/**
	 * Set before a follow-up photo request and cleared when the response arrives, so page swipes
	 * cannot send a second request at the same time.
	 */
	private boolean loadingPhotos;
	private long nowUserId;

	/**
	 * Every photo item received so far, in response order; page p shows indexes 4p to 4p+3.
	 */
	private ArrayList<AreaContent> areaContents = new ArrayList<AreaContent>();
	/**
	 * Seq of the last item in the latest non-empty photo response, passed as the starting point of
	 * the next request.
	 */
	private long fromSeq;

	@InjectView(R.id.babyAvatarIv)
	private ImageView babyAvatarIv;

	private User user;

	@InjectView(R.id.babyNameTv)
	private TextView babyNameTv;
	@InjectView(R.id.babyLl)
	private LinearLayout babyLl;

	private AlertDialog dialog;

	@InjectView(R.id.nameTv)
	private TextView nameTv;

	@InjectView(R.id.fansCountTv)
	private TextView fansCountTv;

	@InjectView(R.id.followCountTv)
	private TextView followCountTv;

	@InjectView(R.id.collectionCountTv)
	private TextView collectionCountTv;

	// 未读提示
	@InjectView(R.id.fansNewTv)
	private TextView fansNewTv;

	@InjectView(R.id.fansRl)
	private RelativeLayout fansRl;

	@InjectView(R.id.tieziRl)
	private RelativeLayout tieziRl;
	@InjectView(R.id.collectionRl)
	private RelativeLayout collectionRl;
	@InjectView(R.id.followRl)
	private RelativeLayout followRl;
	/**
	 * Id of the viewed user; -1 when the intent carries neither a User with a positive id nor a
	 * "uid" extra.
	 */
	private long uid;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_user_info);
		Intent intent = getIntent();
		// A passed User is used only when its id is positive; otherwise the "uid" long extra is
		// read, defaulting to -1.
		user = (User) intent.getSerializableExtra("user");
		if (user != null && user.getId() > 0) {
			uid = user.getId();
		} else {
			uid = intent.getLongExtra("uid", -1);
		}

		// Runs before any profile is loaded, so the controls first reflect only the cached
		// relation.
		laheiInit();
		
		viewPager = new ViewPager(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adjustSize(176));
		photoLl.addView(viewPager,lp);
		imageAdapter = new ImageAdapter();
		viewPager.setAdapter(imageAdapter);
		viewPager.setCurrentItem(0);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Example: with 8 items loaded, selecting position 1 gives c = 2*4 = 8 >= 8, so
				// the next page is requested if hasMore is true; selecting position 0 gives 4 < 8
				// and sends nothing.
				int i = position+1;
				int c = i*num;
				if(c>=areaContents.size()&&hasMore&&!loadingPhotos){
					// fromSeq is the seq of the last item already received, so this request
					// continues after it; no new request is sent until the response updates
					// fromSeq.
					loadingPhotos = true;
					new UserAPI(getContext()).getUserPhotoTask(fromSeq, uid+"", num, getHttpCallBack());
				}
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		

		// The profile is fetched only when no usable User came with the intent; otherwise it is
		// drawn at once.
		if (user == null || user.getId() <= 0) {
			new UserAPI(getContext()).getUserInfoByUid(uid, this);
		} else {
			initUserInfo();
		}

		// The first photo request starts at seq 0 and fetches two pages' worth; later requests use
		// getHttpCallBack() and fromSeq.
		new UserAPI(getContext()).getUserPhotoTask(0, uid+"", num*2, this);
	}

	/**
	 * Relation values drive three controls. With 1 the add icon becomes the delete icon and
	 * laheiRl shows the enabled icon; with 0, which blackUserCallBack stores after a successful
	 * laHei call with isLa true, laheiAddRl replaces laheiRl; with -1 laheiRl shows the disabled
	 * icon.
	 */
	public void laheiInit() {
		int relation = UserUtils.getRelation(getContext(), uid);
		logInfo("relation:" + relation);
		addIv.setBackgroundResource(relation == 1 ? R.drawable.icon_user_info_delete : R.drawable.icon_user_info_add);

		viewVisible(laheiRl, relation != 0);
		viewVisible(laheiAddRl, relation == 0);

		laheiIv.setBackgroundResource(relation==-1?R.drawable.icon_user_info_lahei_unable:R.drawable.icon_user_info_lahei);

	}
	public void clickBack(View view){
		closeAct();
	}

	@HttpMethod(TaskType.TS_USER_PHOTO_LIST)
	protected void getUserBolgList(String data, int responseCode) {
		// Cleared before parsing, so even a failed response lets the next page change retry.
		loadingPhotos = false;
		try {
			JSONObject jo = new JSONObject(data);
			// If "hasMore" is missing the exception skips the append and hasMore keeps its
			// previous value.
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = resultReturnDataArray(jo);

			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					AreaContent areaContent = BeanUtils.nowBean(AreaContent.class, ja.getJSONObject(i));
					areaContents.add(areaContent);
					// fromSeq moves only to the last element, and an empty array leaves it
					// unchanged.
					if(i==ja.length()-1){
						fromSeq = areaContent.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}

		// Called after success or failure; since getItemPosition returns POSITION_NONE, every page
		// is rebuilt with the new items.
		imageAdapter.notifyDataSetChanged();
		
		if(areaContents!=null&&areaContents.size()>0){
			viewShow(photoLl);
		}else{
			viewGone(photoLl);
		}
	}

	@HttpMethod(TaskType.TS_GET_USER_INFO)
	protected void userInfoHttp(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			user = BeanUtils.nowBean(User.class, resultReturnDataObj(jo));
			// The server's relation is cached so the laheiInit call at the end of initUserInfo
			// draws it.
			UserUtils.setRelation(getContext(), uid, user.getRelation());
			initUserInfo();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	/**
	 * Requires user to be non-null; score and bean texts are cleared instead of filled.
	 */
	private void initUserInfo() {
		setImageViewSrc(avatarCiv, user.getFaceUrl());
		setFaceText(nameTv, user.getNickname());
		setText(scoreTv, "");
		setText(beanTv, "");
		setImageViewByDesign(levelIv,user.getGradeUrl(),true);

		setText(tieziCountTv, user.getBlogCount());

		setText(collectionCountTv, user.getFavoriteCount());

		setText(followCountTv, user.getFollowersCount());

		setText(fansCountTv, user.getFansCount());

		Baby baby = null;
		// A missing or empty baby list throws here; it is logged, baby stays null and the baby
		// section is hidden.
		try {
			baby = user.getBabaies().get(0);
		} catch (Exception e) {
			logThrowable(e);
		}
		if (baby != null) {
			viewShow(babyLl);
			setImageViewBg(babyAvatarIv, baby.getMiddlefaceUrl());

			setFaceText(babyNameTv, baby.getName());
			// Gender 0 gets one label and any other value gets the other.
			setText(babyGenderTv,
					baby.getGender() == 0 ? "小美女" : "小帅哥");
			
			// 转换生日为想要的格式
			String birthday = baby.getBirthday();
			// Reformats the birthday into a year-month-day pattern; a null or unparseable value
			// throws, is caught, and the original string is shown unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			try {
				Date parse = sdf.parse(birthday);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
				birthday = sdf1.format(parse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			setText(babyBirthdayTv, birthday);
			setText(babyLocTv, user.getProvince() + " " + user.getCity());
		} else {
			viewGone(babyLl);
		}

		laheiInit();
	}

	protected void setFaceText(TextView tv, String text) {
		tv.setText(StringUtils.getFaceCs(text, getContext()));
	}

	@HttpMethod(TaskType.TS_CONCERN_USER)
	protected void concernUserTask(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);

			Status status = resultStatus(jo);
			if (status.getCode() < 0) {
				if (status.getCode() == -6) {
					toast("登录");
				} else {
					toast(status.getDesc());
				}
			} else {
				toast("关注成功");
				addIv.setBackgroundResource(R.drawable.icon_user_info_delete);
				// Only the in-memory User changes here; laheiInit reads the relation from
				// UserUtils.
				user.setRelation(1);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(dialog);
	}

	@HttpMethod(TaskType.TS_UNCONCERN_USER)
	protected void unConcernUserTask(String data, int code) {

		try {
			JSONObject jo = new JSONObject(data);

			Status status = resultStatus(jo);
			if (status.getCode() < 0) {
				if (status.getCode() == -6) {
					toast("登录");
				} else {
					toast(status.getDesc());
				}
			} else {
				toast("取消关注");
				addIv.setBackgroundResource(R.drawable.icon_user_info_add);
				// As with following, only the in-memory User is changed; the UserUtils relation
				// stays as it was.
				user.setRelation(0);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(dialog);
	}

	public void clickMsg(View view) {
		if (hasUser()) {
			Intent intent = new Intent(this, ActWriteMessage.class);
			intent.putExtra("user", user);
			openActForNew(intent);
		} else {
			Intent intent = new Intent(this, ActLogin.class);
			openActForNew(intent);
		}

	}

	public void clickAt(View view) {
		if (hasUser()) {
			// When hasUser() is true but the profile has not loaded yet, the tap does nothing.
			if (user == null) {
				return;
			}
			Intent intent = new Intent(this, ActWriteAt.class);
			intent.putExtra("nickname", user.getNickname());
			openActForNew(intent);
		} else {
			Intent intent = new Intent(this, ActLogin.class);
			openActForNew(intent);
		}
	}

	/**
	 * Blacklisting is offered only when the cached relation is 1; isLa is set before the request
	 * because the response handler reads it.
	 */
	public void clickLahei(View view) {
		int relation = UserUtils.getRelation(getContext(), uid);
		if(relation==1){
			isLa = true;
			lahei();
		}else{
			toast("未关注，不能拉黑");
		}
	}

	public void clickLaheiAdd(View view) {
		isLa = false;
		lahei();
	}

	/**
	 * Direction of the latest laHei request; blackUserCallBack picks the stored relation and its
	 * messages from it, so it must be set before lahei() runs.
	 */
	private boolean isLa = false;

	public void lahei() {
		new UserAPI(getContext()).laHei(isLa, uid, getHttpCallBack());
	}

	@HttpMethod(TaskType.TS_BLACK_USER)
	protected void blackUserCallBack(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);

			Status status = resultStatus(jo);
			// Only code 0 counts as success. Example: isLa true stores relation 0 and passes 0 to
			// addFollowCount; isLa false stores -1 and passes -1.
			if (status.getCode() == 0) {
				int relation = -1;
				if (isLa) {
					relation = 0;
					toast("拉黑成功了");
				} else {
					relation = -1;
					toast("取消成功了");
				}
				UserUtils.setRelation(getContext(), uid, relation);
				UserUtils.addFollowCount(getContext(), relation);
			} else {
				toast(status.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
			// A parse failure shows the failure message that matches the request direction.
			if (isLa) {
				toast("拉黑失败了");
			} else {
				toast("取消失败了");
			}
			
		}
		// Redrawn after every response, so the controls show the cached relation even on failure.
		laheiInit();
	}

	/**
	 * Without a login, opens the login screen for a result; for the user's own uid, shows a toast;
	 * otherwise follows or unfollows according to the cached relation, keeping the dialog so the
	 * response can dismiss it.
	 */
	public void clickAdd(View view) {
		if (!hasUser()) {
			Intent intent = new Intent(this, ActLogin.class);
			openActForResult(intent, REQUEST_CODE_LOGIN);
		} else if(!UserUtils.isMe(getContext(), uid)){
			int relation = UserUtils.getRelation(getContext(), uid);
			dialog = getAlertDialog();
			if (relation == 1) {
				new UserAPI(getContext()).unConcernUserTask(uid,
						new HttpCallBack() {
							@Override
							public void callBack(final HttpTask task) {
								// Response handling is posted with runOnUiThread before any view
								// or toast is touched.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											JSONObject jo = new JSONObject(task.getData());
											Status status = JsonUtils.jsonObjectToBean(Status.class, jo);
											if (status.getCode() == 0) {
												// A successful unfollow caches relation -1 and
												// passes -1 to addFollowCount; a follow caches 1 and
												// passes 1.
												UserUtils.setRelation(getContext(), uid, -1);
												UserUtils.addFollowCount(getContext(), -1);
												laheiInit();
												toast("取消关注成功");
											} else {
												toast("取消关注失败了:" + status.getDesc());
											}
										} catch (Exception e) {
											logThrowable(e);
										}
										dialogCancel(dialog);
									}
								});
							}
						});
			} else {
				new UserAPI(getContext()).concernUserTask(uid,
						new HttpCallBack() {
							@Override
							public void callBack(final HttpTask task) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											JSONObject jo = new JSONObject(task.getData());
											Status status = JsonUtils.jsonObjectToBean(Status.class, jo);
											if (status.getCode() == 0) {
												UserUtils.setRelation(getContext(), uid, 1);
												UserUtils.addFollowCount(getContext(), 1);
												laheiInit();
												toast("关注成功");
											} else {
												toast("关注失败了:" + status.getDesc());
											}
										} catch (Exception e) {
											logThrowable(e);
										}
										dialogCancel(dialog);
									}
								});
							}
						});

			}
		} else {
			toast("对不起，自己不能关注自己哦！");

		}
	}

	private boolean concernUserBtFirstFlag = true;
	/**
	 * Prefix of the relation cache key, which appends the current user's id, "_" and the viewed
	 * user's id; ids 7 and 42 give "relation_7_42".
	 */
	private final String CACHE_NAME_RELATION = "relation_";
	private final int REQUEST_CODE_LOGIN = 1;

	
	/**
	 * Like clickAdd, but it compares ids through AccountManager and user, so user must be loaded,
	 * and it records the result with cacheObjByMd5Name and the icon instead of UserUtils.
	 */
	public void clickRelation(final View view) {
		if (!hasUser()) {
			Intent intent = new Intent(this, ActLogin.class);
			openActForResult(intent, REQUEST_CODE_LOGIN);
		} else if (AccountManager.getInstance().getNowUser(getContext()).getId() != user.getId()) {

			int relation = UserUtils.getRelation(getContext(), uid);

			dialog = getAlertDialog();

			// Any relation other than 1, including 0 and -1, leads to a follow request.
			if (relation != 1) {// 未关注
				// follow
				new UserAPI(getContext()).concernUserTask(user.getId(),new HttpCallBack() {
						@Override
						public void callBack(final HttpTask task) {
							runOnUiThread(new Runnable() {
	
								@Override
								public void run() {
	
									try {
										JSONObject jo = new JSONObject(task.getData());
										Status status = JsonUtils.jsonObjectToBean(Status.class, jo);
										if (status.getCode() == 0) {
	
											User nowUser = AccountManager.getInstance().getNowUser(getContext());
	
											// Stores 1 under the relation key for this pair of
											// users; the unfollow branch stores 0 under the same
											// key.
											cacheObjByMd5Name(1,CACHE_NAME_RELATION+nowUser.getId()+"_"+user.getId());
	
											setImageViewBg(addIv,R.drawable.icon_user_info_delete);
	
											toast("关注成功");
										} else {
											toast("关注失败了:" + status.getDesc());
										}
									} catch (Exception e) {
										logThrowable(e);
									}
									dialogCancel(dialog);
								}
							});
						}
					});
			} else {// 已经关注
				// unfollow
				new UserAPI(getContext()).unConcernUserTask(user.getId(),
						new HttpCallBack() {
	
							@Override
							public void callBack(final HttpTask task) {
								runOnUiThread(new Runnable() {
	
									@Override
									public void run() {
	
										try {
											JSONObject jo = new JSONObject(task.getData());
											Status status = JsonUtils.jsonObjectToBean(Status.class, jo);
											if (status.getCode() == 0) {
	
												User nowUser = AccountManager.getInstance().getNowUser(getContext());
	
												cacheObjByMd5Name(
														0,
														CACHE_NAME_RELATION
																+ nowUser.getId()
																+ "_"
																+ user.getId());
	
												setImageViewBg(addIv,R.drawable.icon_user_info_add);
	
												toast("取消关注成功");
											} else {
												toast("取消关注失败了:"
														+ status.getDesc());
											}
										} catch (Exception e) {
											logThrowable(e);
										}
										dialogCancel(dialog);
									}
								});
							}
						});
			}
		} else {
			toast("对不起，自己不能关注自己哦！");

		}
	}

	public void clickStatus(View view) {
		// Each count check stops navigation when the list would be empty; this one and
		// clickCollection also check user for null.
		if(user==null||user.getBlogCount()==0){
			toast("要多发帖子哦");
			return;
		}
		Intent intent = new Intent(getApplicationContext(), ActUserStatus.class);
		intent.putExtra("uid", user.getId());
		openActForNew(intent);
	}

	public void clickCollection(View view) {
		if(user==null||user.getFavoriteCount()==0){
			toast("要多收藏几篇哦");
			return;
		}
		Intent intent = new Intent(getApplicationContext(), ActCollections.class);
		intent.putExtra("uid", user.getId());
		openActForNew(intent);
	}
	@ClickMethod(R.id.followRl)
	protected void clickFollow(View view) {
		if(user.getFollowersCount()==0){
			toast("要多关注邻居哦");
			return;
		}
		Intent intent = new Intent(getApplicationContext(), ActFollows.class);
		intent.putExtra("uid", user.getId());
		openActForNew(intent);
	}
	@ClickMethod(R.id.fansRl)
	protected void clickFans(View view) {
		// The whole handler is wrapped in a try, so any exception is only logged.
		try{
		if(user.getFansCount()==0){
			toast("还没有粉丝哦");
			return;
		}
		UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
		if(unReadCount!=null){
			// The shared unread new-fans count is zeroed and the badge hidden before the fan list
			// opens.
			unReadCount.setNewFans(0);
		}
		if(fansNewTv!=null){
			viewGone(fansNewTv);
		}
		
		Intent intent = new Intent(getApplicationContext(), ActFans.class);
		intent.putExtra("uid", user.getId());
		openActForNew(intent);
	}catch(Exception e){
		logThrowable(e);
	}
	}

	@ClickMethod(R.id.avatarCiv)
	protected void clickAvatar(View view) {
		// Opens the full picture viewer with the user's middle-size face URL.
		Intent intent = new Intent(getContext(),ActPic.class);
		intent.putExtra("url", user.getMiddlefaceUrl());
		openAct(intent);
	}

	@ClickMethod(R.id.babyAvatarIv)
	protected void clickBabyAvatar(View view) {
		Baby baby = null;
		// With no baby list, the exception is logged and nothing opens.
		try {
			baby = user.getBabaies().get(0);
			Intent intent = new Intent(getContext(),ActPic.class);
			intent.putExtra("url", baby.getMiddlefaceUrl());
			openAct(intent);
		} catch (Exception e) {
			logThrowable(e);
		}
		
	}
	
	private ImageAdapter imageAdapter;
	/**
	 * Lays out four thumbnails per page from areaContents and opens a status detail when one is
	 * tapped.
	 */
	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			
			// Example: 9 items with hasMore true gives 9%4 = 1 and 9/4 = 2, so 2+1+1 = 4 pages,
			// the last one empty; 8 items with hasMore false gives 2 pages.
			if(areaContents!=null&&areaContents.size()>0){
			
				int add = 0;
				if(hasMore)add=1;
				int size = areaContents.size();
				int yu = size%num;
				int ceng = size/num;
				if(yu==0)
					return ceng+add;
				else
					return ceng+1+add;
			}else
				return 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as changed makes notifyDataSetChanged rebuild existing pages,
			// so new items fill pages that were shown half-empty.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = inflate(R.layout.a_act_mine_login_pic_item);
			
			// 建立控件list
			ArrayList<RelativeLayout> rls = new ArrayList<RelativeLayout>();
			rls.add(findRelativeLayoutById(R.id.picOneRl, view));
			rls.add(findRelativeLayoutById(R.id.picTwoRl,view));
			rls.add(findRelativeLayoutById(R.id.picThreeRl,view));
			rls.add(findRelativeLayoutById(R.id.picFourRl,view));
			ArrayList<ImageView> ivs = new ArrayList<ImageView>();
			ivs.add(findImageViewById(R.id.picOneIv, view));
			ivs.add(findImageViewById(R.id.picTwoIv, view));
			ivs.add(findImageViewById(R.id.picThreeIv, view));
			ivs.add(findImageViewById(R.id.picFourIv, view));

			for (int i = 0; i < 4; i++) {

				// Indexes past the end of the list throw, and the catch hides that slot. Example:
				// with 9 items, page 2 covers 8 to 11 and shows only the first slot.
				int index = position * 4 + i;
				RelativeLayout rl = rls.get(i);
				ImageView iv = ivs.get(i);

				try {
					final AreaContent areaContent = areaContents.get(index);
					viewShow(rl);
					setImageViewBg(iv, areaContent.getSmallImgurl());
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),ActStatusDetail.class);
							intent.putExtra("id", areaContent.getId());
							openActForNew(intent);
						}
					});
				} catch (Exception e) {
					viewGone(rl);
				}

			}
			// The position tag lets destroyItem find this page view by tag.
			view.setTag(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page by its position tag rather than by the passed object.
			container.removeView(container.findViewWithTag(position));
		}
	}

}
