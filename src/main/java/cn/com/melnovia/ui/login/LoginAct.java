/*
 * Login screen offering a password login plus QQ, Weibo and registration screens, the last three
 * started for result. A password login checks that neither field is empty, shows a waiting dialog,
 * waits for a location, then sends the coordinates with the credentials. The reply handler closes
 * the dialog and, only on status 0, stores the user in AccountManager, the static UID and cookie,
 * and the cache, then closes. Any of the three screens started for result that returns RESULT_OK
 * also closes this screen.
 */
package cn.com.melnovia.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.LocationBack;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.LocationManager;
import cn.com.melnovia.model.LoginParam;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.ui.houyuan.ForgetPswAct;
import cn.com.melnovia.ui.houyuan.LoginQQAct;
import cn.com.melnovia.ui.houyuan.LoginWeiboAct;
import cn.com.melnovia.ui.houyuan.RegisterAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;

import org.json.JSONObject;

/**
 * description: 登录
 */
public class LoginAct extends BaseAct {

	/** description: 标题栏名称 */
	private final String TITLE = "登录";

	/** description: 标题栏 */
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	/** description: 用户名输入框 */
	@InjectView(R.id.i_login_et_username)
	private EditText usernameEt;

	/** description: 密码输入框 */
	@InjectView(R.id.i_login_et_psw)
	private EditText pswEt;

	/** description: 等待框 */
	private AlertDialog alertDialog;

	/**
	 * description: 注册请求码
	 */
	private final int REQUEST_CODE_REGISTER = 0;

	/**
	 * description: 微博登录请求码
	 */
	private final int REQUEST_CODE_LOGIN_WEIBO = 1;

	/**
	 * description: QQ登录请求码
	 */
	private final int REQUEST_CODE_LOGIN_QQ = 2;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_login);

		onInitView();
	}

	/**
	 * description: 初始化控件
	 */
	private void onInitView() {
		viewGone(R.id.i_title_bar_ib_left);
		viewGone(R.id.i_title_bar_ib_right);
		setText(titleTv, TITLE);
		// Both fields start empty each time the screen is created.
		usernameEt.setText("");
		pswEt.setText("");
	}

	@ClickMethod(R.id.i_login_qq)
	protected void qqLoginClick(View view) {
		Intent intent = new Intent(this, LoginQQAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_LOGIN_QQ);
	}

	@ClickMethod(R.id.i_login_weibo)
	protected void weiboLoginClick(View view) {
		Intent intent = new Intent(this, LoginWeiboAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_LOGIN_WEIBO);
	}

	@ClickMethod(R.id.i_login_register)
	protected void registerClick(View view) {
		Intent intent = new Intent(this, RegisterAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_REGISTER);
	}

	@ClickMethod(R.id.i_login_forget_psw)
	protected void forgetPswClick(View view) {
		Intent intent = new Intent(this, ForgetPswAct.class);
		openActForNew(intent);
	}

	@ClickMethod(R.id.i_login_bt_login)
	protected void loginBtClick(View view) {
		// Final so that the anonymous location callback below can capture them.
		final String username = usernameEt.getText().toString();
		final String psw = pswEt.getText().toString();

		if (StringUtils.isEmpty(username)) {
			toast("用户名不能为空");
			return;
		}
		if (StringUtils.isEmpty(psw)) {
			toast("密码不能为空");
			return;
		}

		// Kept in a field so that loginHttp can cancel it when the reply arrives.
		alertDialog = getAlertDialog();

		// 定位
		new LocationManager(new LocationBack() {

			@Override
			public void locationBack(double longitude, double latitude) {
				
				new UserAPI(getContext()).login(longitude, latitude, username, psw, LoginAct.this);
			}
		});
	}

	@HttpMethod(TaskType.TS_LOGIN)
	protected void loginHttp(String httpContent, int statusCode) {
		// The dialog is cancelled before parsing, so it closes on success, on a failed status and
		// on an exception alike.
		dialogCancel(alertDialog);
		try {

			JSONObject object = new JSONObject(httpContent);
			Status status = resultStatus(object);

			// Only exactly 0 counts as success here; any other code, including a positive one,
			// shows the description and keeps the screen open.
			if (status.getCode() != 0) {
				toast(status.getDesc());
				return;
			}
			User user = BeanUtils.nowBean(User.class, resultReturnDataObj(object));
			// 设置用户对象
			AccountManager.getInstance().setNowUser(getContext(), user);// 设置已登录用户数据
			UserParameters.UID = user.getId() + "";
			UserParameters.COOKIE = user.getCookie();
			
				// 记录登录对象
				LoginParam loginParam = new LoginParam();
				// The credentials are read again from the fields at reply time, not taken from the
				// values captured at the click; RegisterCodeAct later reads this cached password.
				loginParam.setAccount(usernameEt.getText().toString());
				loginParam.setPsw(pswEt.getText().toString());
				new AccountCache(getContext()).setLoginParam(loginParam);
				new AccountCache(getContext()).setNowUser(BeanUtils.nowJson(user).toString());
			closeActForOld();

		} catch (Exception e) {
			exception(e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The platform constant is compared here directly, while the register screens compare
		// against resultOk().
		if (resultCode == Activity.RESULT_OK) {// 登录或注册成功
			// The forgot-password screen is started without a result, so it never reaches this
			// switch.
			switch (requestCode) {
			case REQUEST_CODE_LOGIN_QQ:// QQ登录成功
			case REQUEST_CODE_LOGIN_WEIBO:// 微博登录成功
			case REQUEST_CODE_REGISTER:// 手机注册登录成功
				closeActForOld();
				break;
			}
		}
	}

}
