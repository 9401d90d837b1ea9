/*
 * Runs the "mine" page: a one-row list (AdapMine) draws the profile, counters, baby or pregnancy
 * section, an ad image and a ViewPager that shows the user's photos four per page. onResume and
 * pull-to-refresh send the photo, content-list and login requests. Their responses come back
 * through the @HttpMethod handlers by task type. Each handler updates shared fields (areaContents,
 * fromSeq, hasMore, physJa, hasPhoto) and then calls adap.notifyDataSetChanged and
 * changeViewPager, so the view is rebuilt from those fields. fromSeq is the paging cursor, and 0
 * means the next photo response starts a new list.
 */
package com.sellatro.baby.act.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.MoreAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.api.VersionAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.OpenType;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.BgLocation;
import cn.com.melnovia.manager.LocManager;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.Focus;
import cn.com.melnovia.model.LoginParam;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.UnReadCount;
import cn.com.melnovia.model.User;
import cn.com.melnovia.service.MainService;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.NewVersion;
import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActBindWeibo;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.view.CircularImageView;
import cn.com.melnovia.compenent.HeadListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActMine extends ActMainPage {
	@InjectView(R.id.loginRl)
	private RelativeLayout loginRl;
	@InjectView(R.id.unloginRl)
	private RelativeLayout unloginRl;
	/**
	 * Written only by clickLogout; initUser declares a local of the same name and does not touch
	 * this field.
	 */
	private boolean hasUser;
	/**
	 * Shared by the login and avatar-edit requests; when either activity returns, onResume runs
	 * initUser again anyway.
	 */
	private static final int REQUEST_CODE_UPDATE_INFO = 0;
	@InjectView(R.id.hlv)
	private HeadListView hlv;
	private AdapMine adap;
	/**
	 * Face URL last loaded into the avatar, so getView reloads the image only when the current
	 * user's URL differs.
	 */
	private String avatarUrl;
	/**
	 * Recomputed after every photo-list response; true only when areaContents holds at least one
	 * item, and it decides whether getView builds the pager.
	 */
	private boolean hasPhoto;
	/**
	 * Null until getView first runs with hasPhoto true, then replaced on each such getView;
	 * changeViewPager does nothing while it is null.
	 */
	private ViewPager viewPager;
	public ImageAdapter imageAdapter;
	/**
	 * Photos loaded so far, in server order, appended page by page; rebuilt when a response
	 * arrives while fromSeq is 0, and set to null on logout.
	 */
	private ArrayList<AreaContent> areaContents;
	/**
	 * Taken from each photo response; adds one trailing page in ImageAdapter.getCount and allows
	 * onPageSelected to request more.
	 */
	private boolean hasMore;
	/**
	 * Set before a paging request and cleared when any photo response arrives, so one swipe cannot
	 * start a second request while the first is pending.
	 */
	private boolean loadingPhotos;
	/**
	 * Seq of the last photo received; sent as the start point of the next request. Reset to 0 on
	 * refresh and logout.
	 */
	private long fromSeq;
	/**
	 * Captured in getView so clickFans can hide the new-fans badge without redrawing the row.
	 */
	private TextView fansNewTv;
	/**
	 * Items from the content-list response; getView reads only the element at index 2 for the ad
	 * image.
	 */
	private JSONArray physJa;
	/**
	 * These three are assigned only in moreTask, by matching each returned hrefUrl.
	 */
	private String helpUsHref;
	private String shareHref;
	private String appHref;
	@InjectView(R.id.bgIv)
	private ImageView bgIv;
	private ArrayList<Focus> focuslist;
	/**
	 * Photos per pager page; first loads ask for num * 2 = 8 items, later page loads ask for num =
	 * 4.
	 */
	private int num = 4;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		int screenWidth = getScreenWidth();
		logInfo("screenW:" + screenWidth);
		setContentView(R.layout.a_act_mine);
		setImageViewBg(bgIv, "assets/bg_mine.png", 640);
		// 请求数据：分享，帮我们点评，帮我们找活动地址，
		new MoreAPI(getContext()).getMore(this);
		adap = new AdapMine();
		hlv.setAdapter(adap);
		// 刷新事件---
		hlv.setonRefreshListener(new HeadListView.OnRefreshListener() {
			// Starts over: with fromSeq at 0 the photo response replaces areaContents, and both
			// the photo and content-list handlers call onRefreshComplete to end the pull.
			public void onRefresh() {
				fromSeq = 0;
				new UserAPI(getContext()).getUserPhotoTask(fromSeq,
						UserParameters.getUid(getContext()), num * 2,
						getHttpCallBack());
				new MicroblogAPI(getContext()).getPhysContentlist(
						getHttpCallBack());
				getMyInfo();
			}
		});
	}

	/**
	 * Re-logs in from cached credentials so the current user's data is fresh. It tries password
	 * login first, then QQ, then Sina, and sends at most one. When nothing is cached it sends
	 * nothing. Each login is sent only after a location fix arrives, and its response goes to
	 * loginHttp.
	 */
	private void getMyInfo() {
		AccountCache accountCache = new AccountCache(getContext());
		// 首先获取用户自己的登录的账号密码----账号密码登录
		final LoginParam loginParam = accountCache.getLoginParam();
		if (loginParam != null) {
			// 定位
			dingwei(new LocManager.LocCallBack() {
				@Override
				public void callBack(BgLocation bgLocation) {
					// Password login passes the coordinates as numbers; the QQ and Sina calls
					// below pass them as strings.
					new UserAPI(getContext()).login(bgLocation.getLongitude(),
							bgLocation.getLatitude(), loginParam.getAccount(),
							loginParam.getPsw(), getHttpCallBack());
				}
			});
		} else {
			// 如果登录缓存没有，从第三方缓存中获取第三方登录
			final OpenInfo openQQ = accountCache.getOpenInfo(OpenType.qq);
			if (openQQ != null) {
				// 定位
				dingwei(new LocManager.LocCallBack() {
					@Override
					public void callBack(BgLocation bgLocation) {
						new UserAPI(getContext()).loginQq(
								openQQ.getAccessToken(), openQQ.getUid(), bgLocation.getLongitude()+""
										, bgLocation.getLatitude()+"", getHttpCallBack());
					}
				});

			} else {
				final OpenInfo openSina = accountCache.getOpenInfo(OpenType.sina);
				if(openSina!=null){
				// 定位
					dingwei(new LocManager.LocCallBack() {

						@Override
						public void callBack(BgLocation bgLocation) {
							// 新浪第三方登录
							new UserAPI(getContext()).loginSina(
									openSina.getAccessToken(), openSina.getExpiresIn(), openSina.getUid(), 
									bgLocation.getLongitude()+"",bgLocation.getLatitude()+"", getHttpCallBack());
						}
					});
				}
			}
		}
	}

	/**
	 * Location is asynchronous; the callback receives the fix and sends the request from there.
	 */
	private void dingwei(LocManager.LocCallBack cb) {
		LocManager.getInstance(getContext()).startLocation(cb);
	}

	/**
	 * Handles all three login types. On status code 0 it stores the returned user as the current
	 * user. The adapter and pager refresh even when parsing fails, so the page always redraws from
	 * whichever user AccountManager holds.
	 */
	@HttpMethod({ TaskType.TS_LOGIN, TaskType.TS_LOGIN_QQ,TaskType.TS_LOGIN_SINA})
	protected void loginHttp(String content, int responseCode) {
		try {
			JSONObject jo = new JSONObject(content);
			Status status = resultStatus(jo);
			if (status.getCode() == 0) {
				JSONObject userJson = resultReturnDataObj(jo);
				User user = BeanUtils.nowBean(User.class, userJson);
				AccountManager.getInstance().setNowUser(getContext(), user);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		adap.notifyDataSetChanged();
		changeViewPager();
	}

	/**
	 * Sorts the returned entries by hrefUrl: a prefix match for the app-store link and exact
	 * matches for the other two. Unmatched entries are ignored, and a later match overwrites an
	 * earlier one. An entry with a null hrefUrl throws inside the loop; the catch logs it and the
	 * remaining entries are not examined.
	 */
	@HttpMethod({ TaskType.TS_GET_MORE })
	protected void moreTask(String content, int responseCode) {
		try {
			JSONObject jo = new JSONObject(content);
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				for (int i = 0; i < resultReturnData.length(); i++) {
					JSONObject jsonObject = resultReturnData.getJSONObject(i);
					Focus focus = BeanUtils.nowBean(Focus.class,
							jsonObject);
					String hrefUrl = focus.getHrefUrl();
					if (hrefUrl.startsWith("https://itunes.apple.com/cn/app")) {
						helpUsHref = hrefUrl;
					} else if (hrefUrl
							.equals("http://203.0.113.10:9080/wbclient/more/weiboshare.do")) {
						shareHref = hrefUrl;
					} else if (hrefUrl
							.equals("http://mgt.portal.example:9080/zportal/getCoupon/goRecommend!goToRecommend.action")) {
						appHref = hrefUrl;
					}
				}
			}

		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the page returns to the foreground, including after ActLogin or
		// ActRegisterInfo close, so the login/unlogin panels follow the current account.
		initUser();
	}

	/**
	 * Shows exactly one of the two panels. It sends requests only when a user is logged in. It
	 * passes the current fromSeq, so once pages have loaded the response appends after the last
	 * seq instead of rebuilding the list.
	 */
	private void initUser() {
		boolean hasUser = hasUser();
		viewVisible(loginRl, hasUser);
		viewVisible(unloginRl, !hasUser);
		if (hasUser) {
			new UserAPI(getContext()).getUserPhotoTask(fromSeq,
					UserParameters.getUid(getContext()), num * 2,
					getHttpCallBack());
			new MicroblogAPI(getContext()).getPhysContentlist(getHttpCallBack());
			getMyInfo();
		}
	}

	/**
	 * Caches the returned user through UserUtils and redraws; a parse error is logged and leaves
	 * the previous user in place.
	 */
	@HttpMethod({ TaskType.TS_GET_USER_INFO })
	protected void userInfoHttp(String content, int responseCode) {
		// 获取自己的用户信息后
		try {
			JSONObject jo = new JSONObject(content);
			JSONObject jsonObject = resultReturnDataObj(jo);
			User user = BeanUtils.nowBean(User.class, jsonObject);
			UserUtils.cacheNowUser(getContext(), user);
			adap.notifyDataSetChanged();
			changeViewPager();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	// 获取用户的图片回来---------
	@HttpMethod({ TaskType.TS_USER_PHOTO_LIST })
	protected void getUserBolgList(String content, int responseCode) {
		// Cleared before parsing so even a failed response lets the pager request again.
		loadingPhotos = false;
		try {
			JSONObject jo = new JSONObject(content);
			// Read before any item is added; if the key is missing, getBoolean throws and no items
			// from this response are added.
			hasMore = jo.getBoolean("hasMore");
			// A cursor of 0 marks the first page, so the old list is dropped here. Any other value
			// means this response continues the list.
			if (fromSeq == 0) {
				areaContents = new ArrayList<AreaContent>();
			}
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				for (int i = 0; i < resultReturnData.length(); i++) {
					JSONObject jsonObject = resultReturnData.getJSONObject(i);
					AreaContent areaContent = BeanUtils.nowBean(
							AreaContent.class, jsonObject);
					areaContents.add(areaContent);
					// The last item's seq becomes the next cursor; for example, 8 items whose last
					// seq is 120 make the next page request start from 120.
					if (i == resultReturnData.length() - 1) {
						fromSeq = areaContent.getSeq();
					}
				}
				logInfo("areaContents:" + areaContents.toString());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// Stays false when the list is null or empty, which hides the picture area in getView.
		hasPhoto = areaContents == null ? false
				: (areaContents.size() > 0 ? true : false);
		adap.notifyDataSetChanged();
		changeViewPager();
		hlv.onRefreshComplete();
	}

	/**
	 * Refills the thumbnails on pager pages that already exist. It finds each page through the
	 * integer tag set in instantiateItem. The loop bound comes from adap, the one-row list
	 * adapter, so only the page tagged 0 is refilled here.
	 */
	private void changeViewPager() {
		if (viewPager == null) {
			return;
		}
		int count = adap.getCount();
		for (int i = 0; i < count; i++) {
			// 手动去找有Tag的页面view，刷新其中的图片
			View itemView = viewPager.findViewWithTag(i);
			isNull("-------------------------->itemView", itemView);
			if (itemView != null) {
				final ArrayList<RelativeLayout> rls = new ArrayList<RelativeLayout>();
				rls.add(findRelativeLayoutById(R.id.picOneRl,
						itemView));
			 rls.add(findRelativeLayoutById(R.id.picTwoRl,
						itemView));
			 rls.add(findRelativeLayoutById(R.id.picThreeRl,
					itemView));
			 rls.add(findRelativeLayoutById(R.id.picFourRl,
						itemView));
				final ArrayList<ImageView> ivs = new ArrayList<ImageView>();
				ivs.add(findImageViewById(R.id.picOneIv, itemView));
				ivs.add(findImageViewById(R.id.picTwoIv, itemView));
				ivs.add(findImageViewById(R.id.picThreeIv, itemView));
				ivs.add(findImageViewById(R.id.picFourIv, itemView));
				for (int j = 0; j < 4; j++) {
					// Slot j of page i shows item i*4+j; with 6 items, page 1 shows items 4 and 5
					// and hides its last two slots.
					final int index = i * 4 + j;
					RelativeLayout rl = rls.get(j);
					ImageView iv = ivs.get(j);
					logInfo("------------------>index:" + index);
					try {

						// An index past the end, or a null list, throws; the catch hides that
						// slot.
						final AreaContent areaContent = areaContents.get(index);
						logInfo("----------------->areaContent:"
								+ areaContent);
						viewShow(rl);
						setImageViewBg(iv, areaContent.getSmallImgurl());
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										ActStatusDetail.class);
								intent.putExtra("id", areaContent.getId());
								openActForNew(intent);
							}
						});
					} catch (Exception e) {
						logInfo("---------------e");
						logThrowable(e);
						viewGone(rl);
					}
				}
			}
		}
	}

	@HttpMethod({ TaskType.TS_PHYS_CONTENTLIST })
	protected void physContentList(String content, int responseCode) {
		try {
			JSONObject jo = new JSONObject(content);
			// Kept whole; getView later takes entry 2 from it for the ad, and any other entries
			// are not read here.
			physJa = resultReturnDataArray(jo);
			adap.notifyDataSetChanged();
			changeViewPager();
		} catch (Exception e) {
			logThrowable(e);
		}
		hlv.onRefreshComplete();
	}

	public void clickLogin(View v) {
		openActForResult(ActLogin.class, REQUEST_CODE_UPDATE_INFO);
	}

	/**
	 * Passes the current user object as the "user" extra so the edit screen starts from the cached
	 * profile.
	 */
	@ClickMethod(R.id.avatarCiv)
	protected void clickAvatar(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(),
					ActRegisterInfo.class);
			intent.putExtra("user", AccountManager.getInstance()
					.getNowUser(getContext()));
			openActForResult(intent, REQUEST_CODE_UPDATE_INFO);
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@ClickMethod(R.id.logoutBt)
	protected void clickLogout(View v) {
		try {
			if (hasUser()) {
				// The dialog is obtained and then cancelled right after logout runs.
				AlertDialog dialog = getAlertDialog();
				AccountManager.getInstance().logout(getContext());
				// 更改viewPager的信息:areaContents与fromSeq。等要自己的时候再去请求
				dialogCancel(dialog);
				// Dropping the list and cursor makes the next login's photo response start a new
				// list.
				areaContents = null;
				fromSeq = 0;
				toast("退出成功");
				// Re-read after logout so the panels show the state AccountManager now reports.
				boolean hasLogin = hasUser();
				viewVisible(loginRl, hasLogin);
				viewVisible(unloginRl, !hasLogin);
				hasUser = hasLogin;
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	private User getNowUser() {
		return AccountManager.getInstance().getNowUser(getContext());
	}

	@ClickMethod(R.id.tieziRl)
	protected void clickTiezi(View v) {
		User user = getNowUser();
		// Opens the post list only when a user exists and has at least one post; otherwise it
		// shows a hint toast.
		if (user == null || user.getBlogCount() == 0) {
			toast("要多发帖子哦");
			return;
		}
		Intent intent = new Intent(getApplicationContext(), ActUserStatus.class);
		intent.putExtra("uid", user.getId());
		openActForNew(intent);
	}

	@ClickMethod(R.id.collectionRl)
	protected void clickCollection(View v) {
		User user = getNowUser();
		// The same pattern as clickTiezi, but the user is used without a null check.
		if (user.getFavoriteCount() == 0) {
			toast("要多收藏几篇哦");
			return;
		}
		Intent intent = new Intent(getApplicationContext(),
				ActCollections.class);
		intent.putExtra("uid", user.getId());
		openActForNew(intent);
	}

	@ClickMethod(R.id.followRl)
	protected void clickFollow(View v) {
		User user = getNowUser();
		if (user.getFollowersCount() == 0) {
			toast("要多关注邻居哦");
			return;
		}
		Intent intent = new Intent(getApplicationContext(), ActFollows.class);
		intent.putExtra("uid", user.getId());
		openActForNew(intent);
	}

	@ClickMethod(R.id.fansRl)
	protected void clickFans(View v) {
		try {
			User user = getNowUser();
			if (user.getFansCount() == 0) {
				toast("你还没有粉丝哦");
				return;
			}
			// 清空新粉丝数
			UnReadCount unReadCount = AccountManager.getInstance()
					.getUnReadCount();
			if (unReadCount != null) {
				unReadCount.setNewFans(0);
				clearCount(unReadCount);
			}
			if (fansNewTv != null) {
				viewGone(fansNewTv);
			}

			Intent intent = new Intent(getApplicationContext(), ActFans.class);
			intent.putExtra("uid", user.getId());
			openActForNew(intent);
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	/**
	 * Saves the updated count as JSON in AccountCache, then calls MainService.clearCount.
	 */
	private void clearCount(UnReadCount unReadCount) {
		new AccountCache(getContext()).setUnreadCount(BeanUtils.nowJson(unReadCount)
				.toString());
		MainService.clearCount();
	}

	@ClickMethod(R.id.searchLl)
	protected void clickSearch(View v) {
		openAct(ActSearch.class);
	}

	@ClickMethod(R.id.findLl)
	protected void clickFind(View v) {
		// Finding friends requires login; without it the login screen opens instead.
		if (!hasUser()) {
			openAct(ActLogin.class);
		} else {
			openAct(ActFindFriends.class);
		}
	}

	@ClickMethod(R.id.settingLl)
	protected void clickSetting(View v) {
		openAct(ActSetting.class);
	}

	@ClickMethod(R.id.updateLl)
	protected void clickUpdate(View v) {
		// The version answer arrives in checkVersion.
		new VersionAPI(getContext()).checkVersion(getHttpCallBack());
	}

	@ClickMethod(R.id.aboutUsLl)
	protected void clickAboutUs(View v) {
		openAct(ActAboutUs.class);
	}

	@ClickMethod(R.id.appLl)
	protected void clickApp(View v) {
		Intent intent = new Intent(getContext(), FocusAct.class);
		intent.putExtra(
				"url",
				"http://mgt.portal.example:9080/zportal/getCoupon/goRecommend!goToRecommend.action");
		intent.putExtra("title", "微宝贝-精品推荐");
		openAct(intent);
	}

	/**
	 * Requires login. It opens the share page only when a stored Weibo grant exists and its expiry
	 * time is not yet past; otherwise it opens the binding screen.
	 */
	@ClickMethod(R.id.shareLl)
	protected void clickShare(View v) {
		// 如果没有登录判断没有登录，点击分享啊要判断有没有绑定新浪微博，如果没有授权绑定新浪微博，要是有授权绑定新浪微博，直接分享
		if (hasUser()) {
			OpenInfo openInfo = UserParameters.WEIBO;
			if (openInfo != null && openInfo.getExpiresTime() >= System.currentTimeMillis()) {
				Intent intent = new Intent(getContext(), FocusAct.class);
				intent.putExtra("url",
						"http://access.portal.example/wbcportal/more/weiboshare.do");
				intent.putExtra("title", "微宝贝-新浪分享");
				openAct(intent);
			} else {
				Intent intent = new Intent(getContext(), ActBindWeibo.class);
				openActForNew(intent);
			}
		} else {
			toast("请先登录");
		}

	}

	@ClickMethod(R.id.feedBackLl)
	protected void clickFeedBack(View v) {
		openAct(ActFeedback.class);
	}

	/**
	 * Stores a NewVersion in MainService when the server version string differs from the installed
	 * version name. This is a plain inequality, not an ordering. The dialog then uses
	 * MainService.newVersion, which may come from an earlier check even if this response failed. A
	 * flag that is not numeric throws, the error is logged and no dialog appears.
	 */
	@HttpMethod({ TaskType.TS_CHECK_VERSION })
	protected void checkVersion(String content, int responseCode) {
		try {
			JSONObject jo = new JSONObject(content);
			Status status = resultStatus(jo);
			// 获取版本信息url,version,flag
			if (status.getCode() == 0) {
				JSONObject dateJo = resultReturnDataObj(jo);
				String version = dateJo.getString("version");
				if (!(ManageApp.getVersionName(getContext()).equals(version))) {
					NewVersion nv = new NewVersion();
					nv.setUrl(dateJo.getString("url"));
					nv.setVersion(dateJo.getString("version"));
					nv.setFlag(Integer.valueOf(dateJo.getString("flag")));
					MainService.newVersion = nv;
				}
			}
			final NewVersion newVersion = MainService.newVersion;
			if (newVersion != null
					&& StringUtils.isNotBlank(newVersion.getUrl())) {
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("您有新的版本:" + newVersion.getVersion());
				ab.setMessage("是否确定更新");
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(newVersion.getUrl());
						intent.setData(content_url);
						startActivity(intent);
					}
				});
				// 非强制更新的版本才允许取消
				if (newVersion.getFlag() == 1) {
					ab.setNegativeButton("取消", null);
				}
				ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						} else {
							return false; // 默认返回 false
						}
					}
				});
				ab.create().show();

			} else {
				toast("您的微宝贝当前为最新版本");
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	/**
	 * Holds the whole logged-in page as a single row; the row is rebuilt from the current user and
	 * the shared fields on every notifyDataSetChanged.
	 */
	private class AdapMine extends BaseAdap {

		@Override
		public int getCount() {
			return 1;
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
		public Context getContext() {

			return ActMine.this.getApplicationContext();
		}

		@Override
		public Activity getAdapActivity() {
			return ActMine.this.getActivity();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row layout is inflated once and reused, so every view state below must be set on
			// each call, both shown and hidden.
			if (convertView == null) {
				convertView = inflate(R.layout.a_act_mine_login);
			}
			final AccountManager instance = AccountManager.getInstance();
			final User user = instance.getNowUser(getContext());
			// A string comparison skips reloading the avatar image when only other fields changed.
			if (avatarUrl == null || !avatarUrl.equals(user.getFaceUrl())) {
				avatarUrl = user.getFaceUrl();
				CircularImageView avatarCiv = (CircularImageView) convertView
						.findViewById(R.id.avatarCiv);
				setImageViewSrc(avatarCiv, user.getFaceUrl(),
						R.drawable.default_avatar);
			}

			setClick(R.id.searchLl, convertView);
			setClick(R.id.findLl, convertView);
			setClick(R.id.settingLl, convertView);
			setClick(R.id.updateLl, convertView);
			setClick(R.id.aboutUsLl, convertView);
			setClick(R.id.appLl, convertView);
			setClick(R.id.shareLl, convertView);
			setClick(R.id.feedBackLl, convertView);

			setClick(R.id.avatarCiv, convertView);
			TextView nameTv = findTextViewById(R.id.nameTv, convertView);
			setFaceText(nameTv, user.getNickname());
			TextView scoreTv = findTextViewById(R.id.scoreTv, convertView);
			setText(scoreTv, "积分:" + user.getScore());
			TextView beanTv = findTextViewById(R.id.beanTv, convertView);
			setText(beanTv, "奶豆:" + user.getCoins());
			ImageView levelIv = findImageViewById(R.id.levelIv, convertView);
			setImageView(levelIv, user.getGradeUrl(), true);
			Button logoutBt = findButtonById(R.id.logoutBt, convertView);
			setClick(logoutBt);
			TextView tieziCountTv = findTextViewById(R.id.tieziCountTv,
					convertView);
			setText(tieziCountTv, user.getBlogCount());
			setClick(R.id.tieziRl, convertView);
			TextView collectionCountTv = findTextViewById(
					R.id.collectionCountTv, convertView);
			setText(collectionCountTv, user.getFavoriteCount());
			setClick(R.id.collectionRl, convertView);
			TextView followCountTv = findTextViewById(R.id.followCountTv,
					convertView);
			setText(followCountTv, user.getFollowersCount());
			setClick(R.id.followRl, convertView);
			TextView fansCountTv = findTextViewById(R.id.fansCountTv,
					convertView);
			setText(fansCountTv, user.getFansCount());
			setClick(R.id.fansRl, convertView);
			// The badge shows only when newFans is above 0, with the count as its text; otherwise
			// it is hidden.
			fansNewTv = findTextViewById(R.id.fansNewTv, convertView);
			UnReadCount unReadCount = AccountManager.getInstance()
					.getUnReadCount();
			if (unReadCount != null && unReadCount.getNewFans() > 0) {
				viewShow(fansNewTv);
				setText(fansNewTv, unReadCount.getNewFans());
			} else {
				viewGone(fansNewTv);
			}

			// 这个里面维护一个viewPager用来显示围观的图片,他们的数据来自于areaContents
			LinearLayout picLl = findLinearLayoutById(
					R.id.picLl, convertView);
			if (!hasPhoto) {
				viewGone(picLl);
			} else {
				viewShow(picLl);
				// A fresh ViewPager replaces the previous one in picLl on every getView while
				// hasPhoto is true, and the field then points at the newest one.
				if (viewPager != null) {
					picLl.removeView(viewPager);
				}
				// Built with the application context and a fresh ImageAdapter, so it starts again
				// at page 0 whenever the row is redrawn with photos.
				viewPager = new ViewPager(getApplicationContext());
				ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(adjustSize(640),
						adjustSize(176));
				picLl.addView(viewPager, mlp);
				imageAdapter = new ImageAdapter();
				viewPager.setAdapter(imageAdapter);
				viewPager.setCurrentItem(0);
				viewPager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								// 翻到已加载图片的末页且还有更多时，加载下一页
								position++;
								// Counts the items covered up to and including the selected page.
								// With 8 loaded and hasMore true, selecting page 1 gives p = 2*4 =
								// 8 >= 8 and requests 4 more from fromSeq; selecting page 0 gives
								// 4 < 8 and requests nothing.
								int p = position * num;
								if (p >= areaContents.size() && hasMore && !loadingPhotos) {
									loadingPhotos = true;
									new UserAPI(getContext())
											.getUserPhotoTask(
													fromSeq,
													UserParameters
															.getUid(getContext()),
													num, getHttpCallBack());
								}
							}

							@Override
							public void onPageScrolled(int position,
									float positionOffset,
									int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {

							}
						});
			}
			ImageView psyIv = findImageViewById(R.id.psyIv,
					convertView);

			Baby baby = null;
			try {
				// A missing or empty baby list throws; the error is logged and the baby stays
				// null, which shows the preparation image below.
				baby = user.getBabaies().get(0);
			} catch (Exception e1) {
				logThrowable(e1);
			}
			if (baby != null) {
				String birthday = baby.getBirthday();
				// 判断出来待产还是已产
				int status = 0;
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date date1 = sdf.parse(birthday);
					long firstTime = date1.getTime();
					long nowTime = System.currentTimeMillis();
					if (firstTime > nowTime) {
						status = 1;
					} else {
						status = 2;
					}
				} catch (Exception e) {
					logThrowable(e);
				}

				if (status == 1) {
					viewGone(findLinearLayoutById(R.id.babyLl, convertView));
					viewShow(psyIv);
					setImageView(psyIv, "assets/bg_mine_pregnancy.png", true,
							true, 640);
				} else {
					viewShow(findLinearLayoutById(R.id.babyLl, convertView));
					viewGone(psyIv);
					setImageViewBg(
							findImageViewById(R.id.babyAvatarIv, convertView),
							baby.getMiddlefaceUrl(), R.drawable.default_avatar);
					setText(findTextViewById(R.id.babyNameTv, convertView),
							baby.getName());
					setText(findTextViewById(R.id.babyGenderTv, convertView),
							baby.getGender() == 0 ? "小美女" : "小帅哥");
					// Reparses the birthday to show only year, month and day; if parsing fails the
					// raw string is shown.
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd hh:mm:ss");
					Date parse;
					try {
						parse = sdf1.parse(birthday);
						SimpleDateFormat sdf2 = new SimpleDateFormat(
								"yyyy年MM月dd日");
						birthday = sdf2.format(parse);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					setText(findTextViewById(R.id.babyBirthdayTv, convertView),
							birthday);
					setText(findTextViewById(R.id.babyLocTv, convertView), user.getCity());
				}
			} else {
				logInfo("--------->??????");
				viewGone(findLinearLayoutById(R.id.babyLl, convertView));
				viewShow(psyIv);
				setImageView(psyIv, "assets/bg_mine_preparation.png", true,
						true, 640);
			}
			// Shown first and hidden in the catch, so a null physJa, fewer than three entries or a
			// missing key all leave the ad hidden.
			final ImageView adIv = findImageViewById(R.id.adIv, convertView);
			try {
				viewShow(adIv);
				JSONObject dianpingJo = physJa.getJSONObject(2);
				final String dianpingUrl = dianpingJo.getString("hrefUrl");
				String dianpingIcon = dianpingJo.getString("icon");
				setImageView(adIv, dianpingIcon, true, true, 600);
				// 点评广告图点击
				adIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								FocusAct.class);
						intent.putExtra("url", dianpingUrl);
						intent.putExtra("title", "商品点评");
						openActForNew(intent);
					}
				});
			} catch (Exception e) {
				viewGone(adIv);
			}
			return convertView;
		}
	}

	/**
	 * Splits areaContents into pages of four thumbnails, found again later through tags equal to
	 * their page position.
	 */
	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// ceil
			int count = 0;
			if (areaContents != null && areaContents.size() > 0) {
				int i = hasMore ? 1 : 0;
				int size = areaContents.size();
				int n = size / num;
				int mod = size % num;
				count = mod == 0 ? n + i : n + 1 + i;
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// 使用位置position作为索引
			View itemView = container.findViewWithTag(position);
			if (itemView == null) {
				itemView = inflate(R.layout.a_act_mine_login_pic_item);
				container.addView(itemView);
			}
			final ArrayList<RelativeLayout> rls = new ArrayList<RelativeLayout>();
			rls.add(findRelativeLayoutById(R.id.picOneRl, itemView));
			rls.add(findRelativeLayoutById(R.id.picTwoRl, itemView));
			rls.add(findRelativeLayoutById(R.id.picThreeRl, itemView));
			rls.add(findRelativeLayoutById(R.id.picFourRl, itemView));
			final ArrayList<ImageView> ivs = new ArrayList<ImageView>();
			ivs.add(findImageViewById(R.id.picOneIv, itemView));
			ivs.add(findImageViewById(R.id.picTwoIv, itemView));
			ivs.add(findImageViewById(R.id.picThreeIv, itemView));
			ivs.add(findImageViewById(R.id.picFourIv, itemView));
			 
			for (int i = 0; i < 4; i++) {
				// The page size is fixed at 4 here, while getCount uses num.
				final int index = position * 4 + i;
				RelativeLayout rl = rls.get(i);
				ImageView iv = ivs.get(i);
				try {
					final AreaContent areaContent = areaContents.get(index);
					viewShow(rl);
					setImageViewBg(iv, areaContent.getSmallImgurl());
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									ActStatusDetail.class);
							intent.putExtra("id", areaContent.getId());
							openActForNew(intent);
						}
					});
				} catch (Exception e) {
					viewGone(rl);
				}
			}
			// The tag is set last and is what destroyItem and changeViewPager use to find this
			// page.
			itemView.setTag(position);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Finds the page by its tag instead of using the object passed in.
			container.removeView(container.findViewWithTag(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// 返回POSITION_NONE, 让缓存的view通过instantiateItem重新更新
			return POSITION_NONE;
		}

	}

}
