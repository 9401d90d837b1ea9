/*
 * Shows the signed-in user's home page, or a login form when no user is stored. Form login, a
 * refresh, and an OK return from the register, QQ, Weibo or profile activities all end in
 * initView. initView fills the profile header, requests the promotion tiles and creates the shared
 * list adapter once. Four tab buttons switch that adapter between posts, favorites, followed users
 * and fans; each list is fetched on first open and paged with its own sequence cursor and has-more
 * flag. Server replies arrive in the HttpMethod handlers, matched by task type, and the account
 * handlers also write UserParameters, AccountManager and the account cache.
 */
package cn.com.melnovia.ui.houyuan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.net.Image;
import cn.com.melnovia.http.net.ImageLoader;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.BgLocation;
import cn.com.melnovia.manager.LocManager;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.model.UnReadCount;
import cn.com.melnovia.model.User;
import cn.com.melnovia.service.MainService;
import cn.com.melnovia.ui.adapter.HouyuanAdap;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActRegisterInfo;
import com.sellatro.baby.act.mine.ActUserInfo;
import com.sellatro.baby.act.passport.ActForgetPsw;
import com.sellatro.baby.act.passport.ActRegister;
import com.sellatro.baby.act.shequ.ActStatus;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.bean.Status;
import cn.com.melnovia.compenent.HeadListView;
import cn.com.melnovia.listener.MoreView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouyuanActOld extends ActMainPage {


	private final String TITLE_LOGIN = "登录";
	private final String TITLE_HOUYUAN = "我的后院";
	
	/**
	 * Request codes passed to openActForNewAndResult and matched again in onActivityResult;
	 * register, Weibo and QQ share one branch there, and register-info has its own.
	 */
	private final int REQUEST_CODE_REGISTER = 0;
	private final int REQUEST_CODE_LOGIN_WEIBO = 1;
	private final int REQUEST_CODE_REGISTER_INFO = 2;
	private final int REQUEST_CODE_LOGIN_QQ = 3;

	/**
	 * Reference size of the promotion tile art and of the text box inside it. physContentList
	 * scales all four by the same factor: screen width minus 20, over SHEQU_WIDTH.
	 */
	private final int SHEQU_WIDTH = 608;
	private final int SHEQU_HEIGHT = 146;
	private final int SHEQU_WIDTH_TEXT = 487;
	private final int SHEQU_HEIGHT_TEXT = 24;
	

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightbt;

	@InjectView(R.id.i_houyuan_iv_shequ_1)
	private ImageView shequIv1;

	@InjectView(R.id.i_houyuan_iv_shequ_2)
	private ImageView shequIv2;

	@InjectView(R.id.i_houyuan_et_username)
	private EditText usernameEt;

	@InjectView(R.id.i_houyuan_et_psw)
	private EditText pswEt;

	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton leftbt;

	@InjectView(R.id.i_shequ_detail_user_info_avatar)
	private ImageView avatarIv;

	@InjectView(R.id.i_shequ_detail_user_info_nickname)
	private TextView nicknameTv;

	@InjectView(R.id.i_shequ_detail_user_info_iv_grade)
	private ImageView gradeIv;

	@InjectView(R.id.i_shequ_detail_user_info_iconbean)
	private TextView iconBeanTv;

	@InjectView(R.id.i_houyuan4_user_score)
	private TextView userScore;

	@InjectView(R.id.i_houyuan_lv)
	private HeadListView hlv;

	@InjectView(R.id.i_houyuan4_tv_count)
	private TextView countTv;

	@InjectView(R.id.i_houyuan4_ll_phy)
	private LinearLayout phyLl;

	/**
	 * The tile physContentList last added to phyLl, kept so the next reply can remove it; null
	 * until a first tile is built.
	 */
	private View phyTile;

	/**
	 * Created lazily in initView and then reused; the tab clicks and all eight list handlers work
	 * through it.
	 */
	private HouyuanAdap adap;

	// 用户时间流 数据
	private ArrayList<AreaContent> contents;
	/**
	 * Seq of the last item of the latest post page; moreClick sends it as the start of the next
	 * page. An empty page leaves it unchanged.
	 */
	private long blogFromSeq;
	/**
	 * Copied from the reply's has-more field; hasMore reads it to choose the footer label.
	 */
	private boolean blogHasMore;

	// 喜欢 数据
	private ArrayList<AreaContent> favs;
	/**
	 * Cursor and has-more flag for favorites, kept the same way as the post fields.
	 */
	private long favFromSeq;
	private boolean favHasMore;

	// 关注人 数据
	private ArrayList<User> follows;
	/**
	 * Cursor and has-more flag for followed users.
	 */
	private long followFromSeq;
	private boolean followHasMore;

	// 粉 数据
	private ArrayList<User> fans;
	/**
	 * Cursor and has-more flag for fans.
	 */
	private long fanFromSeq;
	private boolean fanHasMore;

	protected AlertDialog alertDialog;
	/**
	 * Reloaded from AccountManager in initView and passed on to MyInfoDetailAct.
	 */
	private User nowUser;
	private OpenInfo openInfo;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		// The layout is set before onInitView, which reads the injected views; the page is then
		// registered with MainService for unread-count callbacks.
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_houyuan4);
		onInitView();
		 MainService.registerUnreadCountCallBacks(this);
	}

	private AccountCache accountCache;

	protected void onInitView() {
		// The right button starts hidden; only initView shows it, so a page without a user keeps
		// it hidden.
		viewGone(R.id.i_title_bar_ib_right);
		rightbt.setBackgroundResource(R.drawable.i_houyuan_more);
		leftbt.setBackgroundResource(R.drawable.i_title_bt_refresh);

		if (hasUser()) {
			setText(titleTv, TITLE_HOUYUAN);
			viewGone(R.id.i_houyuan_ll_login);
			initView();
		} else {
			viewGone(R.id.i_title_bar_ib_right);
			setText(titleTv, TITLE_LOGIN);
		}
		usernameEt.setText("");
		pswEt.setText("");
		
		// The fans badge appears only when a user is stored and the fans count is not zero; an
		// exception is logged and leaves the badge as it was.
		try{
			AccountManager am = AccountManager.getInstance();
			if(am.hasUser(getContext()) && am.getFansCount() != 0) {
				viewShow(countTv);
				setText(countTv, am.getFansCount());
			}else {
				viewGone(countTv);
			}
		}catch(Exception e) {
			logThrowable(e);
		}
	}

	@Override
	public void onStartAct() {
		super.onStartAct();
		if (hasUser()) {
			setText(titleTv, TITLE_HOUYUAN);
			viewGone(R.id.i_houyuan_ll_login);
			initView();
		} else {
			setText(titleTv, TITLE_LOGIN);
		}
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void refreshClickLeft(View v) {
		alertDialog = getAlertDialog();
		new UserAPI(getContext()).myInfo(this);
	}

	@HttpMethod(value = TaskType.TS_MY_INFO)
	protected void getInfo(String result, int responseCode) {
		try {
			JSONObject jo = new JSONObject(result);
			Status status = resultStatus(jo);
			if (status.getCode() != 0) {
				toast(status.getDesc());
			} else {
				User user = BeanUtils.nowBean(User.class, resultReturnDataObj(jo));
				AccountManager.getInstance().setNowUser(getContext(),user);
				UserParameters.UID = user.getId() +"";
				UserParameters.COOKIE  = user.getCookie();
				
				getAccountCache().setNowUser(resultReturnDataObj(jo).toString());
				nowUser = user;
				initView();
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}

	/**
	 * Creates the cache on first use and reattaches this activity's context if the cache no longer
	 * has one.
	 */
	private AccountCache getAccountCache(){
		if(accountCache == null) {
			accountCache = new AccountCache(getContext());
		}
		if(!accountCache.hasContext()) {
			accountCache.setContext(getContext());
		}
		return accountCache;
	}
	
	@HttpMethod(value = TaskType.TS_GET_USER_INFO)
	protected void getUserInfo(String result, int responseCode) {
		try {
			JSONObject jo = new JSONObject(result);
			Status status = resultStatus(jo);
			if (status.getCode() != 0) {
				toast(status.getDesc());
			} else {
				
				 User user = BeanUtils.nowBean(User.class, resultReturnDataObj(jo));
	             AccountManager.getInstance().setNowUser(getContext(),user);
	             UserParameters.UID = user.getId() +"";
	             UserParameters.COOKIE  = user.getCookie();
	             getAccountCache().setNowUser(resultReturnDataObj(jo).toString());
				initView();
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}

	@ClickMethod(R.id.i_houyuan4_bt_register)
	protected void leftClick(View v) {
		Intent intent = new Intent(this, ActRegisterInfo.class);
		intent.putExtra("user",AccountManager.getInstance().getNowUser(getContext()));
		openActForNewAndResult(intent, REQUEST_CODE_REGISTER_INFO);
	}

	@ClickMethod(R.id.i_houyuan4_bt_qq)
	protected void qqLoginClick(View v) {
		Intent intent = new Intent(this, LoginQQAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_LOGIN_QQ);
	}

	@ClickMethod(R.id.i_houyuan4_bt_weibo)
	protected void weiboLoginClick(View v) {
		Intent intent = new Intent(this, LoginWeiboAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_LOGIN_WEIBO);
	}

	@ClickMethod(R.id.i_houyuan4_tv_register)
	protected void registerClick(View v) {
		Intent intent = new Intent(this, ActRegister.class);
		openActForNewAndResult(intent, REQUEST_CODE_REGISTER);
	}

	@ClickMethod(R.id.i_houyuan4_tv_forget_psw)
	protected void forgetPswClick(View v) {
		Intent intent = new Intent(this, ActForgetPsw.class);
		openActForNew(intent);
	}

	@ClickMethod(R.id.i_houyuan_tv_get_more)
	protected void moreClick(View v) {
		int type = (Integer) v.getTag();
		int pageSize = getPageSize();
		switch (type) {
		case 0:
			new UserAPI(getContext()).getUserBloglistMore(
					UserParameters.getUid(getContext()), blogFromSeq + "",
					pageSize, this);
			break;
		case 1:
			new UserAPI(getContext()).getUserFavoriteMore(
					Long.parseLong(UserParameters.getUid(getContext())),
					favFromSeq, pageSize, this);
			break;
		case 2:
			new UserAPI(getContext()).getUserFollowerMore(
					Long.parseLong(UserParameters.getUid(getContext())),
					followFromSeq, pageSize, this);
			break;
		case 3:
			new UserAPI(getContext()).getUserFansMore(
					Long.parseLong(UserParameters.getUid(getContext())),
					fanFromSeq, pageSize, this);
			break;

		default:
			break;
		}
	}

	@ClickMethod(R.id.i_shequ4_bt_content)
	protected void contentClick(View v) {
		adap.setType(0);
		if (CollectionUtils.isNotBlank(contents)) {
			adap.notifyDataSetChanged();
		} else {
			new UserAPI(getContext()).getUserBloglist(
					UserParameters.getUid(getContext()), 0 + "", getPageSize(),
					this);
		}
	}

	@ClickMethod(R.id.i_shequ4_bt_fav)
	protected void favClick(View v) {
		// 爱问
		adap.setType(1);
		if (CollectionUtils.isNotBlank(favs)) {
			adap.notifyDataSetChanged();
		} else {
			new UserAPI(getContext()).getUserFavorite(
					Long.parseLong(UserParameters.getUid(getContext())), 0,
					getPageSize(), this);
		}
	}

	@ClickMethod(R.id.i_shequ4_bt_focus)
	protected void followClick(View v) {
		adap.setType(2);
		// 关注人
		if (CollectionUtils.isNotBlank(follows)) {
			adap.notifyDataSetChanged();
		} else {
			new UserAPI(getContext()).getUserFollower(
					Long.parseLong(UserParameters.getUid(getContext())), 0,
					getPageSize(), this);
		}
	}

	@ClickMethod(R.id.i_shequ4_bt_fan)
	protected void fansClick(View v) {
		adap.setType(3);
		if (CollectionUtils.isNotBlank(fans)) {
			adap.notifyDataSetChanged();
		} else {
			new UserAPI(getContext()).getUserFans(
					Long.parseLong(UserParameters.getUid(getContext())), 0,
					getPageSize(), this);
		}
	}

	// 内容
	@HttpMethod(value = TaskType.TS_GET_USER_BLOGLIST)
	protected void getUserBloglistHttp(String result, int responseCode) {
		getUserBloglist(result, responseCode);
		adap.setContents(contents);
	}

	@HttpMethod(value = TaskType.TS_GET_USER_BLOGLIST_MORE)
	protected void getUserBloglistMoreHttp(String result, int responseCode) {
		getUserBloglist(result, responseCode);
		adap.addContents(contents);
	}

	/**
	 * Records the has-more flag, then builds a fresh list from returndata and keeps the last
	 * item's seq as the next cursor. For example, a page with seqs 90, 85, 80 leaves blogFromSeq
	 * at 80. A failure before the new list is made keeps the previous contents; one midway leaves
	 * the items read so far.
	 */
	protected void getUserBloglist(String result, int responseCode) {
		try {
			JSONObject jo = new JSONObject(result);
			blogHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			contents = new ArrayList<AreaContent>();
			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					AreaContent content = BeanUtils.nowBean(AreaContent.class,
							ja.getJSONObject(i));
					contents.add(content);
					if (i == ja.length() - 1) {
						blogFromSeq = content.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	// 喜欢爱问
	@HttpMethod(value = TaskType.TS_GET_USER_FAVORITE)
	protected void getFavListHttp(String result, int responseCode) {
		getFavList(result, responseCode);
		adap.setFavs(favs);

	}

	@HttpMethod(value = TaskType.TS_GET_USER_FAVORITE_MORE)
	protected void getFavListMoreHttp(String result, int responseCode) {
		getFavList(result, responseCode);
		adap.addFavs(favs);
	}

	/**
	 * Same parse as getUserBloglist for favorites, with favFromSeq as the cursor.
	 */
	protected void getFavList(String result, int responseCode) {
		try {
			JSONObject jo = new JSONObject(result);
			favHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			favs = new ArrayList<AreaContent>();
			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					AreaContent fav = BeanUtils.nowBean(AreaContent.class,
							ja.getJSONObject(i));
					favs.add(fav);
					if (i == ja.length() - 1) {
						favFromSeq = fav.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	// 关注人
	@HttpMethod(value = TaskType.TS_GET_USER_FOLLOWERS)
	protected void getFollowListHttp(String result, int responseCode) {
		getFollowList(result, responseCode);
		adap.setFollows(follows);
	}

	@HttpMethod(value = TaskType.TS_GET_USER_FOLLOWERS_MORE)
	protected void getFollowListMoreHttp(String result, int responseCode) {
		getFollowList(result, responseCode);
		adap.addFollows(follows);
	}

	/**
	 * Same parse for followed users, with followFromSeq as the cursor.
	 */
	protected void getFollowList(String result, int responseCode) {
		try {
			JSONObject jo = new JSONObject(result);
			followHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			follows = new ArrayList<User>();
			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					User follow = BeanUtils.nowBean(User.class,
							ja.getJSONObject(i));
					follows.add(follow);
					if (i == ja.length() - 1) {
						followFromSeq = follow.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	// 粉
	@HttpMethod(value = TaskType.TS_GET_USER_FANS)
	protected void getFanListHttp(String result, int responseCode) {
		
		//清空新粉数
		UnReadCount count = AccountManager.getInstance().getUnReadCount();
		// Opening the fans list resets the new-fan count: the zeroed count is saved to the account
		// cache and MainService is told to clear it. Nothing is reset when no unread count is
		// held.
		if(count != null ) {
			count.setNewFans(0);
			clearCount(count);
		}
				
		getFanList(result, responseCode);
		adap.setFans(fans);
	}

	private void clearCount(UnReadCount count) {
		getAccountCache().setUnreadCount(BeanUtils.nowJson(count).toString());
		MainService.clearCount();
	}

	@HttpMethod(value = TaskType.TS_GET_USER_FANS_MORE)
	protected void getFanListMoreHttp(String result, int responseCode) {
		getFanList(result, responseCode);
		adap.addFans(fans);
	}

	/**
	 * Same parse for fans, with fanFromSeq as the cursor.
	 */
	protected void getFanList(String result, int responseCode) {
		try {
			JSONObject jo = new JSONObject(result);
			fanHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			fans = new ArrayList<User>();
			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					User u = BeanUtils.nowBean(User.class, ja.getJSONObject(i));
					fans.add(u);
					if (i == ja.length() - 1) {
						fanFromSeq = u.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@ClickMethod(R.id.i_houyuan_bt_login)
	protected void loginBtClick(View v) {
		String username = usernameEt.getText().toString();
		String psw = pswEt.getText().toString();
		if (StringUtils.isEmpty(username)) {
			toast("用户名不能为空");
		} else if (StringUtils.isEmpty(psw)) {
			toast("密码不能为空");
		} else {
			alertDialog = getAlertDialog();

			LocManager.getInstance(getContext()).startLocation(new LocManager.LocCallBack() {

				@Override
				public void callBack(BgLocation location) {
					new UserAPI(getContext()).login(location.getLongitude(),
							 location.getLatitude(), username, psw, HouyuanActOld.this);
				}
			});
		}
	}

	@HttpMethod(value = TaskType.TS_LOGIN)
	protected void loginHttp(String result, int responseCode) {
		try {
			JSONObject jo = new JSONObject(result);
			Status status = resultStatus(jo);
			if (status.getCode() != 0) {
				toast(status.getDesc());
			} else {
				User user = BeanUtils.nowBean(User.class, resultReturnDataObj(jo));
				AccountManager.getInstance().setNowUser(getContext(),user);
				
				UserParameters.UID = user.getId() +"";
				UserParameters.COOKIE  = user.getCookie();
				getAccountCache().setNowUser(resultReturnDataObj(jo).toString());
				viewGone(R.id.i_houyuan_ll_login);
				inputHidden(usernameEt);
				inputHidden(pswEt);
				setText(titleTv, TITLE_HOUYUAN);
				initView();
				MainService.mainTabAct.toLast();
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}

	// 昵称 余额 积分 等级
	private void initView() {
		// Requests the promotion tiles, shows the right button and fills nickname, coins, score,
		// avatar and grade from AccountManager's stored user. Callers either check hasUser or have
		// just stored a user.
		new MicroblogAPI(getContext()).getPhysContentlist(this);
		
		viewShow(rightbt);
		nowUser = AccountManager.getInstance().getNowUser(getContext());
		uid = nowUser.getId();
		setFaceText(nicknameTv, nowUser.getNickname());
		setText(iconBeanTv, nowUser.getCoins());
		setText(userScore, nowUser.getScore());
		avatarIv.setBackgroundResource(R.drawable.i_default_avatar);
		setImageView(avatarIv, nowUser.getFaceUrl(),R.drawable.i_default_avatar);
		setImageView(gradeIv, nowUser.getGradeUrl(),R.drawable.demo_gendar);
		// The four lists share one adapter, made for the first signed-in user shown here.
		if (adap == null) {
			adap = new HouyuanAdap(nowUser, new MoreView() {
				@Override
				public View moreView(int adjustWidth, Object type) {
					TextView moreTv = (TextView) inflate(R.layout.i_tv);
					moreTv.setId(R.id.i_houyuan_tv_get_more);
					// moreClick reads the list type from the tag.
					moreTv.setTag(type);
					if (hasMore((Integer) type)) {
						setText(moreTv, "更多");
						setClick(moreTv);
					} else {
						setText(moreTv, "没有更多了");
					}
					return moreTv;
				}
			}, this) {
				// The adapter receives the application context rather than the activity.
				@Override
				public Context getContext() {
					return getApplicationContext();
				}
			};
			hlv.setAdapter(adap);
		}
	}

	private long uid;   

	@HttpMethod(value = TaskType.TS_PHYS_CONTENTLIST)
	protected void physContentList(String result, int code) {
		try {
			JSONObject jo = new JSONObject(result);
				JSONArray ja = resultReturnDataArray(jo);
				
                JSONObject j0 = ja.getJSONObject(0);
                String icon0 = j0.getString("icon");
                final String hrefUrl0 = j0.getString("hrefUrl");
                int sw = ManageApp.getSreenWidth(getContext());
				if(StringUtils.isNotBlank(icon0)) {
					RelativeLayout mRLCommunity = (RelativeLayout) inflate(R.layout.i_shequ_list_item_first);
					// For a 1080-pixel screen: imgWidth 1060, imgHeight 1060*146/608 = 254,
					// textWidth 1060*487/608 = 849, textHeight 1060*24/608 = 41, all by integer
					// division.
					int imgWidth = (sw-20);
					int imgHeight = imgWidth * SHEQU_HEIGHT / SHEQU_WIDTH;
					int textWidth = imgWidth * SHEQU_WIDTH_TEXT / SHEQU_WIDTH;
					int textHeight = imgWidth * SHEQU_HEIGHT_TEXT / SHEQU_WIDTH;
					
					LinearLayout ll2 = new LinearLayout(this);
					// Two rows of the same height go into the relative layout: first the image
					// row, then the row holding the text.
					LinearLayout.LayoutParams lp02 = new LinearLayout.LayoutParams(sw,imgHeight+5);
					mRLCommunity.addView(ll2,lp02);
					ImageView iv = new ImageView(this);
					LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(imgWidth,imgHeight);
					setImageView(iv,icon0,R.drawable.zhuanti_tuijian_bt_unpress);
					lp0.setMargins(10, 0, 0, 4);
					ll2.addView(iv,lp0);
                    
					
					LinearLayout ll1 = new LinearLayout(this);
					LinearLayout.LayoutParams lp01 = new LinearLayout.LayoutParams(sw,imgHeight+5);
					mRLCommunity.addView(ll1,lp01);
					TextView tv = (TextView)inflate(R.layout.i_tv);
					
					// The text size follows the image width: for imgWidth 1060, 1060*10/608 = 17,
					// and times 1.3 gives 22.1.
					int textsize = (imgWidth * 10)/608 ;
					tv.setTextSize((float) (textsize*1.3));
					setText(tv,j0.getString("size"));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2,-2);
					
					// Places the text textWidth plus the image's 10-pixel margin to the right, and
					// textHeight down, inside the tile.
					lp.setMargins(textWidth + 10, textHeight, 0, 0);
					ll1.addView(tv,lp);
					
					
					// This tile is added on every successful response, and initView runs this
					// request on each start. The previous tile is removed first, so only one is shown.
					if (phyTile != null) phyLl.removeView(phyTile);
					phyTile = mRLCommunity;
					phyLl.addView(mRLCommunity,-2,-2);

					// The listener is set on the whole container and replaces any earlier one.
					phyLl.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 只用前缀长度截去链接前缀，取参数部分
							String[] paramList = hrefUrl0.substring("http://client.babysite.example/appentry/microblog/area_contentlist.do?".length()).split("&");
							// Stays -1 when no area_id parameter exists; a value that is not a
							// number throws from Long.valueOf inside the click. ActStatus gets a
							// Shequ carrying only this id.
							long id = -1l;
							for (String str : paramList) {
								if (str.startsWith("area_id")) {
									id = Long.valueOf(str.split("=")[1]);
								}
							}
							Shequ shequ = new Shequ();
							shequ.setId(id);
							Intent intent = new Intent(HouyuanActOld.this, ActStatus.class);
							intent.putExtra("shequ", shequ);
							intent.putExtra("title", "小区");
							openActForNew(intent);
							
						}
					});
                    }
                
                
				JSONObject j1 = ja.getJSONObject(1);
                String icon1 = j1.getString("icon");
                final String hrefUrl1 = j1.getString("hrefUrl");
                if(StringUtils.isNotBlank(icon1)) {
                	ImageLoader loader = new ImageLoader();
                	// loadDrawable may return a drawable at once, and the callback handles one
                	// that arrives later. Both paths size shequIv1 to its current width with the
                	// image's aspect ratio: a width of 500 and a 400 by 200 image give a height of
                	// 250.
                	Drawable drawable = loader.loadDrawable(getContext(), new Image(icon1), new ImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (null == imageDrawable) return;
							int drawableWidth = imageDrawable.getIntrinsicWidth();
							int drawableHeight = imageDrawable.getIntrinsicHeight();
							shequIv1.setBackgroundDrawable(imageDrawable);
							int imgWidth = shequIv1.getWidth();
							int imgHeight = imgWidth * drawableHeight / drawableWidth;
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth,imgHeight);
							lp.setMargins(0, 10, 0, 2);
							shequIv1.setLayoutParams(lp);
						}
					});
                	if (null != drawable) {
                		int drawableWidth = drawable.getIntrinsicWidth();
    					int drawableHeight = drawable.getIntrinsicHeight();
    					shequIv1.setBackgroundDrawable(drawable);
    					int imgWidth = shequIv1.getWidth();
    					int imgHeight = imgWidth * drawableHeight / drawableWidth;
    					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, imgHeight);
    					lp.setMargins(0, 10, 0, 2);
    					shequIv1.setLayoutParams(lp);
					}
                	// Opens FocusAct with this entry's link and a fixed title.
                	shequIv1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),FocusAct.class);
							intent.putExtra("url", hrefUrl1);
							intent.putExtra("title", "妈妈知识手册");
							openActForNew(intent);
						}
					});
                }
                
             
                JSONObject j2 = ja.getJSONObject(2);
                String icon2 = j2.getString("icon");
                final String hrefUrl2 = j2.getString("hrefUrl");
                if(StringUtils.isNotBlank(icon2)) {
                	ImageLoader loader = new ImageLoader();
                	// Same load and sizing as index 1, applied to shequIv2.
                	Drawable drawable = loader.loadDrawable(getContext(), new Image(icon2), new ImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (null == imageDrawable) return;
							int drawableWidth = imageDrawable.getIntrinsicWidth();
							int drawableHeight = imageDrawable.getIntrinsicHeight();
							shequIv2.setBackgroundDrawable(imageDrawable);
							int imgWidth = shequIv2.getWidth();
							int imgHeight = imgWidth * drawableHeight / drawableWidth;
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth,imgHeight);
							lp.setMargins(0, 10, 0, 2);
							shequIv2.setLayoutParams(lp);
						}
					});
                	if (null != drawable) {
                		int drawableWidth = drawable.getIntrinsicWidth();
    					int drawableHeight = drawable.getIntrinsicHeight();
    					shequIv2.setBackgroundDrawable(drawable);
    					int imgWidth = shequIv2.getWidth();
    					int imgHeight = imgWidth * drawableHeight / drawableWidth;
    					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, imgHeight);
    					lp.setMargins(0, 10, 0, 2);
    					shequIv2.setLayoutParams(lp);
					}
                	// Opens FocusAct with the third entry's link and its own title.
                	shequIv2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),FocusAct.class);
							intent.putExtra("url", hrefUrl2);
							intent.putExtra("title", "商品点评");
							openActForNew(intent);
						}
					});
                }
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@ClickMethod(R.id.i_houyuan4_ll_user)
	protected void loginDetailUserClick(View v) {
		Intent intent = new Intent(this, MyInfoDetailAct.class);
		intent.putExtra("user", nowUser);
		openActForNew(intent);
	}

	/**
	 * Opens another user's profile by uid.
	 */
	protected void openUserInfoAct(long uid) {
		Intent intent = new Intent(this, ActUserInfo.class);
		intent.putExtra("uid", uid);
		openActForNew(intent);
	}

	/**
	 * Opens one post's detail page by its id.
	 */
	private void openAreaContentAct(long id) {
		Intent intent = new Intent(this, ActStatusDetail.class);
		intent.putExtra("id", id);
		openActForNew(intent);
	}

	// 此页面数据是否还有更多
	public boolean hasMore(int type) {
		// Maps a list type to its has-more flag; any other type gives false, so its footer shows
		// the end label.
		boolean hasMore = false;
		switch (type) {
		case 0:
			hasMore = blogHasMore;
			break;
		case 1:
			hasMore = favHasMore;
			break;
		case 2:
			hasMore = followHasMore;
			break;
		case 3:
			hasMore = fanHasMore;
			break;

		default:
			break;
		}
		return hasMore;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REGISTER:
			case REQUEST_CODE_LOGIN_WEIBO:
			case REQUEST_CODE_LOGIN_QQ:
				// 登录或注册后 , 改变页面显示
				if (hasUser()) {
					viewGone(R.id.i_houyuan_ll_login);
					setText(titleTv, TITLE_HOUYUAN);
					initView();
					User user = AccountManager.getInstance().getNowUser(getContext());
					if(null != user && (StringUtils.isEmpty(user.getNickname()) || StringUtils.isEmpty(user.getProvince()))) {
						Intent intent = new Intent(this, ActRegisterInfo.class);
						intent.putExtra("register_info", true);
						intent.putExtra("user", user);
						openActForNewAndResult(intent, REQUEST_CODE_REGISTER_INFO);
					}
				}
				break;
			case REQUEST_CODE_REGISTER_INFO:
				initView();
				break;

			default:
				break;
			}
		}
	}

	public void logout() {
		// Returns the page to the login state; list data and the adapter are left untouched.
		setText(titleTv, TITLE_LOGIN);
		viewShow(R.id.i_houyuan_ll_login);
		usernameEt.setText("");
		pswEt.setText("");
		viewGone(R.id.i_title_bar_ib_right);
	}

	/**
	 * Converts the text through StringUtils.getFaceCs before showing it.
	 */
	protected void setFaceText(TextView tv, String content) {
		tv.setText(StringUtils
				.getFaceCs(content, getApplicationContext()));
	}

	 /**
     * 清空未读消息后刷新未读数
     */
    @HttpMethod(value=TaskType.TS_CLEAR_UNREAD_COUNT)
    protected void getClearUnreadCount(String result,int responseCode) {
    		// Ignores the reply and redraws the badge from AccountManager's current count.
    		showUnreadCount();
    }
    
    /**
     * 未读消息
     */
    @HttpMethod(value=TaskType.TS_GET_UNREAD_COUNT)
    protected void getUnReadCount(String result,int responseCode) {
		// Reads returndata, stores it raw in the account cache and parsed in AccountManager, then
		// redraws the badge; a parse failure is logged and leaves all three as they were.
		try {
			JSONObject unreadO = new JSONObject(result).getJSONObject("returndata");
			UnReadCount unReadCount = BeanUtils.nowBean(UnReadCount.class, unreadO);
			getAccountCache().setUnreadCount(unreadO.toString());
			AccountManager.getInstance().setUnReadCount(unReadCount);
			showUnreadCount();
		} catch (Exception e) {
			logThrowable(e);
		}
    }
    
    /**
     * Applies the same badge rule as onInitView: shown with the fans count only when a user is
     * stored and the count is not zero.
     */
    private void showUnreadCount(){
		try{
			AccountManager am = AccountManager.getInstance();
			if(am.hasUser(getContext()) && am.getFansCount() != 0) {
				viewShow(countTv);
				setText(countTv, am.getFansCount());
			}else {
				viewGone(countTv);
			}
		}catch(Exception e) {
			logThrowable(e);
		}
	}
    
}
