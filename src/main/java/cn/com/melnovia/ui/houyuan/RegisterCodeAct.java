/*
 * Shows the phone number passed in by the previous screen and takes a four-character code from the
 * user. The code is sent together with the password cached at login, and the reply is handled by
 * the method tagged TS_VERIFY_PSW. A non-negative status replaces the logged-in user, updates the
 * global UID and cookie and the cached user JSON, then opens the success screen for result. When
 * that screen comes back with the base class's ok result, this screen also closes with RESULT_OK,
 * which passes success back down the chain.
 */
package cn.com.melnovia.ui.houyuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.LoginParam;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;

import org.json.JSONObject;

/**
 * 注册验证码
 *
 */
public class RegisterCodeAct extends BaseAct {

	/**
	 * description: 标题栏内容
	 */
	public final String TITLE = "填写验证码";

	/**
	 * description: 手机号码
	 */
	@InjectView(R.id.i_register_code_tv_phone)
	private TextView phoneTv;
	/**
	 * description: 验证码
	 */
	@InjectView(R.id.i_register_code_et_code)
	private EditText codeEt;

	/**
	 * description: 验证成功页请求码
	 */
	private static final int REQUEST_CODE_SUCCESS = 0;
	/** description: 标题栏 */
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	/** description: 返回按钮 */
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton returnIb;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_register_code);

		// The extra is put by RegisterPhone.next(); if it is missing, string concatenation shows
		// the text "null" after the label.
		String phone = getIntent().getStringExtra("phone");

		setText(phoneTv, "您的手机号：" + phone);

		onInitView();
	}

	/**
	 * description: 初始化控件
	 */
	protected void onInitView() {
		setText(titleTv, TITLE);
		viewGone(R.id.i_title_bar_ib_right);
		returnIb.setBackgroundResource(R.drawable.i_title_bt_return);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backClick(View view){
		closeActForOld();
	}

	@ClickMethod(R.id.i_register_code_bt_next)
	protected void nextClick(View view) {
		try {
			String code = codeEt.getText().toString();

			// Only the length is checked, so "12a4" passes and "123" is rejected with a toast
			// before any request is made.
			if (code.length() != 4) {
				toast("请输入正确的验证码");
				return;
			}
			// 获取已有账户密码
			LoginParam loginParam = new AccountCache(getContext()).getLoginParam();

			isNull("loginParam", loginParam);

			// The password comes from AccountCache, where LoginAct writes it after a password
			// login.
			new UserAPI(getContext()).verifyPsw(code, loginParam.getPsw(),  getHttpCallBack());
		} catch (Exception e) {
			// Any failure while reading input or building the request ends here, and no request is
			// sent.
			exception(e);
		}
	}

	@HttpMethod(TaskType.TS_VERIFY_PSW)
	protected void tsVeriftyPsw(String httpContent, int statusCode) {
		try {

			JSONObject object = new JSONObject(httpContent);
			Status status = resultStatus(object);

			// Any negative code fails, while zero and positive codes go on; LoginAct instead
			// requires exactly 0.
			if (status.getCode() < 0) {
				toast(status.getDesc());
				return;
			}
			// The open-login flag is copied from the user held before this call, so the
			// replacement user keeps that flag.
			User user = BeanUtils.nowBean(User.class, resultReturnDataObj(object));
			// 沿用当前用户的第三方登录标记
			user.setOpenLogin(AccountManager.getInstance().getNowUser(getContext()).isOpenLogin());
			// 设置用户对象
			AccountManager.getInstance().setNowUser(getContext(), user);// 设置已登录用户数据
			// UID and COOKIE are static, so requests made anywhere after this point read the new
			// values.
			UserParameters.UID = user.getId() + "";
			UserParameters.COOKIE = user.getCookie();

			isNull("user", user);

			// 记录到缓存
			new AccountCache(getContext()).setNowUser(BeanUtils.nowJson(user).toString());

			// 跳转到下一页
			openActForResult(RegisterCodeSuccessAct.class, REQUEST_CODE_SUCCESS);
			animTranslateRightIn();
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both checks must match, so a result from any other request code, or a cancel, leaves
		// this screen open.
		if (resultCode == resultOk() && requestCode == REQUEST_CODE_SUCCESS) {
			closeActForOldAndResult(Activity.RESULT_OK);
		}
	}
}
