/*
 * Shows either the signed-in user's profile panel (nickname, coins, score, avatar, grade icon and
 * fan count) or a login prompt. It also shows three entry panels built from a content-list
 * response. onCreateAct records the login state, registers this screen with AccountManager and
 * MainService, and requests the content list; onStartAct re-renders from account state and
 * requests the list again only when the login state has flipped. Responses arrive in the
 * @HttpMethod handlers keyed by TaskType: physContentList fills the panels, and getInfo replaces
 * the stored user after a refresh. The refresh button starts both requests and opens a dialog that
 * getInfo closes.
 */
package cn.com.melnovia.ui.houyuan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.model.User;
import cn.com.melnovia.service.MainService;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActRegisterInfo;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActStatus;
import com.sellatro.baby.bean.Status;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouyuanAct extends ActMainPage {

	/**
	 * Request code sent with the registration-info screen in leftClick, so that its result can be
	 * told apart.
	 */
	private final int REQUEST_CODE_REGISTER_INFO = 2;
	@InjectView(R.id.i_houyuan_new_tv_update)
	private TextView userScore;

	@InjectView(R.id.i_houyuan_new_ll_total)
	private LinearLayout totalLl;
	@InjectView(R.id.i_houyuan_new_ll_login)
	private LinearLayout loginLl;
	@InjectView(R.id.i_houyuan_new_ll_userinfo)
	private LinearLayout userinfoLl;

	@InjectView(R.id.i_houyuan_new_tv_count)
	private TextView countTv;

	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton leftIb;
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;

	@InjectView(R.id.i_houyuan_new_iv_avatar)
	private ImageView avatarIv;
	@InjectView(R.id.i_houyuan_new_iv_gendar)
	private ImageView gradeIv;

	@InjectView(R.id.i_houyuan_new_tv_nickname)
	private TextView nicknameTv;
	@InjectView(R.id.i_houyuan_new_tv_bean)
	private TextView iconBeanTv;

	@InjectView(R.id.i_houyuan_new_ll_psy)
	private LinearLayout psyLl;
	@InjectView(R.id.i_houyuan_new_ll_zhishi)
	private LinearLayout zhishiLl;
	@InjectView(R.id.i_houyuan_new_ll_dianping)
	private LinearLayout dianpingLl;
	@InjectView(R.id.i_houyuan_new_iv_psy)
	private ImageView psyIv;
	@InjectView(R.id.i_houyuan_new_iv_zhishi)
	private ImageView zhishiIv;
	@InjectView(R.id.i_houyuan_new_iv_dianping)
	private ImageView dianpingIv;
	@InjectView(R.id.i_houyuan_new_tv_psy)
	private TextView psyTv;

	/**
	 * Last user rendered; set in initView and getInfo, passed to MyInfoDetailAct, and read for the
	 * open-login flag during a refresh.
	 */
	private User nowUser;
	private AccountCache accountCache;
	private AlertDialog alertDialog;
	/**
	 * Login state as of the last check; onStartAct compares it with the current state to decide
	 * whether the content list must be fetched again.
	 */
	private boolean isLogin;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_houyuan_new);
		isLogin = hasUser();
		layoutSetting(totalLl);
		AccountManager.getInstance().setHouyuan(this);
		MainService.registerUnreadCountCallBacks(this);

		// The three entry panels are filled only when physContentList receives this response.
		new MicroblogAPI(getContext()).getPhysContentlist(this);
	}

	@Override
	public void onStartAct() {
		super.onStartAct();
		// Runs on every start, so profile values changed elsewhere, or a login or logout, show up
		// when the user returns to this screen.
		initView();

		boolean hasUser = hasUser();
		if (hasUser != isLogin) {
			isLogin = hasUser;
			// 切换登陆状态.需要更新帖子布局
			new MicroblogAPI(getContext()).getPhysContentlist(this);
		}
	}

	@HttpMethod(TaskType.TS_PHYS_CONTENTLIST)
	protected void physContentList(String json, int responseCode) {
		// Stays null if the body is not valid JSON or has no data array; in that case all three
		// panels are left as they are.
		JSONArray jsonArray = null;
		try {
			JSONObject jo = new JSONObject(json);
			jsonArray = resultReturnDataArray(jo);
		} catch (Exception e) {
			logThrowable(e);
		}

		// Elements 0, 1 and 2 feed the psy, zhishi and dianping panels. Each has its own try, so a
		// missing element or key hides only that panel: a two-element array throws at
		// getJSONObject(2) and hides dianpingLl alone.
		if (jsonArray != null) {
			try {
				JSONObject jsonObjectPsy = jsonArray.getJSONObject(0);
				final String psyUrl = jsonObjectPsy.getString("hrefUrl");
				String psyIcon = jsonObjectPsy.getString("icon");
				int psyCount = jsonObjectPsy.getInt("size");

				viewShow(psyLl);
				setImageView(psyIv, psyIcon,
						R.drawable.zhuanti_tuijian_bt_unpress);
				setText(psyTv, psyCount);
				psyLl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Age-area links open in FocusAct; every other link is treated as an area
						// content-list link and opened as an ActStatus area feed.
						if (psyUrl
								.startsWith("http://access.app-host.example/wbclient/area/age_areas.do?aid=")) {
							Intent intent = new Intent(getContext(),
									FocusAct.class);
							intent.putExtra("url", psyUrl);
							openActForNew(intent);
						} else {
							// 从链接参数中取出 area_id
							String exUrl = "http://access.app-host.example/wbclient/microblog/area_contentlist.do?";
							// Cuts off the prefix by its length and splits the query. A tail of
							// area_id=12&page=1 gives area_id=12 and page=1, so areaId becomes 12.
							// If no parameter starts with area_id the id stays -1, and a later
							// match overwrites an earlier one.
							String[] split = psyUrl.substring(exUrl.length())
									.split("&");

							long areaId = -1;
							for (String param : split) {
								if (param.startsWith("area_id"))
									areaId = Long.valueOf(param.split("=")[1]);
							}

							// Only the id is set on the Shequ handed to ActStatus.
							Shequ shequ = new Shequ();
							shequ.setId(areaId);
							Intent intent = new Intent(getContext(),
									ActStatus.class);
							intent.putExtra("shequ", shequ);
							intent.putExtra("title", "小区");
							openActForNew(intent);
						}
					}
				});

			} catch (Exception e) {
				logThrowable(e);
				viewGone(psyLl);
			}
			try {
				JSONObject jsonObjectZhishi = jsonArray.getJSONObject(1);
				final String zhishiUrl = jsonObjectZhishi.getString("hrefUrl");
				String zhishiIcon = jsonObjectZhishi.getString("icon");
				setImageView(zhishiIv, zhishiLl, zhishiIcon);
				zhishiLl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								FocusAct.class);
						intent.putExtra("url", zhishiUrl);
						intent.putExtra("title", "妈妈知识手册");
						openActForNew(intent);
					}
				});
			} catch (Exception e) {
				logThrowable(e);
				viewGone(zhishiLl);
			}
			try {
				JSONObject jsonObjectDianping = jsonArray.getJSONObject(2);
				final String dianpingUrl = jsonObjectDianping
						.getString("hrefUrl");
				String dianpingIcon = jsonObjectDianping.getString("icon");
				setImageView(dianpingIv, dianpingLl, dianpingIcon);
				dianpingLl.setOnClickListener(new View.OnClickListener() {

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
				logThrowable(e);
				viewGone(dianpingLl);
			}
		}
	}

	/**
	 * Loads the image at url into iv and shows ll only when a drawable is available; a blank url
	 * hides ll at once.
	 */
	private void setImageView(final ImageView iv, final LinearLayout ll,
			String url) {
		if(StringUtils.isNotBlank(url)){
		// The returned drawable is applied immediately below, and the callback applies whatever
		// drawable is delivered later. A null return hides ll until a later non-null callback
		// shows it.
		Drawable drawable = new ImageLoader().loadDrawable(getContext(),
				new Image(url), new ImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							int dw = imageDrawable.getIntrinsicWidth();
							int dh = imageDrawable.getIntrinsicHeight();

							ViewGroup.LayoutParams lp = iv.getLayoutParams();
							// Keeps the image's aspect ratio at the view's set width. For example,
							// width 300 with a 200x100 image gives 300*100/200 = 150, using
							// integer division.
							lp.height = lp.width * dh / dw;

							iv.setLayoutParams(lp);
							iv.setBackgroundDrawable(imageDrawable);
							viewShow(ll);
						} else {
							viewGone(ll);
						}
					}
				});
		if (  drawable != null) {
			int dw = drawable.getIntrinsicWidth();
			int dh = drawable.getIntrinsicHeight();

			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			// Same aspect-ratio scaling as in the callback, applied to the drawable returned
			// directly.
			lp.height = lp.width * dh / dw;

			iv.setLayoutParams(lp);
			iv.setBackgroundDrawable(drawable);
			viewShow(ll);
		} else {
			viewGone(ll);
		}
		}else{
			viewGone(ll);
		}

	}

	@SuppressWarnings("deprecation")
	protected void initView() {
		AccountManager am = AccountManager.getInstance();
		final boolean hasUser = am.hasUser(getContext());

		// The profile panel and both title buttons appear only for a logged-in user, and the login
		// prompt only for a guest.
		viewVisible(userinfoLl, hasUser);
		viewVisible(loginLl, !hasUser);

		viewVisible(leftIb, hasUser);
		viewVisible(rightIb, hasUser);

		if (hasUser) {
			setTitle("我的后院");

			setImageButtom(R.id.i_title_bar_ib_left,
					R.drawable.i_title_bt_refresh);
			setImageButtom(R.id.i_title_bar_ib_right, R.drawable.i_houyuan_more);

			nowUser = am.getNowUser(getContext());

			setFaceText(nicknameTv, nowUser.getNickname());
			setText(iconBeanTv, nowUser.getCoins());
			setText(userScore, nowUser.getScore());
			// The default avatar is set as the background before the face image is requested.
			avatarIv.setBackgroundResource(R.drawable.i_default_avatar);
			setImageView(avatarIv, nowUser.getFaceUrl(),
					R.drawable.i_default_avatar);
			setImageView(gradeIv, nowUser.getGradeUrl(), R.drawable.demo_gendar);

			try {
				// The fan-count badge is hidden when the count is zero. An exception from the
				// account lookups is logged and leaves the badge as it was.
				if (!am.hasUser(getContext()) || am.getFansCount() == 0)
					viewGone(countTv);
				else {
					viewShow(countTv);
					setText(countTv, am.getFansCount());
				}
			} catch (Exception e) {
				logThrowable(e);
			}
			MainService.mainTabAct.toLast();
		} else {

			// Guests get an empty title; the title buttons were already hidden above.
			setTitle("");
		}

	}

	/**
	 * The nickname goes through StringUtils.getFaceCs and is shown as the CharSequence it returns,
	 * not as raw text.
	 */
	protected void setFaceText(TextView tv, String content) {
		tv.setText(StringUtils.getFaceCs(content, getApplicationContext()));
	}

	@ClickMethod(value = { R.id.i_houyuan_new_ll_login })
	protected void clickLogin(View v) {
		openAct(ActLogin.class);
		animTranslateRightIn();
	}

	@ClickMethod(value = { R.id.i_houyuan_new_ll_userinfo })
	protected void clickUserInfo(View v) {
		// Passes nowUser as rendered by the last initView or getInfo.
		Intent intent = new Intent(HouyuanAct.this, MyInfoDetailAct.class);
		intent.putExtra("user", nowUser);
		openActForNew(intent);
	}

	@ClickMethod(value = { R.id.i_title_bar_ib_left })
	protected void refreshClickLeft(View v) {
		// The dialog is kept in a field so getInfo can dismiss it when the my-info response
		// arrives.
		alertDialog = getAlertDialog();
		new UserAPI(getContext()).myInfo(this);
		new MicroblogAPI(getContext()).getPhysContentlist(this);
	}

	@HttpMethod(TaskType.TS_MY_INFO)
	protected void getInfo(String json, int responseCode) {

		try {
			JSONObject jo = new JSONObject(json);
			Status status = resultStatus(jo);

			// A nonzero status code means failure: its description is toasted and the stored user
			// is left unchanged.
			if (status.getCode() != 0) {
				toast(status.getDesc());
			} else {

				final User user = BeanUtils.nowBean(User.class,
						resultReturnDataObj(jo));
				// 沿用当前用户的第三方登陆标记
				user.setOpenLogin(nowUser.isOpenLogin());
				// 保存到当前登陆用户集合
				AccountManager.getInstance().setNowUser(getContext(), user);
				// The refreshed user is written to three places in turn: AccountManager, the
				// static UserParameters fields, and the account cache as a JSON string.
				UserParameters.UID = user.getId() + "";
				UserParameters.COOKIE = user.getCookie();

				// 保存当前用户
				getAccountCache().setNowUser(BeanUtils.nowJson(user).toString());

				nowUser = user;
				// Re-renders with the new values; initView reads the user back from
				// AccountManager, which was just updated.
				initView();
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// Sits outside the try, so the dialog is closed after success, after an error status and
		// after a parse failure.
		dialogCancel(alertDialog);
	}

	/**
	 * Creates the cache on first use and reattaches the context if the cache reports none, so the
	 * returned cache is always bound to this screen's context.
	 */
	private AccountCache getAccountCache() {
		if (accountCache == null)
			accountCache = new AccountCache(getContext());

		if (!accountCache.hasContext())
			accountCache.setContext(getContext());
		return accountCache;
	}

	@ClickMethod(value = { 2131296355 })
	protected void leftClick(View view) {
		// Opens the registration-info screen with the current user and waits for its result under
		// REQUEST_CODE_REGISTER_INFO.
		Intent intent = new Intent(this, ActRegisterInfo.class);
		intent.putExtra("user", AccountManager.getInstance().getNowUser(getContext()));
		openActForNewAndResult(intent, REQUEST_CODE_REGISTER_INFO);
	}

	/**
	 * Re-renders from AccountManager's state, so once no user is stored, the login prompt replaces
	 * the profile panel.
	 */
	public void logout(){
		initView();
	}
}
