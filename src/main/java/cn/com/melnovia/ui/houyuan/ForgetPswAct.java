/*
 * Asks for the email or phone number used at registration and requests password recovery through
 * UserAPI.forgetPsw. A progress dialog is shown on submit. The reply, tagged TS_GETBACK_PSW,
 * arrives in getBackPswHttp, which dismisses that dialog. It then shows the server's error
 * description, or confirms that the message was sent and closes the screen.
 */
package cn.com.melnovia.ui.houyuan;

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
import cn.com.melnovia.model.Status;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;

import org.json.JSONObject;

public class ForgetPswAct extends BaseAct {

	private final String TITLE = "找回密码";
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton returnIb;
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton submitIb;
	@InjectView(R.id.i_forget_psw_et_username)
	private EditText usernameEt;
	private AlertDialog alertDialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_forget_psw);
		onInitView();
	}

	protected void onInitView() {
		setText(titleTv, TITLE);
		returnIb.setBackgroundResource(R.drawable.i_title_bt_return);
		submitIb.setBackgroundResource(R.drawable.i_title_bt_send);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void returnClick(View view) {
		closeActForOld();
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void submitClick(View view) {
		String account = usernameEt.getText().toString();
		// Empty input only shows a toast: no dialog is shown and no request is sent.
		if (StringUtils.isEmpty(account)) {
			toast("请输入注册时的邮箱或手机号");
		} else {
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).forgetPsw(account, ForgetPswAct.this);
		}
	}

	@HttpMethod(TaskType.TS_GETBACK_PSW)
	protected void getBackPswHttp(String jsonStr, int responseCode) {
		// The dialog is dismissed before parsing so that every outcome, including a malformed
		// reply, clears it.
		dialogCancel(alertDialog);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			Status status = resultStatus(jsonObject);
			// Any non-zero status code is treated as a failure and the server's description is
			// shown as is.
			if (status.getCode() != 0) {
				toast(status.getDesc());
			} else {
				toast("发送成功。请您查看您的邮箱或手机");
				closeActForOld();
			}
		} catch (Exception e) {
			exception(e);
		}
	}
}
