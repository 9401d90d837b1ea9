/*
 * Shows a community user's profile page and lets the signed-in viewer follow, unfollow, block,
 * message or mention that user. The profile comes from the "user" extra or is fetched by uid, then
 * initUserInfo fills the views and sets the follow and block buttons. Photo thumbnails load in
 * pages into a ViewPager through ImageAdapter. Each page holds num slots that initLv derives from
 * the screen width. Further pages are requested as the user swipes, and each HTTP reply arrives in
 * an @HttpMethod callback that updates shared state such as hasMore, fromSeq, isBlack and
 * concernUserBtFlag.
 */
package cn.com.melnovia.ui.shequ;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.ui.login.LoginAct;
import cn.com.melnovia.ui.xiaoxi.WriteMessageAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.ImageViewAct;
import com.sellatro.baby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShequDetailUserInfoAct extends BaseAct {

	@InjectView(R.id.i_shequ_detail_user_info_iv_grade)
	private ImageView gradeIv;

	@InjectView(R.id.i_shequ_detail_user_info_nickname)
	private TextView nicknameTv;

	@InjectView(R.id.i_shequ_detail_user_info_tv_info)
	private TextView InfoTv;

	@InjectView(R.id.i_shequ_detail_user_info_tv_favoritecount)
	private TextView favoritecountTv;

	@InjectView(R.id.i_shequ_detail_user_info_tv_followerscount)
	private TextView followerscountTv;

	@InjectView(R.id.i_shequ_detail_user_info_tv_fanscount)
	private TextView fanscountTv;

	@InjectView(R.id.i_shequ_detail_user_info_tv_blogcount)
	private TextView blogcountTv;

	@InjectView(R.id.i_shequ_detail_user_info_tv_province_city)
	private TextView provincecityTv;
	@InjectView(R.id.i_shequ_detail_user_info_tv_bobybirthday)
	private TextView bobybirthdayTv;
	@InjectView(R.id.i_shequ_detail_user_info_tv_bobyname)
	private TextView bobynameTv;
	@InjectView(R.id.i_shequ_detail_user_info_tv_bobygender)
	private TextView bbobygenderTv;
	@InjectView(R.id.i_shequ_detail_user_info_avatar)
	private ImageView avatarIv;

	@InjectView(R.id.i_shequ_detail_user_info_avatar_boby)
	private ImageView avatarbobyIv;
	@InjectView(R.id.i_shequ_detail_user_info_ib_add)
	private ImageButton addIb;

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_shequ_detail_user_info_ll_bobybirthday)
	private TextView bobybirthdayLl;
	@InjectView(R.id.i_shequ_detail_user_info_ll_bobyname)
	private TextView bobynameLl;

	@InjectView(R.id.user_info_local_ll)
	private LinearLayout userInfoLocal;

	private User user;

	@InjectView(R.id.i_shequ_detail_user_info_ll_photo)
	private LinearLayout photoLl;

	/**
	 * True until the follow button's first click; that click decides between follow and unfollow
	 * from the server's relation value, and later clicks use concernUserBtFlag instead.
	 */
	private boolean concernUserBtFirstFlag = true;
	/**
	 * Set only by the follow and unfollow callbacks after a non-negative status, so it tracks the
	 * last confirmed follow state.
	 */
	private boolean concernUserBtFlag = false;

	private ViewPager viewPager;

	private int width = 0;

	/**
	 * Slot width used to work out how many thumbnails fit on one page: num = width / each.
	 */
	private int each = 105; // 每个宽度

	private int eachWidth;

	private int fristWidth;
	private int num;

	private ImageAdapter imageAdapter;

	private ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();

	/**
	 * Server's hasMore flag from the latest photo reply; it gates further requests and adds one
	 * trailing page in getCount.
	 */
	private boolean hasMore;
	/**
	 * Set while a photo page request is waiting for its reply and cleared by that reply's
	 * callback.
	 */
	private boolean loadingPhotos;

	/**
	 * Seq of the last photo received, sent as the start point of the next page request.
	 */
	private long fromSeq;

	private Baby baby;

	private long uid;

	/**
	 * Taken from the "is_back" extra; when true, the back key returns a result instead of the
	 * default handling.
	 */
	private boolean isBack;

	/**
	 * Derived from relation == 0 in initUserInfo and flipped after each successful block or
	 * unblock reply.
	 */
	private boolean isBlack;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_detail_user_info);
		// 60 pixels are kept back from the screen width for the photo strip's surroundings; every
		// slot size is computed from this value.
		width = ManageApp.getSreenWidth(getContext()) - 60;
		Intent i = getIntent();
		user = (User) i.getSerializableExtra("user");
		isBack = i.getBooleanExtra("is_back", false);
		if (user != null) {
			uid = user.getId();
		} else {
			// Without a "user" extra the uid comes from the "uid" extra, defaulting to -1.
			uid = i.getLongExtra("uid", -1);
		}
		// Must run before the requests below: initLv computes num, which the photo request uses,
		// and creates imageAdapter, which the photo callback notifies.
		onInitView();

		if (user != null && user.getId() > 0) {
			initUserInfo();
		} else {
			// A passed user without a positive id is refetched by uid, and userInfoHttp then fills
			// the page.
			new UserAPI(getContext()).getUserInfoByUid(uid, this);
		}
		// The first request starts at seq 0 and asks for two pages' worth of photos.
		new UserAPI(getContext()).getUserPhotoTask(0, uid + "", num * 2, this);
	}

	protected void onInitView() {
		viewGone(R.id.i_title_bar_ib_left);
		setText(titleTv, "个人详情");
		initLv();
	}

	private void titleRightChange() {
		if (isBlack) {
			setImageButtom(R.id.i_title_bar_ib_right, R.drawable.i_title_bt_lahei_cancel);
		} else {
			setImageButtom(R.id.i_title_bar_ib_right, R.drawable.i_title_bt_lahei);
		}
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void clickRight(View v) {
		if (isBlack) {
			// Sends the opposite of the current block state; isBlack changes only in
			// blackUserCallBack.
			new UserAPI(getContext()).laHei(false, user.getId(), getHttpCallBack());
		} else {
			new UserAPI(getContext()).laHei(true, user.getId(), getHttpCallBack());
		}
	}

	@HttpMethod(TaskType.TS_BLACK_USER)
	protected void blackUserCallBack(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			Status status = resultStatus(jo);
			// Only status code 0 counts as success; the toast chosen reflects the state before
			// isBlack is flipped.
			if (status.getCode() == 0) {
				if (isBlack) {
					toast("取消成功了");
				} else {
					toast("拉黑成功了");
				}
				isBlack = !isBlack;
				titleRightChange();
			} else {
				toast(status.getDesc());
			}
		} catch (Exception e) {
			exception(e);
			// On a parse failure isBlack is unchanged, so the message names the action that was
			// attempted.
			if (isBlack) {
				toast("取消失败了");
			} else {
				toast("拉黑失败了");
			}
		}
	}

	private void initLv() {
		// Worked example: a 723-pixel screen gives width 663, num = 663 / 105 = 6, eachWidth = 663
		// / 6 = 110 and fristWidth = 663 - 5 * 110 = 113, so the first slot absorbs the remainder
		// of the integer division.
		num = width / each;
		eachWidth = width / num;
		fristWidth = width - (num - 1) * eachWidth;
		viewPager = new ViewPager(this);
		// The pager is one square slot tall, minus the 5-pixel margin each thumbnail uses.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, eachWidth - 5);
		photoLl.addView(viewPager, lp);

		imageAdapter = new ImageAdapter();
		viewPager.setAdapter(imageAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Page 1-based number times num is how many photos the pages up to this one can
				// hold.
				int page = position + 1;
				int pageSize = page * num;
				// When the selected page is the last one the loaded photos fill and the server
				// reported more, the next num photos are requested, starting after fromSeq. No
				// further request is sent while one is still waiting for its reply.
				if (pageSize >= contentLists.size() && hasMore && !loadingPhotos) {
					loadingPhotos = true;
					new UserAPI(getContext()).getUserPhotoTask(fromSeq, uid + "", num, ShequDetailUserInfoAct.this);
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
		// Cleared before parsing so a failed reply still lets the next swipe request again.
		loadingPhotos = false;
		try {
			JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {

				for (int i = 0; i < resultReturnData.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
					contentLists.add(contentList);
					if (i == resultReturnData.length() - 1) {
						// fromSeq takes the last element's seq; an empty array leaves it
						// unchanged.
						fromSeq = contentList.getSeq();
					}
				}
			}
		} catch (Exception e) {
			exception(e);
		}
		// Because getItemPosition returns POSITION_NONE, this rebuilds every page with the new
		// list.
		imageAdapter.notifyDataSetChanged();
		// The photo strip is hidden until at least one photo has arrived.
		if (contentLists != null && contentLists.size() > 0) {
			viewShow(photoLl);
		} else {
			viewGone(photoLl);
		}
	}

	@ClickMethod(R.id.i_shequ_detail_user_info_avatar)
	protected void clickAvater(View v) {
		Intent i = new Intent(getApplicationContext(), ImageViewAct.class);
		i.putExtra("url", user.getMiddlefaceUrl());
		startActivity(i);
	}

	@ClickMethod(R.id.i_shequ_detail_user_info_avatar_boby)
	protected void clickAvatarBoby(View v) {
		Intent i = new Intent(getApplicationContext(), ImageViewAct.class);
		i.putExtra("url", baby.getMiddlefaceUrl());
		startActivity(i);
	}

	@ClickMethod(R.id.i_shequ_detail_user_info_ib_add)
	protected void clickConcernUser(View v) {
		// Without a signed-in account the click opens the login screen instead.
		if (AccountManager.getInstance().hasUser(getContext())) {
			if (concernUserBtFirstFlag) {
				if (user.getRelation() == 1) {
					new UserAPI(getContext()).unConcernUserTask(uid, this);
				} else {
					new UserAPI(getContext()).concernUserTask(uid, this);
				}
				// Cleared as soon as the first request is sent, whatever its reply.
				concernUserBtFirstFlag = false;
			} else {
				if (!concernUserBtFlag) {
					new UserAPI(getContext()).concernUserTask(uid, this);
				} else {
					new UserAPI(getContext()).unConcernUserTask(uid, this);
				}
			}
		} else {
			Intent i = new Intent(this, LoginAct.class);
			openActForNew(i);
		}
	}

	@ClickMethod(R.id.i_shequ_detail_user_info_btn_at)
	protected void atClick(View v) {
		if (AccountManager.getInstance().hasUser(getContext())) {
			Intent i = new Intent(this, WriteAtAct.class);
			i.putExtra("nickname", user.getNickname());
			openActForNew(i);
		} else {
			Intent i = new Intent(this, LoginAct.class);
			openActForNew(i);
		}
	}

	@ClickMethod(R.id.i_shequ_detail_user_info_btn_msg)
	protected void msgClick(View v) {
		if (AccountManager.getInstance().hasUser(getContext())) {
			Intent i = new Intent(this, WriteMessageAct.class);
			i.putExtra("user", user);
			openActForNew(i);
		} else {
			Intent i = new Intent(this, LoginAct.class);
			openActForNew(i);
		}

	}

	@HttpMethod(TaskType.TS_CONCERN_USER)
	protected void concernUserTask(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			// Negative status codes are failures; -6 gets its own message and others show the
			// server's description.
			if (resultStatus.getCode() < 0) {
				if (resultStatus.getCode() == -6) {
					toast("登录");
				} else {
					toast(resultStatus.getDesc());
				}
			} else {
				toast("关注成功");
				// Success swaps the button image and sets concernUserBtFlag so the next click
				// sends an unfollow.
				addIb.setBackgroundResource(R.drawable.i_btn_community_mius);
				concernUserBtFlag = true;
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@HttpMethod(TaskType.TS_UNCONCERN_USER)
	protected void unConcernUserTask(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() < 0) {
				if (resultStatus.getCode() == -6) {
					toast("登录");
				} else {
					toast(resultStatus.getDesc());
				}
			} else {
				toast("取消关注");
				// Success restores the add image so the next click sends a follow.
				addIb.setBackgroundResource(R.drawable.i_btn_community_add);
				concernUserBtFlag = false;
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@ClickMethod(R.id.i_shequ_detail_user_info_tv_blogcount)
	protected void clickUserblog(View v) {
		// Each count link opens its list with this uid only when the count is non-zero, otherwise
		// a hint toast is shown.
		if (user.getBlogCount() != 0) {
			Intent i = new Intent(this, UserBlogAct.class);
			i.putExtra("uid", uid);
			openActForNew(i);
		} else {
			toast("要多发帖子哦");
		}
	}

	@ClickMethod(R.id.i_shequ_detail_user_info_tv_favoritecount)
	protected void clickFavorite(View v) {
		if (user.getFavoriteCount() != 0) {
			Intent i = new Intent(this, ShequDetailUserFavoriteAct.class);
			i.putExtra("uid", uid);
			openActForNew(i);
		} else {
			toast("要多收藏几篇哦");
		}
	}

	@ClickMethod(R.id.i_shequ_detail_user_info_tv_followerscount)
	protected void clickFollower(View v) {
		if (user.getFollowersCount() != 0) {
			Intent i = new Intent(this, ShequDetailUserFollowAct.class);
			i.putExtra("uid", uid);
			openActForNew(i);
		} else {
			toast("要多关注邻居哦");
		}
	}

	@ClickMethod(R.id.i_shequ_detail_user_info_tv_fanscount)
	protected void clickFans(View v) {
		if (user.getFansCount() != 0) {
			Intent i = new Intent(this, ShequDetailUserFansAct.class);
			i.putExtra("uid", uid);
			openActForNew(i);
		} else {
			toast("你还没有粉丝哦");
		}
	}

	@HttpMethod(TaskType.TS_GET_USER_INFO)
	protected void userInfoHttp(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			// Replaces the user field from the reply's data object, so later clicks read the
			// fetched profile.
			user = BeanUtils.nowBean(User.class, resultReturnDataObj(jo));
			initUserInfo();
		} catch (Exception e) {
			exception(e);
		}
	}

	private void initUserInfo() {
		// A relation value of 0 is taken as blocked; relation 1 below means followed and shows the
		// minus button.
		isBlack = user.getRelation() == 0;
		titleRightChange();
		if (user.getRelation() == 1) {
			addIb.setBackgroundResource(R.drawable.i_btn_community_mius);

		} else {
			addIb.setBackgroundResource(R.drawable.i_btn_community_add);
		}
		setFaceText(nicknameTv, user.getNickname());
		setText(fanscountTv, user.getFansCount());
		// The location row is hidden when either province or city is null.
		if (user.getProvince() == null || user.getCity() == null) {
			userInfoLocal.setVisibility(View.GONE);
		} else {
			setText(provincecityTv, user.getProvince() + "," + user.getCity());
		}
		setText(favoritecountTv, user.getFavoriteCount());
		setText(followerscountTv, user.getFollowersCount());
		setText(fanscountTv, user.getFansCount());
		setText(blogcountTv, user.getBlogCount());
		// An empty info string hides the info view instead of showing an empty line.
		if (StringUtils.isEmpty(user.getInfo())) {
			InfoTv.setVisibility(View.GONE);
		} else {
			setFaceText(InfoTv, user.getInfo());
		}
		setImageView(avatarIv, user.getFaceUrl(), R.drawable.i_default_avatar);
		setImageView(gradeIv, user.getGradeUrl(), R.drawable.demo_gendar);
		ArrayList<Baby> babaies = user.getBabaies();
		// Only the first baby is shown; with an empty or null list the baby fields stay as laid
		// out and the rest of the page is still filled.
		if (babaies != null && !babaies.isEmpty()) {
			baby = babaies.get(0);
			if (!StringUtils.isEmpty(baby.getName())) {
				setFaceText(bobynameTv, baby.getName());
			} else {
				bobynameLl.setVisibility(View.GONE);
			}
			// Gender 1 picks the first label; any other value picks the second.
			setText(bbobygenderTv, baby.getGender() == 1 ? "男" : "女");
			if (!StringUtils.isEmpty(baby.getBirthday())) {
				// The birthday shown is its first 11 characters.
				String str = baby.getBirthday().substring(0, 11);
				setText(bobybirthdayTv, str);
			} else {
				bobybirthdayLl.setVisibility(View.GONE);
			}
			setImageView(avatarbobyIv, baby.getFaceUrl(), R.drawable.i_default_avatar);
		}
		ImageView vipIv = findImageViewById(R.id.i_shequ_detail_user_info_iv_vip);
		String vipTypeUrl = user.getVipTypeUrl();
		// The VIP badge is shown only for a non-blank URL and hidden otherwise.
		if (StringUtils.isNotBlank(vipTypeUrl)) {
			viewShow(vipIv);
			setImageView(vipIv, vipTypeUrl, R.drawable.zhuanti_tuijian_bt_unpress);
		} else {
			viewGone(vipIv);
		}
	}

	/**
	 * Pages the loaded photos num per page; page p shows list indexes num * p to num * p + num -
	 * 1.
	 */
	private class ImageAdapter extends PagerAdapter {

		/**
		 * Pages are the full pages plus one for a partial page, plus one more when hasMore is set;
		 * for example 13 photos, num 6 and hasMore true give 2 + 1 + 1 = 4 pages.
		 */
		public int getCount() {
			int i = 0;
			int cha = 0;
			if (contentLists == null && contentLists.size() <= 0) {
			} else {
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

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = inflate(R.layout.i_ll_photo);
			LinearLayout photosLl = findLinearLayoutById(R.id.i_ll_photo_ll, itemView);
			// Each page is the full strip width and one slot tall.
			photosLl.setLayoutParams(new LinearLayout.LayoutParams(width, eachWidth - 5));
			for (int i = 0; i < num; i++) {
				int index = num * position + i;
				int firstIndex = position * num;
				// The last page stops early when the list runs out, and a page past the list's end
				// stays empty.
				if (index >= contentLists.size()) {
					break;
				}
				final AreaContent content = contentLists.get(num * position + i);
				String smallImgurl = content.getSmallImgurl();
				// Items without a small image URL get no thumbnail, so the page simply holds fewer
				// views.
				if (StringUtils.isNotBlank(smallImgurl)) {
					ImageView iv = new ImageView(getApplicationContext());

					LinearLayout.LayoutParams lp;
					// The page's first thumbnail uses fristWidth and the rest use eachWidth; every
					// one keeps a 5-pixel left margin.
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
							Intent i = new Intent(getApplicationContext(), ShequDetailMicroblogAct.class);
							// Tapping a thumbnail opens that content's detail screen by its id.
							i.putExtra("id", content.getId());
							openActForNew(i);
						}
					});
				}
			}
			// The position tag lets destroyItem find this view again.
			itemView.setTag(position);
			container.addView(itemView);
			return itemView;
		}

		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}

	}

	/**
	 * Builds a styled CharSequence from HTML in which each image source is a drawable resource id.
	 */
	private CharSequence getFaceCs(String content) {

		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable d = getResources().getDrawable(Integer.parseInt(source));
				int width;
				int height;
				// Faces at index below 56 in FaceUtils' resource list keep their intrinsic size;
				// all others are drawn at twice that size.
				if (FaceUtils.getFaceResource().indexOf(Integer.parseInt(source)) < 56) {
					width = d.getIntrinsicWidth();
					height = d.getIntrinsicHeight();
				} else {
					width = d.getIntrinsicWidth() * 2;
					height = d.getIntrinsicHeight() * 2;
				}
				d.setBounds(0, 0, width, height);
				return d;
			}
		};
		String cs = StringUtils.getCharSequence(content);
		return Html.fromHtml(cs, imageGetter, null);
	}

	protected void setFaceText(TextView tv, String text) {
		// Face markup in the text is turned into styled text by StringUtils using the application
		// context.
		tv.setText(StringUtils.getFaceCs(text, getApplication()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Only when opened with "is_back" does back return the current blocked state as "is_black"
		// with an OK result; other keys and cases use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isBack) {
			Intent intent = new Intent();
			intent.putExtra("is_black", isBlack);
			closeActForOldAndResult(intent, resultOk());
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
