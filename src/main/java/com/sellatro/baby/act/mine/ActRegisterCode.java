/*
 * Second step of phone registration: shows the number passed in the phone extra and checks the
 * code the user types. nextClick sends the code with the password from AccountCache's LoginParam,
 * and the reply comes back to tsVeriftyPsw, the handler tagged TS_VERIFY_PSW. On success that
 * handler stores the returned user as the current account, sets UserParameters' UID and COOKIE,
 * and opens ActRegisterCodeSuccess for a result. When that screen returns OK, this one closes with
 * OK too, passing the result on to its caller.
 */
package com.sellatro.baby.act.mine;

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
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import org.json.JSONObject;

public class ActRegisterCode extends BaseActivity {

	public final String TITLE = "填写验证码";

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_register_code_tv_phone)
	private TextView phoneTv;

	@InjectView(R.id.i_register_code_et_code)
	private EditText codeEt;

	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton returnIb;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_register_code);
		
		Intent intent = this.getIntent();
		String phone = intent.getStringExtra("phone");
		setText(phoneTv, "您的手机号："+phone);

		onInitView();
	}

	protected void onInitView() {
		setText(titleTv, TITLE);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backClick(View view) {
		closeActForOld();
	}

	@ClickMethod(R.id.a_register_code_tv_next)
	protected void nextClick(View view) {
		try {
			String code = codeEt.getText().toString();
			// Only the length is checked: any text of exactly four characters is sent.
			if (code.length() != 4) {
				toast("请输入正确的验证码");
				return;
			}
			AccountCache ac = new AccountCache(this.getContext());
			LoginParam param = ac.getLoginParam();
			this.isNull("loginParam", param);
			// Any exception from reading the cache or sending the request is logged and the screen
			// stays as it is.
			new UserAPI(this.getContext()).verifyPsw(code, param.getPsw(),
					this.getHttpCallBack());
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_VERIFY_PSW)
	protected void tsVeriftyPsw(String ret, int responseCode) {
		try {
			JSONObject jo = new JSONObject(ret);
			Status s = this.resultStatus(jo);
			// A negative status code is a failure whose description is shown; zero and above count
			// as success.
			if (s.getCode() < 0) {
				toast(s.getDesc());
				return;
			}
			JSONObject jo1 = this.resultReturnDataObj(jo);
			User user = BeanUtils.nowBean(User.class, jo1);
			
			AccountManager am = AccountManager.getInstance();
			// The new user keeps the open-login flag of the user stored so far; any exception from
			// here on is logged and the next screen is not opened.
			user.setOpenLogin(am.getNowUser(this.getContext()).isOpenLogin());
			am.setNowUser(getContext(), user);
			// Stored in UserParameters' static fields, so they outlive this screen.
			UserParameters.UID = user.getId()+"";
			UserParameters.COOKIE = user.getCookie();
			
			openActForResult(ActRegisterCodeSuccess.class, REQUEST_CODE_SUCCESS);
			animTranslateRightIn();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	private static final int REQUEST_CODE_SUCCESS = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for REQUEST_CODE_SUCCESS closes this screen; other results leave it
		// open.
		if (resultCode == this.resultOk()) {
			switch (requestCode) {
			case REQUEST_CODE_SUCCESS:
				closeActForOldAndResult(RESULT_OK);
				break;

			default:
				break;
			}
		}
	}

}
