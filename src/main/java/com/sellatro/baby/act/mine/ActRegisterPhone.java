/*
 * First step of phone registration: takes an 11-character phone number, asks the server to send a
 * code for it, and on an accepted reply opens ActRegisterCode with the number in the phone extra.
 * The number is kept in the phone field between nextClick and next, which runs only from the
 * TS_VERIFY_CODE response handler. When the code screen comes back with OK, this screen also
 * closes with OK.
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
import cn.com.melnovia.enumparams.TaskType;

import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import org.json.JSONObject;

public class ActRegisterPhone extends BaseActivity {

	public final String TITLE = "手机号码验证";

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton returnIb;

	@InjectView(R.id.i_register_phone_et_username)
	private EditText usernameEt;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_register_phone);

		onInitView();
	}

	private void onInitView() {
		setText(titleTv, TITLE);
		viewGone(R.id.i_title_bar_ib_right);

		returnIb.setBackgroundResource(R.drawable.i_title_bt_return);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void returnClick(View view) {
		closeActForOld();
	}

	@ClickMethod(R.id.a_register_phone_tv_next)
	protected void nextClick(View view) {
		phone = usernameEt.getText().toString();
		// Only the length is checked; any text of exactly 11 characters is sent as typed.
		if (phone.length() != 11) {
			toast("请输入正确的手机号码");
		} else {
			new UserAPI(this.getContext()).verifyCode(phone, this);
		}
	}
	
	@HttpMethod(TaskType.TS_VERIFY_CODE)
	protected void verifyCodeHttp(String ret,int responseCode){
		
		try {
			JSONObject jo = new JSONObject(ret);
			Status s = this.resultStatus(jo);
			int code = s.getCode();
			// Status codes -136 and 0 both move on to the code screen; any other code shows the
			// server's description and stays here.
			if(code==-136){
				next();
			}else if(code==0){
				next();
			}else{//其他错误
				toast(s.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		
	}

	private void next() {
		Intent intent = new Intent(this, ActRegisterCode.class);
		intent.putExtra("phone", phone);
		openActForNewAndResult(intent, REQUEST_CODE_VERIFY_PHONE);
	}

	public static final int REQUEST_CODE_VERIFY_PHONE = 0;
	private String phone;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for REQUEST_CODE_VERIFY_PHONE closes this screen; other results leave
		// it open.
		if (resultCode == this.resultOk()) {
			switch (requestCode) {
			case REQUEST_CODE_VERIFY_PHONE:
				closeActForOldAndResult(RESULT_OK);
				break;

			default:
				break;
			}
		}
	}

}
