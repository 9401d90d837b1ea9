/*
 * Shows the signed-in user's profile page: counts, location, coins, score, avatar, grade and VIP
 * badges, the first baby, the Sina binding state and a paged strip of photo thumbnails. Profile
 * fields come from the User passed in the Intent extra "user". On creation two requests go out,
 * one for login types and one for the first photos; their responses arrive in the @HttpMethod
 * methods matched by TaskType. Photos accumulate in contentLists, and ImageAdapter cuts that list
 * into pages of num thumbnails. Selecting a page at or past the end of the loaded photos requests
 * more, using fromSeq as the cursor and loadingPhotos to block duplicate requests. Unbinding or
 * returning from the bind screen replaces user and refreshes only the binding label.
 */
package cn.com.melnovia.ui.houyuan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.OpenType;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.UnReadCount;
import cn.com.melnovia.model.User;
import cn.com.melnovia.service.MainService;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActCollections;
import com.sellatro.baby.act.mine.ActFans;
import com.sellatro.baby.act.mine.ActFollows;
import com.sellatro.baby.act.mine.ActUserStatus;
import com.sellatro.baby.act.passport.ActBindWeibo;
import com.sellatro.baby.act.shequ.ActPic;
import com.sellatro.baby.act.shequ.ActStatusDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的后院
 * 
 */
