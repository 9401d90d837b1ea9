/*
 * Sends a password-recovery request for an email or phone number typed by the user. submitClick
 * checks the field, shows a dialog and calls UserAPI.forgetPsw with this activity as receiver.
 * getBackPswHttp handles the TS_GETBACK_PSW reply: it closes the dialog, then either toasts the
 * server's message or toasts a success note and finishes.
 */
package com.sellatro.baby.act.passport;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ActForgetPsw extends BaseActivity {
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton returnIb;
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton submitIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	private final String TITLE = "找回密码";
	@InjectView(R.id.i_forget_psw_et_username)
	private EditText usernameEt;
	private AlertDialog alertDialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_forget_psw);
		onInitView();
	}

	/**
	 * 初始化控件
	 */
	protected void onInitView() {
		setText(titleTv, TITLE);
		// The title bar's right button is hidden; the form's own submit button sends the request.
		viewGone(submitIb);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void returnClick(View v) {
		closeActForOld();
	}

	@ClickMethod(R.id.i_forget_psw_btn_submit)
	protected void submitClick(View v) {
		String username = usernameEt.getText().toString();
		// An empty field stops here with a prompt, so neither the request nor the dialog is
		// started.
		if (StringUtils.isEmpty(username)) {
			toast("请输入注册时的邮箱或手机号");
		} else {
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).forgetPsw(username, this);
			inputHidden(usernameEt);
		}
	}

	@HttpMethod(TaskType.TS_GETBACK_PSW)
	protected void getBackPswHttp(String json, int responseCode) {
		// Dismissed first so it closes even when the reply fails to parse.
		dialogCancel(alertDialog);
		try {
			JSONObject jsonObj = new JSONObject(json);
			Status status = resultStatus(jsonObj);
			// Code 0 means the message was sent; on any other code the screen stays open so the
			// user can correct the input.
			if (status.getCode() != 0) {
				toast(status.getDesc());
			} else {
				toast("发送成功。请您查看您的邮箱或手机");
				closeActForOld();
			}
		} catch (Exception e) {
			logThrowable(e);
		}

	}

}
