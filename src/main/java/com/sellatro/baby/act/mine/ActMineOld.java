/*
 * Drives the signed-in profile screen: a pull-to-refresh list with a single row that shows the
 * current user's details, counters, a baby or pregnancy panel, a paged photo strip and a promo
 * image. The resume and refresh paths send three requests: a photo page, a content list and a
 * re-login that waits for a location fix. Each answer arrives in an @HttpMethod handler chosen by
 * its task type, which stores data in fields, calls notifyDataSetChanged on the row adapter and
 * then changeViewPager to repaint the photo pages. The photo paging state (areaContents, fromSeq,
 * hasMore, loadingPhotos) is shared by those handlers, the page-change listener and the pager
 * adapter.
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

public class ActMineOld extends ActMainPage {
	@InjectView(R.id.hlv) private HeadListView hlv;
	private AdapMine adap;
	private String avatarUrl;
	@InjectView(R.id.loginRl) private RelativeLayout loginRl;
	@InjectView(R.id.unloginRl) private RelativeLayout unloginRl;
	private static final int REQUEST_CODE_UPDATE_INFO = 0;
	private boolean hasPhoto;
	@InjectView(R.id.bgIv) private ImageView bgIv;
	private boolean hasUser;
	/**
	 * Paging cursor: 0 means start over, so the next photo answer replaces areaContents instead of
	 * appending; otherwise it holds the seq of the last photo received and is sent to fetch the
	 * following page.
	 */
	private long fromSeq;
	/**
	 * Photos loaded so far, shown four per pager page; null before the first answer and after
	 * logout.
	 */
	private ArrayList<AreaContent> areaContents;
	/**
	 * Photos per pager page; the first and refresh requests ask for num*2 (8) items, later page
	 * loads for num (4).
	 */
	private int num = 4;
	private boolean hasMore;
	/**
	 * Set when the page listener asks for more and cleared in getUserBolgList, so repeated page
	 * selections send at most one pending request.
	 */
	private boolean loadingPhotos;
	/**
	 * Captured in getView so clickFans can hide the new-fans badge without redrawing the row.
	 */
	private TextView fansNewTv;
	/**
	 * Content list from physContentList; getView reads its element at index 2 for the promo image.
	 */
	private JSONArray physJa;
	/**
	 * Recreated in every getView while photos exist; stays null until then, which changeViewPager
	 * uses to skip work.
	 */
	private ViewPager viewPager;
	public ImageAdapter imageAdapter;
	
	private ArrayList<Focus> focuslist;
	private String helpUsHref;
	private String appHref;
	private String shareHref;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		int screenW = getScreenWidth();
		logInfo("screenW:"+screenW);
		setContentView(R.layout.a_act_mine);
		//初始化bg
		setImageViewBg(bgIv, "assets/bg_mine.png", 640);
		// Fetched once per creation; the answer is sorted into the href fields by moreTask.
		new MoreAPI(getContext()).getMore(this);
		adap = new AdapMine();
		hlv.setAdapter(adap);
		hlv.setonRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Reset first so getUserBolgList builds a fresh list instead of appending to the
				// old one.
				fromSeq = 0;
				new UserAPI(getContext()).getUserPhotoTask(fromSeq, UserParameters.getUid(getContext()), num*2, getHttpCallBack());
				new MicroblogAPI(getContext()).getPhysContentlist(getHttpCallBack());
				getMyInfo();
			}
		});
	}
	
	/**
	 * Re-logs in with the first saved credential found, in this order: account and password, then
	 * the QQ token, then the Sina token; with none saved, nothing is sent. Each login waits for a
	 * location fix so the coordinates go with the request, and the reply lands in loginHttp.
	 */
	private void getMyInfo() {
		final AccountCache accountCache = new AccountCache(getContext());
		final LoginParam loginParam  = accountCache.getLoginParam();
		if(loginParam != null){
			dingwei(new LocManager.LocCallBack() {
				@Override
				public void callBack(BgLocation bgLocation) {
					new UserAPI(getContext()).login(bgLocation.getLongitude(), bgLocation.getLatitude(), loginParam.getAccount(), loginParam.getPsw(), getHttpCallBack());
				}
			});
		}else{
			final OpenInfo openQQ = accountCache.getOpenInfo(OpenType.qq);
			if(openQQ != null){
				dingwei(new LocManager.LocCallBack() {
					
					@Override
					public void callBack(BgLocation bgLocation) {
						new UserAPI(getContext()).loginQq(openQQ.getAccessToken(), openQQ.getUid(), bgLocation.getLongitude()+"", bgLocation.getLatitude()+"", getHttpCallBack());
					}
				});
			}else{
				final OpenInfo openSina = accountCache.getOpenInfo(OpenType.sina);
				if(openSina != null){
					dingwei(new LocManager.LocCallBack() {
						
						@Override
						public void callBack(BgLocation bgLocation) {
							new UserAPI(getContext()).loginSina(openSina.getAccessToken(), openSina.getExpiresIn(), openSina.getUid(), bgLocation.getLongitude()+"", bgLocation.getLatitude()+"", getHttpCallBack());
						}
					});
				}
			}
		}
	}
	
	private void dingwei(LocManager.LocCallBack locCallBack){
		LocManager.getInstance(getContext()).startLocation(locCallBack );
	}
	
	/**
	 * Shared by all three login variants. On status code 0 the returned user becomes the current
	 * user; the row and pager are redrawn even when parsing fails, so the view falls back to
	 * whatever user is already stored.
	 */
	@HttpMethod({TaskType.TS_LOGIN,TaskType.TS_LOGIN_QQ,TaskType.TS_LOGIN_SINA})
	protected void loginHttp(String data,int code){
		try {
			JSONObject jo = new JSONObject(data);
			Status status = resultStatus(jo);
			if(status.getCode() == 0){
				User user = BeanUtils.nowBean(User.class, resultReturnDataObj(jo));
				AccountManager.getInstance().setNowUser(getContext(), user);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		adap.notifyDataSetChanged();
		changeViewPager();
	}
	
	/**
	 * Sorts each returned link into one of three href fields by matching its URL: a prefix test
	 * for the first, exact matches for the other two. Links that match none are skipped.
	 */
	@HttpMethod(TaskType.TS_GET_MORE)
	protected void moreTask(String data,int code){
		try {
			JSONObject jo = new JSONObject(data);
			JSONArray ja = resultReturnDataArray(jo);
			if(jaIsNotBlank(ja)){
				for(int i=0;i<ja.length();i++){
					Focus focus = BeanUtils.nowBean(Focus.class,ja.getJSONObject(i));
					String hrefUrl = focus.getHrefUrl();
					if(hrefUrl.startsWith("https://itunes.apple.com/cn/app")){
						helpUsHref = hrefUrl;
					}else if(hrefUrl.equals("http://203.0.113.10:9080/wbclient/more/weiboshare.do")){
						shareHref = hrefUrl;
					}else if(hrefUrl.equals("http://mgt.portal.example:9080/zportal/getCoupon/goRecommend!goToRecommend.action")){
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
		initUser();
	}
	
	/**
	 * Runs on every resume: toggles the logged-in and logged-out panels and, only when a user
	 * exists, refetches photos from the current fromSeq, the content list and the login.
	 */
	private void initUser(){
		boolean hasUser = hasUser();
		viewVisible(loginRl, hasUser);
		viewVisible(unloginRl, !hasUser);
		if(hasUser){
			new UserAPI(getContext()).getUserPhotoTask(fromSeq, UserParameters.getUid(getContext()), num*2, getHttpCallBack());
			new MicroblogAPI(getContext()).getPhysContentlist(getHttpCallBack());
			getMyInfo();
		}
	}
	
	@HttpMethod(TaskType.TS_GET_USER_INFO) 
	protected void userInfoHttp(String data,int code){
		try {
			// The user is cached before the redraw so that getView reads the new values through
			// AccountManager.
			User user = BeanUtils.nowBean(User.class, resultReturnDataObj(new JSONObject(data)));
			UserUtils.cacheNowUser(getContext(), user);
			adap.notifyDataSetChanged();
			changeViewPager();
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	/**
	 * Handles one page of photos. Example: with fromSeq 0 and an answer of 8 items, a new list of
	 * 8 is built and fromSeq becomes the 8th item's seq; the next answer is then appended to that
	 * list.
	 */
	@HttpMethod(TaskType.TS_USER_PHOTO_LIST)
	protected void getUserBolgList(String data,int responseCode){
		// Cleared before parsing so the page listener can ask again even if this answer fails.
		loadingPhotos = false;
		try {
			JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			if(fromSeq == 0){
				areaContents = new ArrayList<AreaContent>();
			}
			JSONArray ja = resultReturnDataArray(jo);
			if(jaIsNotBlank(ja)){
				AreaContent areaContent;
				for(int i=0;i<ja.length();i++){
					areaContent = BeanUtils.nowBean(AreaContent.class, ja.getJSONObject(i));
					areaContents.add(areaContent);
					// Only the last item's seq becomes the cursor, so the order the server returns
					// decides where the next page starts.
					if(i==ja.length()-1){
						fromSeq = areaContent.getSeq();
					}
				}
				logInfo("areaContents:"+areaContents.toString());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// Computed outside the try so a failed parse still updates the photo strip's visibility,
		// and the refresh header is closed either way.
		hasPhoto = (areaContents != null && areaContents.size() > 0);
		adap.notifyDataSetChanged();
		changeViewPager();
		hlv.onRefreshComplete();
	}
	
	/**
	 * Repaints pages already attached to the pager, found by the position tag that instantiateItem
	 * sets. The loop bound comes from the row adapter, whose count is fixed at 1, so only the page
	 * tagged 0 is repainted here; other pages are filled when the pager instantiates them.
	 */
	private void changeViewPager(){
		//相册未创建时无需刷新
		if(viewPager == null){
			return;
		}
		int pageCount = adap.getCount();
		for(int p=0;p<pageCount;p++){
			View itemView = viewPager.findViewWithTag(p);
			isNull("-------------------------->itemView", itemView);
			if(itemView != null){
				ArrayList<RelativeLayout> rls = new ArrayList<RelativeLayout>();
				rls.add(findRelativeLayoutById(R.id.picOneRl, itemView));
				rls.add(findRelativeLayoutById(R.id.picTwoRl, itemView));
				rls.add(findRelativeLayoutById(R.id.picThreeRl, itemView));
				rls.add(findRelativeLayoutById(R.id.picFourRl, itemView));
				ArrayList<ImageView> ivs = new ArrayList<ImageView>();
				ivs.add(findImageViewById(R.id.picOneIv, itemView));
				ivs.add(findImageViewById(R.id.picTwoIv, itemView));
				ivs.add(findImageViewById(R.id.picThreeIv, itemView));
				ivs.add(findImageViewById(R.id.picFourIv, itemView));
				for(int i=0;i<4;i++){
					// Slot i of page p shows photo p*4+i; for example, page 1 slot 2 shows index
					// 6.
					int index = (p*4)+i;
					RelativeLayout rl = rls.get(i);
					ImageView iv = ivs.get(i);
					logInfo("------------------>index:"+index);
					try {
						// An index past the end of the list throws, and the catch hides that slot;
						// this is how a partly filled last page hides its empty slots.
						final AreaContent areaContent = areaContents.get(index);
						logInfo("----------------->areaContent:"+areaContent);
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
						logInfo("---------------e");
						logThrowable(e);
						viewGone(rl);
					}
				}
			}
		}
	}
	
	@HttpMethod(TaskType.TS_PHYS_CONTENTLIST)
	protected void physContentList(String data,int code){
		try {
			JSONObject jo = new JSONObject(data);
			 // Stored for getView's promo image; the redraw is what makes the new data visible.
			 physJa = resultReturnDataArray(jo);
			 adap.notifyDataSetChanged();
			 changeViewPager();
		} catch (Exception e) {
			logThrowable(e);
		}
		hlv.onRefreshComplete();
	}

	/**
	 * Started with REQUEST_CODE_UPDATE_INFO, the same request code the avatar screen uses.
	 */
	public void clickLogin(View view) {
		openActForResult(ActLogin.class,REQUEST_CODE_UPDATE_INFO);
	}
	
	@ClickMethod(R.id.avatarCiv) protected void clickAvatar(View v){
		try {
			Intent intent = new Intent(getApplicationContext(),ActRegisterInfo.class);
			intent.putExtra("user", AccountManager.getInstance().getNowUser(getContext()));
			openActForResult(intent, REQUEST_CODE_UPDATE_INFO);
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	/**
	 * After logging out, the paging state is reset so the next login starts from the first photo;
	 * the panels are switched from a fresh hasUser() check rather than from an assumed result.
	 */
	@ClickMethod(R.id.logoutBt) protected void clickLogout(View v){
		try {
			if(hasUser()){
				AlertDialog alertDialog = getAlertDialog();
				AccountManager.getInstance().logout(getContext());
				dialogCancel(alertDialog);
				areaContents = null;
				fromSeq = 0;
				toast("退出成功");
				boolean hasUser = hasUser();
				viewVisible(loginRl, hasUser);
				viewVisible(unloginRl, !hasUser);
				this.hasUser = hasUser;
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	private User getNowUser(){
		return AccountManager.getInstance().getNowUser(getContext());
	}
	
	/**
	 * 我的帖子
	 */
	@ClickMethod(R.id.tieziRl) protected void clickTiezi(View v){
		// A null user and a zero post count are both sent to the toast instead of opening the
		// list.
		User nowUser = getNowUser();
		if(nowUser == null || nowUser.getBlogCount() == 0){
			toast("要多发帖子哦");
		}else{
			Intent intent = new Intent(getApplicationContext(),ActUserStatus.class);
			intent.putExtra("uid", nowUser.getId());
			openActForNew(intent);
		}
	}
	
	@ClickMethod(R.id.collectionRl) protected void clickCollection(View v){
		User user = getNowUser();
		if(user.getFavoriteCount() != 0){
			Intent intent = new Intent(getApplicationContext(),ActCollections.class);
			intent.putExtra("uid", user.getId());
			openActForNew(intent);
		}else{
			toast("要多收藏几篇哦");
		}
	}
	
	@ClickMethod(R.id.followRl) protected void clickFollow(View v){
		User user = getNowUser();
		if(user.getFollowersCount() != 0){
			Intent intent = new Intent(getApplicationContext(),ActFollows.class);
			intent.putExtra("uid", user.getId());
			openActForNew(intent);
		}else{
			toast("要多关注邻居哦");
		}
	}
	
	/**
	 * Zeroes the new-fans count and saves it before opening the fans list, so the badge stays
	 * hidden on the next redraw.
	 */
	@ClickMethod(R.id.fansRl) protected void clickFans(View v){
		try {
			User user = getNowUser();
			if(user.getFansCount() != 0){
				UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
				if(unReadCount != null){
					unReadCount.setNewFans(0);
					clearCount(unReadCount);
				}
				if(fansNewTv != null){
					viewGone(fansNewTv);
				}
				Intent intent = new Intent(getApplicationContext(),ActFans.class);
				intent.putExtra("uid", user.getId());
				openActForNew(intent);
			}else{
				toast("你还没有粉丝哦");
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	/**
	 * Writes the updated unread counts back to the account cache as JSON, then tells MainService
	 * to clear its counter.
	 */
	private void clearCount(UnReadCount unReadCount){
		new AccountCache(getContext()).setUnreadCount(BeanUtils.nowJson(unReadCount).toString());
		MainService.clearCount();
	}
	
	@ClickMethod(R.id.searchLl) protected void clickSearch(View v){
		openAct(ActSearch.class);
	}
	
	/**
	 * Users who are not logged in are sent to login instead of the friend finder.
	 */
	@ClickMethod(R.id.findLl) protected void clickFind(View v){
		if(!hasUser()){
			openAct(ActLogin.class);
		}else{
			openAct(ActFindFriends.class);
		}
	}
	
	@ClickMethod(R.id.settingLl) protected void clickSetting(View v){
		openAct(ActSetting.class);
	}
	
	@ClickMethod(R.id.updateLl) protected void clickUpdate(View v){
		new VersionAPI(getContext()).checkVersion(getHttpCallBack());
	}
	
	@ClickMethod(R.id.aboutUsLl) protected void clickAboutUs(View v){
		openAct(ActAboutUs.class);
	}
	
	@ClickMethod(R.id.appLl) protected void clickApp(View v){
		Intent intent = new Intent(getContext(), FocusAct.class);
		intent.putExtra("url", "http://mgt.portal.example:9080/zportal/getCoupon/goRecommend!goToRecommend.action");
		intent.putExtra("title", "萌宝-精品推荐");
		openAct(intent);
	}
	
	/**
	 * Needs a logged-in user. A Weibo token whose expiry time in milliseconds is now or later
	 * opens the share page; a missing or expired token opens the binding screen.
	 */
	@ClickMethod(R.id.shareLl) protected void clickShare(View v){
		if(hasUser()){
			OpenInfo weibo = UserParameters.WEIBO;
			if(weibo != null && weibo.getExpiresTime() >= System.currentTimeMillis()){
				Intent intent = new Intent(getContext(), FocusAct.class);
				intent.putExtra("url", "http://access.portal.example/wbcportal/more/weiboshare.do");
				intent.putExtra("title", "萌宝-新浪分享");
				openAct(intent);
			}else{
				Intent intent = new Intent(getContext(),ActBindWeibo.class);
				openActForNew(intent);
			}
		}else{
			toast("请先登录");
		}
	}
	
	@ClickMethod(R.id.feedBackLl) protected void clickFeedBack(View v){
		openAct(ActFeedback.class);
	}
	
	/**
	 * On status 0, any difference between the server version string and the installed version
	 * name, not only a newer one, stores a NewVersion in the static MainService.newVersion. The
	 * dialog then reads that static field, so a version found earlier is still offered even if
	 * this answer fails to report one.
	 */
	@HttpMethod(TaskType.TS_CHECK_VERSION)
	protected void checkVersion(String data,int code){
		try{
			JSONObject jo = new JSONObject(data);
			Status status = resultStatus(jo);
			if(status.getCode() == 0){
				JSONObject dateJo = resultReturnDataObj(jo);
				String version = dateJo.getString("version");
				String nowVersion = ManageApp.getVersionName(getContext());
				if(!nowVersion.equals(version)){
					NewVersion nv = new NewVersion();
					nv.setUrl(dateJo.getString("url"));
					nv.setVersion(dateJo.getString("version"));
					// The flag arrives as a string; a non-numeric value throws to the outer catch
					// before the NewVersion is stored.
					nv.setFlag(Integer.valueOf(dateJo.getString("flag")));
					MainService.newVersion = nv;
				}
			}
			final NewVersion newVersion = MainService.newVersion;
			if(newVersion == null || !StringUtils.isNotBlank(newVersion.getUrl())){
				toast("您的萌宝当前为最新版本");
			}else{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("您有新的版本:"+newVersion.getVersion());
				ab.setMessage("是否确定更新");
				ab.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) { 
						// Opens the download URL with a VIEW intent, leaving the browser or store
						// to handle it.
						Intent intent = new Intent();        
						intent.setAction("android.intent.action.VIEW");    
						Uri content_url = Uri.parse(newVersion.getUrl());   
						intent.setData(content_url);  
						startActivity(intent);
					}
				});
				// Flag 1 adds a cancel button; with any other flag only the confirm button is
				// shown.
				if(newVersion.getFlag() == 1){
					ab.setNegativeButton("取消", null);
				}
				// Returning true for the back key consumes it, so back cannot dismiss the update
				// dialog.
				ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface paramDialogInterface, int keyCode,
							KeyEvent paramKeyEvent) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							return true;

						default:
							return false;
						}
					}
				});
				ab.create().show();
			}
		}catch(Exception e){
			logThrowable(e);
		}
	}
	
	/**
	 * Pages the photo list four at a time, tagging each page view with its position so
	 * changeViewPager and destroyItem can find it.
	 */
	private class ImageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			int count = 0;
			// Pages are the ceiling of size/num, plus one extra page while hasMore is true so
			// there is a page to swipe onto that triggers the next load. Example: 9 photos with
			// hasMore gives 9/4=2, +1 for the remainder, +1 extra = 4 pages.
			if(areaContents == null || areaContents.size() <= 0){
				count = 0;
			}else{
				int addTa = hasMore?1:0;
				if(areaContents.size()%num == 0){
					count = areaContents.size()/num + addTa;
				}else{
					count = areaContents.size()/num + 1 + addTa;
				}
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses a child already tagged with this position, otherwise inflates and attaches a
			// new page.
			View itemView = container.findViewWithTag(position);
			if(itemView == null){
				itemView = inflate(R.layout.a_act_mine_login_pic_item);
				container.addView(itemView);
			}
			ArrayList<RelativeLayout> rls = new ArrayList<RelativeLayout>();
			rls.add(findRelativeLayoutById(R.id.picOneRl, itemView));
			rls.add(findRelativeLayoutById(R.id.picTwoRl, itemView));
			rls.add(findRelativeLayoutById(R.id.picThreeRl, itemView));
			rls.add(findRelativeLayoutById(R.id.picFourRl, itemView));
			ArrayList<ImageView> ivs = new ArrayList<ImageView>();
			ivs.add(findImageViewById(R.id.picOneIv, itemView));
			ivs.add(findImageViewById(R.id.picTwoIv, itemView));
			ivs.add(findImageViewById(R.id.picThreeIv, itemView));
			ivs.add(findImageViewById(R.id.picFourIv, itemView));
			for(int i=0;i<4;i++){
				int index = (position*4)+i;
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
			// Tagged last, after all four slots are filled, so the tag lookup finds a fully built
			// page.
			itemView.setTag(position);
			return itemView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page by its tag rather than by the object the pager passes back.
			container.removeView(container.findViewWithTag(position));
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager that no existing page keeps its position, so every
			// page is rebuilt whenever the pager refreshes this adapter.
			return POSITION_NONE;
		}
	}
	
	/**
	 * A single-row adapter whose getView builds the whole profile from the current user and the
	 * activity's fields on every redraw.
	 */
	private class AdapMine extends BaseAdap{

		@Override public Activity getAdapActivity() {return ActMineOld.this.getActivity();}

		@Override public Context getContext() {return ActMineOld.this.getApplicationContext();}

		@Override public int getCount() {return 1;}

		@Override public Object getItem(int position) { return null;}

		@Override public long getItemId(int position) { return 0;}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflate(R.layout.a_act_mine_login);
			}
			AccountManager accountManager = AccountManager.getInstance();
			final User user = accountManager.getNowUser(getContext());
			// avatarUrl remembers the last loaded face URL, so repeated redraws reload the avatar
			// only when the URL changes.
			if(avatarUrl == null || !avatarUrl.equals(user.getFaceUrl())){
				avatarUrl = user.getFaceUrl();
				CircularImageView avatarCiv = (CircularImageView)convertView.findViewById(R.id.avatarCiv);
				setImageViewSrc(avatarCiv, user.getFaceUrl(),R.drawable.default_avatar);
			}
			
			// Each id bound here matches a @ClickMethod handler in this class.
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
			setText(scoreTv, "积分:"+user.getScore());
			TextView beanTv = findTextViewById(R.id.beanTv, convertView);
			setText(beanTv, "奶豆:"+user.getCoins());
			ImageView levelIv = findImageViewById(R.id.levelIv, convertView);
			setImageView(levelIv, user.getGradeUrl(), true);
			//注销
			Button logoutBt = findButtonById(R.id.logoutBt, convertView);
			setClick(logoutBt);
			
			
			TextView tieziCountTv = findTextViewById(R.id.tieziCountTv, convertView);
			setText(tieziCountTv, user.getBlogCount());
			setClick(R.id.tieziRl,convertView);
			TextView collectionCountTv = findTextViewById(R.id.collectionCountTv, convertView);
			setText(collectionCountTv, user.getFavoriteCount());
			setClick(R.id.collectionRl,convertView);
			TextView followCountTv = findTextViewById(R.id.followCountTv, convertView);
			setText(followCountTv, user.getFollowersCount());
			setClick(R.id.followRl,convertView);
			
			
			TextView fansCountTv = findTextViewById(R.id.fansCountTv, convertView);
			setText(fansCountTv, user.getFansCount());
			setClick(R.id.fansRl,convertView);
			fansNewTv = findTextViewById(R.id.fansNewTv, convertView);
			
			UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
			// The badge shows the new-fans count only when it is above zero; otherwise it is
			// hidden.
			if(unReadCount != null && unReadCount.getNewFans() > 0){
				viewShow(fansNewTv);
				setText(fansNewTv, unReadCount.getNewFans());
			}else{
				viewGone(fansNewTv);
			}
			
			//初始化相册
			LinearLayout picLl = findLinearLayoutById(R.id.picLl, convertView);
			// While photos exist, the pager is rebuilt on every redraw: the old one is removed,
			// and a new one sized adjustSize(640) by adjustSize(176) gets a fresh ImageAdapter,
			// starting again at page 0.
			if(!hasPhoto){
				viewGone(picLl);
			}else{
				viewShow(picLl);
				if(viewPager != null){
					picLl.removeView(viewPager);
				}
				viewPager = new ViewPager(getApplicationContext());
				ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(adjustSize(640),adjustSize(176));
				picLl.addView(viewPager, mlp);
				imageAdapter = new ImageAdapter();
				viewPager.setAdapter(imageAdapter);
				viewPager.setCurrentItem(0);
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {}
					
					@Override
					public void onPageSelected(int arg0) {
						// Loads more when the selected page reaches the end of the loaded photos.
						// Example: with 8 loaded and num 4, selecting page 1 gives maxSize 8 >= 8;
						// if hasMore is true and no load is pending, the next num photos are
						// requested from fromSeq.
						int maxSize = (arg0+1)*num;
						if(maxSize >= areaContents.size() && hasMore && !loadingPhotos){
							loadingPhotos = true;
							new UserAPI(getContext()).getUserPhotoTask(fromSeq, UserParameters.getUid(getContext()), num, getHttpCallBack());
						}
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {}
				});
			}
			
			
			ImageView psyIv = findImageViewById(R.id.psyIv, convertView);
			//初始化宝贝
			Baby baby = null;
			try {
				// An empty or absent baby list throws here, leaving baby null, and the preparation
				// image is shown below.
				baby = user.getBabaies().get(0);
			} catch (Exception e) {
				logThrowable(e);
			}
			if(baby != null){
				int newBaby = 0;
				String birthday = baby.getBirthday();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// A birthday later than now marks the baby as unborn and shows the pregnancy
					// image; a parse failure leaves newBaby at 0, which takes the born branch.
					if(sdf.parse(birthday).getTime() > System.currentTimeMillis()){
						newBaby = 1;//1未出生
					}else{
						newBaby = 2;//2已出生
					}
				} catch (Exception e) {
					logThrowable(e);
				}
				if(newBaby == 1){
					viewGone(findLinearLayoutById(R.id.babyLl, convertView));
					viewShow(psyIv);
					setImageView(psyIv, "assets/bg_mine_pregnancy.png",true,true,640);
				}else{
					viewShow(findLinearLayoutById(R.id.babyLl, convertView));
					viewGone(psyIv);
					setImageViewBg(findImageViewById(R.id.babyAvatarIv, convertView), baby.getMiddlefaceUrl(), R.drawable.default_avatar);
					setText(findTextViewById(R.id.babyNameTv, convertView), baby.getName());
					// Gender 0 shows the little-girl label; any other value shows the little-boy
					// label.
					setText(findTextViewById(R.id.babyGenderTv, convertView), baby.getGender() == 0?"小美女":"小帅哥");
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					Date parse;
					try {
						 // Reformats the birthday as year, month and day for display; if parsing
						 // fails, the raw string is shown instead.
						 parse = sdf1.parse(birthday);
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
						String format = sdf2.format(parse);
						birthday = format;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					setText(findTextViewById(R.id.babyBirthdayTv, convertView), birthday);
					setText(findTextViewById(R.id.babyLocTv, convertView), user.getCity());
				}
			}else{
				logInfo("--------->??????");
				viewGone(findLinearLayoutById(R.id.babyLl, convertView));
				viewShow(psyIv);
				setImageView(psyIv, "assets/bg_mine_preparation.png",true,true,640);
			}
			
			ImageView adIv = findImageViewById(R.id.adIv, convertView);
			try {
				viewShow(adIv);
				// Takes the third element of the content list; a null array, a short array or a
				// missing key throws, and the catch hides the image.
				JSONObject dianpingJo = physJa.getJSONObject(2);
				final String dianpingUrl = dianpingJo.getString("hrefUrl");
				String dianpingIcon = dianpingJo.getString("icon");
				setImageView(adIv, dianpingIcon,true,true,600);
				adIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),FocusAct.class);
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

}