public class MyInfoDetailAct extends ActMainPage {
	private User user;
	/**
	 * width is the usable strip width (screen width minus 60 px); each is the minimum thumbnail
	 * cell width used to work out how many cells fit per page.
	 */
	private int width = 0, each = 105;
	@InjectView(R.id.i_icon_bean_tv)
	private TextView iconBeanTv;
	@InjectView(R.id.i_houyuan5_score)
	private TextView score;
	@InjectView(R.id.i_houyuan5_detail_user_info_tv_fanscount)
	private TextView fanscountTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_tv_followerscount)
	private TextView followerscountTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_tv_favoritecount)
	private TextView favoritecountTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_tv_blogcount)
	private TextView blogcountTv;
	@InjectView(R.id.i_houyuan_login_type_tv)
	private TextView loginTypeTv;
	@InjectView(R.id.i_houyuan_login_type_tv_second)
	private TextView loginTypeTvSec;
	private final int REQUEST_CODE_BIND_WEIBO = 0;
	@InjectView(R.id.i_houyuan_5_tv_bind)
	private TextView bindTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_tv_info)
	private TextView InfoTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_nickname)
	private TextView nicknameTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_tv_bobyname)
	private TextView bobynameTv;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_tv_bobybirthday)
	private TextView bobybirthdayTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_tv_babyinfo)
	private TextView babyInfoTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_tv_bobygender)
	private TextView bbobygenderTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_tv_province_city)
	private TextView provincecityTv;
	@InjectView(R.id.i_houyuan5_detail_user_info_avatar)
	private ImageView avatarIv;
	@InjectView(R.id.i_houyuan5_detail_user_info_avatar_boby)
	private ImageView avatarIvBoby;
	@InjectView(R.id.i_houyuan5_detail_user_info_iv_grade)
	private ImageView gradeIv;
	@InjectView(R.id.i_houyuan5_user_baby_ll)
	private LinearLayout userBabyLl;
	private Baby baby;
	/**
	 * Thumbnails per pager page; set in initViewhlv and used both in request sizes and in all page
	 * index arithmetic.
	 */
	private int num;
	@InjectView(R.id.i_houyuan5_ll_fans_count)
	private LinearLayout fansCountLl;
	@InjectView(R.id.i_houyuan5_tv_fans_count_new)
	private TextView newFanscountTv;
	/**
	 * Every photo loaded so far, in arrival order; pages read it by index num * position + i.
	 */
	private ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
	private ViewPager viewPager;
	private ImageAdapter imageAdapter;
	/**
	 * Seq of the last photo received, passed as the paging cursor for the next photo request.
	 */
	private long fromSeq;
	private int eachWidth, fristWidth;
	private boolean hasMore;
	/**
	 * True while a photo request started from a page change is pending; cleared when the photo
	 * response arrives, even if it fails to parse.
	 */
	private boolean loadingPhotos;
	@InjectView(R.id.i_houyuan5_ll_photo)
	private LinearLayout photoLl;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_houyuan5);
		width = ManageApp.getSreenWidth(getContext()) - 60;
		user = (User) getIntent().getSerializableExtra("user");
		new UserAPI(getContext()).getUserLoginTask(MyInfoDetailAct.this);
		onInitView();
		// Must run after onInitView, because num is computed there; the first request asks for two
		// pages' worth (num * 2) starting at seq 0.
		new UserAPI(getContext()).getUserPhotoTask(0L, UserParameters.getUid(getContext()), num * 2, MyInfoDetailAct.this);
	}

	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		viewGone(R.id.i_title_bar_ib_left);
		setText(titleTv, "我的后院");
		initView();
		initViewhlv();
	}

	private void initViewhlv() {
		// Example: width 700 gives num = 700 / 105 = 6, eachWidth = 700 / 6 = 116, fristWidth =
		// 700 - 5 * 116 = 120, so the first cell absorbs the integer-division remainder and the
		// row fills the width exactly.
		num = width / each;
		eachWidth = width / num;
		fristWidth = width - (num - 1) * eachWidth;
		viewPager = new ViewPager(MyInfoDetailAct.this);
		// Pager height is one cell minus its 5 px margin, matching the thumbnail height set in
		// instantiateItem.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, eachWidth - 5);
		photoLl.addView(viewPager, lp);
		imageAdapter = new ImageAdapter();
		viewPager.setAdapter(imageAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Example with num 6 and 13 photos loaded: selecting position 2 gives pageSize 18 >=
			// 13, so if hasMore is true and no load is pending, the next num photos are requested
			// from fromSeq.
			public void onPageSelected(int position) {
				int page = position + 1;
				int pageSize = page * num;
				if (pageSize >= contentLists.size() && hasMore && !loadingPhotos) {
					loadingPhotos = true;
					new UserAPI(getContext()).getUserPhotoTask(fromSeq, UserParameters.getUid(getContext()), num, MyInfoDetailAct.this);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	@HttpMethod(TaskType.TS_USER_PHOTO_LIST)
	protected void getUserBolgList(String data, int responseCode) {
		// Reset before parsing so a failed or empty response still allows the next page change to
		// retry.
		loadingPhotos = false;
		try {
			JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				for (int i = 0; i < resultReturnData.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					contentLists.add(contentList);
					// Only the last element of the batch updates fromSeq, so the cursor always
					// points at the newest photo received.
					if (i == resultReturnData.length() - 1) {
						fromSeq = contentList.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// ImageAdapter reports POSITION_NONE for every page, so this rebuilds all pages from the
		// updated list.
		imageAdapter.notifyDataSetChanged();
		if (contentLists != null && contentLists.size() > 0) {
			viewShow(photoLl);
		} else {
			viewGone(photoLl);
		}
	}

	private void initView() {
		setFaceText(nicknameTv, user.getNickname());
		/** 粉丝数量 **/
		setText(fanscountTv, user.getFansCount());
		/** 收藏数量 **/
		setText(favoritecountTv, user.getFavoriteCount());
		/** 关注数量 **/
		setText(followerscountTv, user.getFollowersCount());
		/** 粉丝数量 **/
		setText(fanscountTv, user.getFansCount());
		/** 新粉丝 **/
		UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
		// The new-fans badge comes from the shared unread counts, not from user, and is hidden
		// when the count is absent or zero.
		if (null != unReadCount && unReadCount.getNewFans() > 0) {
			viewShow(fansCountLl);
			setText(newFanscountTv, unReadCount.getNewFans());
		} else {
			viewGone(fansCountLl);
		}
		/** 帖子数量 **/
		setText(blogcountTv, user.getBlogCount());
		/** 城市 **/
		String province = user.getProvince();
		String city = user.getCity();
		// Both parts must be present; if either is empty the placeholder text is shown instead.
		if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
			setText(provincecityTv, province + "," + city);
		} else {
			setText(provincecityTv, "暂时没有地域信息");
		}
		setText(iconBeanTv, user.getCoins());
		setText(score, user.getScore());
		if (StringUtils.isEmpty(user.getInfo())) {
			InfoTv.setVisibility(View.GONE);
		} else {
			setFaceText(InfoTv, user.getInfo());
		}
		/** 头像 **/
		setImageView(avatarIv, user.getFaceUrl(), R.drawable.i_default_avatar);
		/** 等级 **/
		setImageView(gradeIv, user.getGradeUrl(), R.drawable.demo_gendar);
		/** 宝贝 **/
		ArrayList<Baby> babaies = user.getBabaies();
		// Only the first baby is shown; when there is none, baby stays null.
		if (babaies != null && babaies.size() != 0) {
			baby = babaies.get(0);
			String birthday = baby.getBirthday();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date parse = sdf.parse(birthday);
				// A birthday later than now is treated as a due date: the baby details are hidden
				// and only the first 11 characters of the birthday (the date part and the
				// following space) are shown.
				if (parse.getTime() > System.currentTimeMillis()) {
					userBabyLl.setVisibility(View.GONE);
					babyInfoTv.setVisibility(View.VISIBLE);
					setText(babyInfoTv, "预产期:" + baby.getBirthday().substring(0, 11));
				} else {
					userBabyLl.setVisibility(View.VISIBLE);
					babyInfoTv.setVisibility(View.GONE);
					setFaceText(bobynameTv, baby.getName());
					// Gender 1 shows male; every other value shows female.
					setText(bbobygenderTv, baby.getGender() == 1 ? "男" : "女");
					setText(bobybirthdayTv, baby.getBirthday().substring(0, 11));
					setImageView(avatarIvBoby, baby.getFaceUrl(), R.drawable.i_default_avatar);
				}
			} catch (Exception e) {
				logThrowable(e);
				userBabyLl.setVisibility(View.GONE);
				babyInfoTv.setVisibility(View.GONE);
			}
		} else {
			userBabyLl.setVisibility(View.GONE);
		}
		/** vip **/
		ImageView vipIv = findImageViewById(R.id.i_houyuan5_iv_vip);
		String vipTypeUrl = user.getVipTypeUrl();
		if (StringUtils.isNotBlank(vipTypeUrl)) {
			viewShow(vipIv);
			setImageView(vipIv, vipTypeUrl, R.drawable.zhuanti_tuijian_bt_unpress);
		} else {
			viewGone(vipIv);
		}
		initBindTv();
	}

	private void initBindTv() {
		String bindList = user.getBindList();
		// Bound means the bind list contains the substring "sina"; a blank list counts as unbound.
		if (StringUtils.isNotBlank(bindList) && bindList.contains("sina")) {
			setText(bindTv, "已绑定");
		} else {
			setText(bindTv, "未绑定");
		}
	}

	@ClickMethod(R.id.i_houyuan5_detail_user_info_avatar)
	protected void clickAvatar(View view) {
		Intent intent = new Intent(getContext(), ActPic.class);
		intent.putExtra("url", user.getMiddlefaceUrl());
		startActivity(intent);
	}

	@ClickMethod(R.id.i_houyuan5_detail_user_info_avatar_boby)
	protected void clickAvatarBoby(View view) {
		Intent intent = new Intent(getContext(), ActPic.class);
		intent.putExtra("url", baby.getMiddlefaceUrl());
		startActivity(intent);
	}

	@ClickMethod(R.id.i_houyuan5_ll_blog_count)
	protected void clickUserblog(View view) {
		// Each count click opens its list only when the count is non-zero, otherwise it shows a
		// hint toast.
		if (user.getBlogCount() != 0) {
			Intent intent = new Intent(MyInfoDetailAct.this, ActUserStatus.class);
			intent.putExtra("uid", user.getId());
			openActForNew(intent);
		} else {
			toast("要多发帖子哦");
		}
	}

	@ClickMethod(R.id.i_houyuan5_ll_favorite_count)
	protected void clickFavorite(View view) {
		if (user.getFavoriteCount() != 0) {
			Intent intent = new Intent(MyInfoDetailAct.this, ActCollections.class);
			intent.putExtra("uid", user.getId());
			openActForNew(intent);
		} else {
			toast("要多收藏几篇哦");
		}
	}

	@ClickMethod(R.id.i_houyuan5_ll_follower_count)
	protected void clickFollower(View view) {
		if (user.getFollowersCount() != 0) {
			Intent intent = new Intent(MyInfoDetailAct.this, ActFollows.class);
			intent.putExtra("uid", user.getId());
			openActForNew(intent);
		} else {
			toast("要多关注邻居哦");
		}
	}

	@ClickMethod(R.id.i_houyuan5_ll_fans_count)
	protected void clickFans(View view) {
		if (user.getFansCount() != 0) {
			// Opening the fan list first zeroes the new-fan count, persists it through clearCount
			// and hides the badge, so it does not reappear on return.
			UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
			if (unReadCount != null) {
				unReadCount.setNewFans(0);
				clearCount(unReadCount);
			}
			viewGone(fansCountLl);
			Intent intent = new Intent(MyInfoDetailAct.this, ActFans.class);
			intent.putExtra("uid", user.getId());
			openActForNew(intent);
		} else {
			toast("你还没有粉丝哦");
		}
	}

	private void clearCount(UnReadCount unReadCount) {
		// 清空新粉丝数量
		new AccountCache(getContext()).setUnreadCount(BeanUtils.nowJson(unReadCount).toString());
		MainService.clearCount();
	}

	@HttpMethod(TaskType.TS_GET_USER_LOGIN_TYPE)
	protected void deTailAreaContent(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			JSONArray ja = resultReturnDataArray(jo);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jsonObject = ja.getJSONObject(i);
				// Each array entry is read as a single-key object; only its first key and that
				// key's value are shown.
				String key = jsonObject.keys().next();
				String value = getJsonString(jsonObject, key);
				// The first entry fills the main label; each later entry overwrites the second
				// label, so with three or more entries only the last is visible there.
				if (i == 0) {
					setText(loginTypeTv, key + ":" + value);
				} else {
					loginTypeTvSec.setVisibility(View.VISIBLE);
					setText(loginTypeTvSec, key + ":" + value);
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	/**
	 * Returns an empty string instead of throwing when the key is missing or its value cannot be
	 * read as a string.
	 */
	protected String getJsonString(JSONObject jo, String name) {
		String s = "";
		try {
			s = jo.getString(name);
		} catch (Exception e) {
		}
		return s;
	}

	protected void setFaceText(TextView tv, String text) {
		tv.setText(StringUtils.getFaceCs(text, getApplication()));
	}

	@ClickMethod(R.id.i_houyuan5_ll_bing)
	protected void bindSinaClick(View view) {
		String bindList = user.getBindList();
		if (StringUtils.isNotBlank(bindList) && bindList.contains("sina")) {
			// An account that signed in through Sina cannot be unbound, so only a toast is shown.
			if (user.isSinaLogin()) {
				toast("第三方登陆,无法解除绑定");
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(MyInfoDetailAct.this);
				ab.setMessage("是否要取消绑定?");
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						new UserAPI(getContext()).unbind(MyInfoDetailAct.this);
					}
				});

				ab.setNegativeButton("取消", null);
				// Consuming the back key keeps the confirm dialog open until a button is pressed.
				ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}

				});
				ab.create().show();
			}
		} else {
			Intent intent = new Intent(MyInfoDetailAct.this, ActBindWeibo.class);
			// The bind screen reports back through onActivityResult with REQUEST_CODE_BIND_WEIBO.
			openActForNewAndResult(intent, REQUEST_CODE_BIND_WEIBO);
		}

	}

	@HttpMethod(TaskType.TS_UNBIND)
	protected void unbindHttp(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			JSONObject userJson = resultReturnDataObj(jo);
			// The server returns the updated user; it replaces the local user, the AccountManager
			// copy, the static UserParameters values and the cached JSON, and the Sina open info
			// is cleared before the label is refreshed.
			user = BeanUtils.nowBean(User.class, userJson);
			AccountManager.getInstance().setNowUser(getContext(), user);
			UserParameters.UID = user.getId() + "";
			UserParameters.COOKIE = user.getCookie();
			UserParameters.WEIBO = null;
			AccountCache accountCache = new AccountCache(getContext());
			accountCache.setNowUser(userJson.toString());
			accountCache.setOpenInfo(null, OpenType.sina);
			initBindTv();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理请求码
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_BIND_WEIBO:
				// Re-reads the current user from AccountManager, not from the result Intent, then
				// refreshes only the binding label.
				user = AccountManager.getInstance().getNowUser(getContext());
				initBindTv();
				break;
			default:
				break;
			}
		}
	}

	private class ImageAdapter extends PagerAdapter {
		/**
		 * Pages = ceil(size / num), plus one extra page while hasMore is true. Example with num 6:
		 * 13 photos and hasMore gives 2 + 1 + 1 = 4; 12 photos without more gives 2.
		 */
		public int getCount() {
			int i = 0;
			if (null != contentLists || contentLists.size() > 0) {
				int cha = 0;
				if (hasMore) {
					cha = 1;
				}
				int size = contentLists.size();
				int ge = size / num;
				if (size % num == 0) {
					i = ge + cha;
				} else {
					i = ge + 1 + cha;
				}
			}
			return i;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and rebuild each page on
			// notifyDataSetChanged, which picks up newly appended photos.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View itemView = inflate(R.layout.i_ll_photo);
			LinearLayout photosLl = findLinearLayoutById(R.id.i_ll_photo_ll, itemView);
			photosLl.setLayoutParams(new LinearLayout.LayoutParams(width, eachWidth - 5));
			// Fills one page with up to num photos starting at index position * num, stopping
			// early at the end of the list; a page past the loaded data stays empty.
			for (int i = 0; i < num; i++) {
				int index = num * position + i;
				int firstIndex = position * num;
				if (index >= contentLists.size()) {
					break;
				} else {
					final AreaContent content = contentLists.get(num * position + i);
					String smallImgurl = content.getSmallImgurl();
					// Photos without a small image URL add no cell, so such a page shows fewer
					// thumbnails.
					if (StringUtils.isNotBlank(smallImgurl)) {
						ImageView iv = new ImageView(getApplicationContext());
						LinearLayout.LayoutParams lp = null;
						// Only the page's first cell uses fristWidth; the others use eachWidth,
						// and each has a 5 px left margin.
						if (index == firstIndex) {
							lp = new LinearLayout.LayoutParams(fristWidth - 5, eachWidth - 5);
						} else {
							lp = new LinearLayout.LayoutParams(eachWidth - 5, eachWidth - 5);
						}
						lp.setMargins(5, 0, 0, 0);
						photosLl.addView(iv, lp);
						setImageView(iv, smallImgurl, R.drawable.i_photo_default);
						iv.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(), ActStatusDetail.class);
								intent.putExtra("id", content.getId());
								openActForNew(intent);
							}
						});
					}
				}
			}
			// The position tag lets destroyItem find this page again by position.
			itemView.setTag(position);
			container.addView(itemView);
			return itemView;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
	}
}
