/*
 * Registers a new account from username, password and nickname, sending UserAPI.register once the
 * LocationManager callback supplies coordinates. registerHttp stores the new user in
 * AccountManager, UserParameters and AccountCache and saves the login credentials. For an 11-digit
 * numeric username it then requests a verification code, and verifyCodeHttp opens RegisterCodeAct.
 * Any other username finishes the screen with RESULT_OK. The Weibo and QQ buttons open login
 * screens, and a RESULT_OK from either of those or from the code screen also finishes this screen
 * with RESULT_OK.
 */
package cn.com.melnovia.ui.houyuan;

import android.app.AlertDialog;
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
import cn.com.melnovia.listener.LocationBack;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.LocationManager;
import cn.com.melnovia.model.LoginParam;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;

import org.json.JSONObject;

public class RegisterAct extends BaseAct {
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton returnIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_register_et_username)
	private EditText usernameEt;
	@InjectView(R.id.i_register_et_psw)
	private EditText pswEt;
	@InjectView(R.id.i_register_et_nickname)
	private EditText nicknameEt;
	private final String TITLE = "注册";
	private static final int REQUEST_CODE_REGISTER_INFO = 0;
	/**
	 * Request codes that let onActivityResult tell which sub-screen returned.
	 */
	private static final int REQUEST_CODE_LOGIN_WEIBO = 1;
	private static final int REQUEST_CODE_LOGIN_QQ = 2;
	private static final int REQUEST_CODE_VERIFY_PHONE=3;
	private AlertDialog alertDialog;
	public String mOpenId;
	public String mAccessToken;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_register);
		onInitView();
	}

	protected void onInitView() {
		setText(titleTv, TITLE);
		viewGone(R.id.i_title_bar_ib_right);
		returnIb.setBackgroundResource(R.drawable.i_title_bt_return);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void returnClick(View view) {
		closeActForOld();
	}

	@ClickMethod(R.id.i_register_tv_register)
	protected void register(View view) {
		final String username = usernameEt.getText().toString();
		// Fields are checked in order, username, password, then nickname, and the first empty one
		// stops the process with a toast.
		if (StringUtils.isEmpty(username)) {
			toast("邮箱或者手机号不能为空啊！");
		} else {
			final String psw = pswEt.getText().toString();
			if (StringUtils.isEmpty(psw)) {
				toast("密码不能为空啊!");
			} else {
				final String nickname = nicknameEt.getText().toString();
				if (StringUtils.isEmpty(nickname)) {
					toast("昵称不能为空");
				} else {
					// The dialog stays up through registration and, for phone accounts, through
					// the code request as well.
					alertDialog = getAlertDialog();
					new LocationManager(new LocationBack() {
						@Override
						public void locationBack(double longitud, double latitude) {
							UserAPI api = new UserAPI(getContext());
							api.register(username, psw, nickname, longitud, latitude, RegisterAct.this);
						}

					});
				}
			}
		}
	}

	@HttpMethod(TaskType.TS_REGISTER)
	protected void registerHttp(String jsonStr, int responseCode) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			Status status = resultStatus(jsonObject);
			// Here only a negative code is a failure, so code 0 or a positive code such as 1
			// continues as a success.
			if (status.getCode()<0) {
				dialogCancel(alertDialog);
				toast(status.getDesc());
			} else {
				// The same data object is turned into a User and also cached as raw JSON.
				JSONObject dataJson=resultReturnDataObj(jsonObject);
				User nowUser = BeanUtils.nowBean(User.class,dataJson);
				nowUser.setOpenLogin(true);
				AccountManager.getInstance().setNowUser(getContext(), nowUser);
				UserParameters.UID=nowUser.getId()+"";
				UserParameters.COOKIE=nowUser.getCookie();
				new AccountCache(getContext()).setNowUser(dataJson.toString());
				LoginParam loginParam = new LoginParam();
				// The credentials are saved from the fields' current contents at the time the
				// reply arrives.
				loginParam.setAccount(usernameEt.getText().toString());
				loginParam.setPsw(pswEt.getText().toString());
				new AccountCache(getContext()).setLoginParam(loginParam);
				final String username = usernameEt.getText().toString();
				// On the phone path the dialog is left open; verifyCodeHttp dismisses it.
				if (isPhone(username)) {
					UserAPI api = new UserAPI(getContext());
					api.verifyCode(username, this);
				}else {
					dialogCancel(alertDialog);
					closeActForOldAndResult(RESULT_OK);
				}
			}
		} catch (Exception e) {
			// Any failure while parsing or storing the reply dismisses the dialog before
			// reporting.
			dialogCancel(alertDialog);
			exception(e);
		}
	}
	
	@HttpMethod(TaskType.TS_VERIFY_CODE)
	protected void verifyCodeHttp(String jsonStr, int responseCode) {
		dialogCancel(alertDialog);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			Status status = resultStatus(jsonObject);
			// Any non-zero code stops here, leaving the user on the registration form.
			if (status.getCode()!=0) {
				toast(status.getDesc());
			}else {
				next();
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	private void next() {
		Intent intent=new Intent(this,RegisterCodeAct.class);
		// The phone number is passed as the "phone" extra, and the result comes back under
		// REQUEST_CODE_VERIFY_PHONE.
		intent.putExtra("phone", usernameEt.getText().toString());
		openActForNewAndResult(intent,REQUEST_CODE_VERIFY_PHONE);
	}

	private boolean isPhone(String username) {
		// A username counts as a phone number only when it is exactly 11 characters and parses as
		// a Long. For example, "13800000000" passes, while "1380000000a" fails to parse and
		// returns false.
		if (username.length()==11) {
			try {
				new Long(username);
			} catch (Exception e) {
				return false;
			}
			return true;
		}else {
			return false;
		}
	}

	@ClickMethod(value=R.id.i_register_iv_weibo)
	protected void sinaClick(View view){
		Intent intent=new Intent(this,LoginWeiboAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_LOGIN_WEIBO);
	}
	
	@ClickMethod(value=R.id.i_register_iv_qq)
	protected void qqClick(View view){
		Intent intent=new Intent(this,LoginQQAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_LOGIN_QQ);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave this screen open.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN_WEIBO:
			case REQUEST_CODE_LOGIN_QQ:
				closeActForOldAndResult(RESULT_OK);
				break;
			// After closing, this case falls into default, which only breaks.
			case REQUEST_CODE_VERIFY_PHONE:
				closeActForOldAndResult(RESULT_OK);
			default:
				break;
			}
		}
	}
}
