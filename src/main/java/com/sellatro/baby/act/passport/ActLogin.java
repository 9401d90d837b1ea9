/*
 * Signs a user in with account and password, and also opens the register, QQ, Weibo and
 * password-recovery screens. loginBtClick validates the fields, waits for a location fix and sends
 * UserAPI.login with its coordinates. loginHttp handles the TS_LOGIN reply by storing the user in
 * AccountManager, UserParameters and AccountCache, caching the credentials and finishing with an
 * OK result. Screens started for a result close this one when they return RESULT_OK, and loginSina
 * handles open-login replies.
 */
package com.sellatro.baby.act.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.OpenType;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.BgLocation;
import cn.com.melnovia.manager.LocManager;
import cn.com.melnovia.model.LoginParam;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.houyuan.LoginQQAct;
import cn.com.melnovia.ui.houyuan.LoginWeiboAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import org.json.JSONObject;

public class ActLogin extends BaseActivity {
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	private final String TITLE = "登录";
	@InjectView(R.id.i_login_et_username)
	private EditText usernameEt;
	@InjectView(R.id.i_login_et_psw)
	private EditText pswEt;
	/**
	 * Filled on click and read later inside the location callback.
	 */
	private String username;
	private String psw;
	private AlertDialog alertDialog;
	// 请求返回码定义
	private final int REQUEST_CODE_REGISTER = 0;
	private final int REQUEST_CODE_LOGIN_WEIBO = 1;
	private final int REQUEST_CODE_LOGIN_QQ = 2;
	/**
	 * Read by loginSina when it stores the open login.
	 */
	public OpenInfo openInfo;
	@InjectView(R.id.avatarIv)
	private ImageView avatarIv;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_login);
		
		setImageViewBg(avatarIv, "assets/icon_login_avatar.png", 197);
		onInitView();
	}

	/**
	 * 初始化控件
	 */
	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_right);
		setText(titleTv, TITLE);
		// 读取缓存的账号
		LoginParam loginParam = new AccountCache(getContext()).getLoginParam();
		// Only the account from the cached LoginParam is prefilled; the password field is always
		// cleared.
		if (loginParam != null) {
			usernameEt.setText(loginParam.getAccount());
		} else {
			usernameEt.setText("");
		}
		pswEt.setText("");
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickBack(View v) {
		closeAct();
	}

	@ClickMethod(R.id.i_login_btn_qq)
	protected void qqLoginClick(View v) {
		Intent intent = new Intent(this, LoginQQAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_LOGIN_QQ);
	}

	/**
	 * One handler serves both QQ and Sina login replies. A non-zero status shows the server
	 * message and closes the screen. Code 0 stores the user with openLogin set, then saves
	 * openInfo under OpenType.qq before returning RESULT_OK.
	 */
	@HttpMethod({ TaskType.TS_LOGIN_QQ, TaskType.TS_LOGIN_SINA })
	protected void loginSina(String json, int responseCode) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			Status status = resultStatus(jsonObj);
			if (status.getCode() != 0) {
				toast(status.getDesc());
				closeActForOld();
			} else {
				User user = BeanUtils.nowBean(User.class,
						resultReturnDataObj(jsonObj));
				user.setOpenLogin(true);
				AccountManager.getInstance().setNowUser(getContext(), user);
				UserParameters.UID = user.getId() + "";
				UserParameters.COOKIE = user.getCookie();
				UserParameters.QQ = openInfo;
				AccountCache accountCache = new AccountCache(getContext());
				accountCache.setOpenInfo(openInfo, OpenType.qq);
				closeActForOldAndResult(Activity.RESULT_OK);
				toast("QQ登录成功");
			}
		} catch (Exception e) {
			logThrowable(e);
		}

	}

	@ClickMethod(R.id.i_login_btn_weibo)
	protected void weiboLoginClick(View v) {
		Intent intent = new Intent(this, LoginWeiboAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_LOGIN_WEIBO);
	}

	@ClickMethod(R.id.i_login_btn_register)
	protected void registerClick(View v) {
		Intent intent = new Intent(this, ActRegister.class);
		openActForNewAndResult(intent, REQUEST_CODE_REGISTER);
	}

	@ClickMethod(R.id.i_login_tv_forget_psw)
	protected void forgetPswClick(View v) {
		Intent intent = new Intent(this, ActForgetPsw.class);
		openActForNew(intent);
	}

	@ClickMethod(R.id.i_login_btn_start)
	protected void loginBtClick(View v) {
		username = usernameEt.getText().toString();
		psw = pswEt.getText().toString();
		// The username is checked before the password, so when both are empty only the username
		// prompt appears.
		if (StringUtils.isEmpty(username)) {
			toast("用户名不能为空");
		} else if (StringUtils.isEmpty(psw)) {
			toast("密码不能为空");
		} else {
			alertDialog = getAlertDialog();
			LocManager locM = LocManager.getInstance(getApplicationContext());
			// The login request waits for LocManager's callback because it sends the fix's
			// longitude and latitude.
			locM.startLocation(new LocManager.LocCallBack() {

				@Override
				public void callBack(BgLocation l) {
					new UserAPI(getContext()).login(l.getLongitude(),
							l.getLatitude(), username, psw, ActLogin.this);
				}
			});
		}
	}

	@HttpMethod(TaskType.TS_LOGIN)
	protected void loginHttp(String json, int responseCode) {
		// Closed before parsing so it disappears whatever the reply holds.
		dialogCancel(alertDialog);
		try {
			JSONObject jsonObj = new JSONObject(json);
			Status status = resultStatus(jsonObj);
			if (status.getCode() != 0) {
				toast(status.getDesc());
			} else {
				User user = BeanUtils.nowBean(User.class,
						resultReturnDataObj(jsonObj));
				AccountManager.getInstance().setNowUser(getContext(), user);
				UserParameters.UID = user.getId() + "";
				UserParameters.COOKIE = user.getCookie();
				// Account and password are read again from the fields and cached; onInitView later
				// restores the account from this cache.
				LoginParam loginParam = new LoginParam();
				loginParam.setAccount(usernameEt.getText().toString());
				loginParam.setPsw(pswEt.getText().toString());
				new AccountCache(getContext()).setLoginParam(loginParam);
				new AccountCache(getContext()).setNowUser(BeanUtils.nowJson(user).toString());
				closeActForResultOk();
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	/**
	 * 接收Activity返回值：注册或第三方登录成功时关闭本Activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK counts; the three request codes fall through to one close, and any other
		// code leaves this screen open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REGISTER:
			case REQUEST_CODE_LOGIN_WEIBO:
			case REQUEST_CODE_LOGIN_QQ:
				closeActForOld();
				break;
			default:
				break;
			}
		}
	}
}
