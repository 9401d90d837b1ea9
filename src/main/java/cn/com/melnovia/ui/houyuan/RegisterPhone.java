/*
 * First step of phone registration: takes an 11-character number and asks the server for a
 * verification code. The number is kept in a field between the click and the asynchronous reply,
 * which opens RegisterCodeAct with it when the status code is 0 or -136. When that chain returns
 * the ok result for its request code, this screen also finishes with RESULT_OK.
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
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.ui.base.BaseAct;

import com.sellatro.baby.R;

import org.json.JSONObject;

/**
 * 输入手机号码
 *
 */
public class RegisterPhone extends BaseAct {

	/** description: 标题栏内容 */
	public final String TITLE = "手机号码验证";

	/** description: 标题栏 */
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	/** description: 返回按钮 */
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton returnIb;
	/** description: 输入的手机号码 */
	@InjectView(R.id.i_register_phone_et_username)
	private EditText usernameEt;

	/**
	 * description: 手机号码
	 */
	private String phone;

	/**
	 * description:跳转页
	 */
	public static final int REQUEST_CODE_VERIFY_PHONE = 0;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_register_phone);
		onInitView();
	}

	/**
	 * description: 初始化控件
	 */
	private void onInitView() {
		setText(titleTv, TITLE);
		viewGone(R.id.i_title_bar_ib_right);
		returnIb.setBackgroundResource(R.drawable.i_title_bt_return);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void returnClick(View view) {
		closeActForOld();
	}

	/**
	 * description:下一步,发送验证码
	 * 
	 * @param view
	 * 
	 */
	@ClickMethod(R.id.i_register_phone_bt_next)
	protected void nextClick(View view) {
		// Stored in the field because next() reads it later, in the reply handler, after this
		// click method has returned.
		phone = usernameEt.getText().toString();
		// Only the length is checked, so any 11 characters pass, including letters.
		if (phone.length() != 11) {
			toast("请输入正确的手机号码");
			return;
		}
		// 验证码
		new UserAPI(getContext()).verifyCode(phone, RegisterPhone.this);
	}
	 
	@HttpMethod(TaskType.TS_VERIFY_CODE)
	protected void verifyCodeHttp(String httpContent, int statusCode) {
		try {

			JSONObject object = new JSONObject(httpContent);
			Status status = resultStatus(object);

			int code = status.getCode();
			// Either of these two codes continues to the code-entry step; any other code shows the
			// server's description and stays here.
			if (code == -136 || code == 0) {
				// 0 或 -136 时进入下一步
				next();
			} else {
				// 提示操作失败
				toast(status.getDesc());
			}

		} catch (Exception e) {
			exception(e);
		}
	}

	private void next() {
		Intent intent = new Intent(this, RegisterCodeAct.class);
		intent.putExtra("phone", phone);
		// Opened for result with code 0, which onActivityResult below compares against.
		openActForNewAndResult(intent, REQUEST_CODE_VERIFY_PHONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == resultOk())
				&& (requestCode == REQUEST_CODE_VERIFY_PHONE)) {
			closeActForOldAndResult(Activity.RESULT_OK);
		}
	}

}
