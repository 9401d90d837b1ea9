/*
 * Registration screen that checks the nickname, username and password fields, gets a location fix,
 * and sends a register request with those values and coordinates. On a successful reply it stores
 * the returned user in the account manager, the global user parameters and the account cache, then
 * opens the profile-info screen for a result. The Weibo and QQ buttons open their own login
 * screens for a result. A code-verification reply opens a code-entry screen. When any of these
 * child screens returns RESULT_OK, this screen closes and passes RESULT_OK back.
 */
package com.sellatro.baby.act.passport;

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
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.BgLocation;
import cn.com.melnovia.manager.LocManager;
import cn.com.melnovia.model.LoginParam;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.houyuan.LoginQQAct;
import cn.com.melnovia.ui.houyuan.LoginWeiboAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActRegisterCode;
import com.sellatro.baby.act.mine.ActRegisterInfo;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import org.json.JSONObject;

public class ActRegister extends BaseActivity
{

    /**
     * Differs from codes 0, 1 and 2 below, though onActivityResult treats all four alike.
     */
    private static final int REQUEST_CODE_VERIFY_PHONE = 3;

    public String mOpenId;
    public String mAccessToken;
    /**
     * Assigned in register before the location request starts, and cancelled by registerHttp in
     * every branch: failure status, success, or exception.
     */
    private AlertDialog alertDialog;
    private final String TITLE = "注册";
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;

    @InjectView(R.id.i_title_bar_ib_left)
    private ImageButton returnIb;
    @InjectView(R.id.i_register_et_nickname)
    private EditText nicknameEt; // 昵称
    @InjectView(R.id.i_register_et_username)
    private EditText usernameEt; // 用户名
    @InjectView(R.id.i_register_et_psw)
    private EditText pswEt; // 密码

    // 请求码
    private static final int REQUEST_CODE_REGISTER_INFO = 0;
    private static final int REQUEST_CODE_LOGIN_WEIBO = 1;
    private static final int REQUEST_CODE_LOGIN_QQ = 2;

    @Override
    public void onCreateAct(Bundle savedInstanceState)
    {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_register);
        setText(titleTv, TITLE);
        viewGone(R.id.i_title_bar_ib_right);

    }

    public void clickLisence(View view)
    {
        openAct(ActLisence.class);
    }

    @ClickMethod(R.id.i_title_bar_ib_left)
    protected void returnClick(View view)
    {
        closeAct();
    }

    @ClickMethod(R.id.i_sina_lay)
    protected void sinaClick(View v)
    {
        Intent intent = new Intent(ActRegister.this, LoginWeiboAct.class);
        openActForNewAndResult(intent, REQUEST_CODE_LOGIN_WEIBO);
    }

    @ClickMethod(R.id.i_qq_lay)
    protected void qqClick(View v)
    {
        Intent intent = new Intent(ActRegister.this, LoginQQAct.class);
        openActForNewAndResult(intent, REQUEST_CODE_LOGIN_QQ);
    }

    @ClickMethod(R.id.i_register_btn_register)
    protected void register(View v)
    {
        // Fields are checked in the order username, password, nickname; the first empty one shows
        // its toast and stops, so each tap shows at most one message.
        final String username = usernameEt.getText().toString();
        if (StringUtils.isEmpty(username))
        {
            toast("邮箱或者手机号不能为空啊！");
        } else
        {
            final String psw = pswEt.getText().toString();
            if (StringUtils.isEmpty(psw))
            {
                toast("密码不能为空啊!");
            } else
            {
                final String nickname = nicknameEt.getText().toString();
                if (StringUtils.isEmpty(nickname))
                {
                    toast("昵称不能为空");
                } else
                {
                    // Kept in a field because the dialog is cancelled later, in the response
                    // handler, not here.
                    alertDialog = getAlertDialog();

                    {
                        // The register request is sent only from inside the location callback, so
                        // nothing reaches the server until a fix arrives. Longitude comes before
                        // latitude, and this activity is passed as the receiver of the response.
                        LocManager.getInstance(getContext()).startLocation(new LocManager.LocCallBack()
                        {
                            @Override
                            public void callBack(BgLocation location)
                            {
                                new UserAPI(getContext()).register(username, psw, nickname,
                                        location.getLongitude(), location.getLatitude(),
                                        ActRegister.this);
                            }
                        });
                    }
                }
            }
        }
    }

    @HttpMethod(TaskType.TS_REGISTER)
    protected void registerHttp(String jsonString, int responseCode)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            Status status = resultStatus(jsonObject);
            // Only a negative code counts as failure here; zero and positive codes take the
            // success path, unlike verifyCodeHttp, which accepts only exactly 0.
            if (status.getCode() < 0)
            {
                dialogCancel(alertDialog);
                toast(status.getDesc());
            } else
            {
                JSONObject obj = resultReturnDataObj(jsonObject);
                User user = BeanUtils.nowBean(User.class, obj);
                user.setOpenLogin(true);
                AccountManager.getInstance().setNowUser(getContext(), user);
                // The numeric id becomes a string by concatenation, for example 42 becomes "42".
                UserParameters.UID = user.getId() + "";
                UserParameters.COOKIE = user.getCookie();
                // 缓存登录的帐号信息
                new AccountCache(getContext()).setNowUser(obj.toString());
                // Account and password are read from the fields when the response arrives, so any
                // edits made while the request was pending are what get cached.
                LoginParam param = new LoginParam();
                param.setAccount(usernameEt.getText().toString());
                param.setPsw(pswEt.getText().toString());
                new AccountCache(getContext()).setLoginParam(param);

                // The new user and the flag register_info=true go to the info screen; its result
                // comes back to onActivityResult under REQUEST_CODE_REGISTER_INFO.
                Intent intent = new Intent(this.getApplicationContext(), ActRegisterInfo.class);
                intent.putExtra("register_info", true);
                intent.putExtra("user", user);
                openActForResult(intent, REQUEST_CODE_REGISTER_INFO);
                dialogCancel(alertDialog);
            }
        } catch (Exception e)
        {
            // Malformed JSON or any other exception still dismisses the dialog, then is only
            // logged; the user sees no toast.
            dialogCancel(alertDialog);
            logThrowable(e);
        }
    }

    @HttpMethod(TaskType.TS_VERIFY_CODE)
    protected void verifyCodeHttp(String jsonString, int responseCode)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            Status status = resultStatus(jsonObject);
            // Any non-zero code shows the server's description; only 0 moves on to the code-entry
            // screen.
            if (status.getCode() != 0)
            {
                toast(status.getDesc());
            } else
            {
                next();
            }
        } catch (Exception e)
        {
            logThrowable(e);
        }
    }

    private void next()
    {
        Intent intent = new Intent(this, ActRegisterCode.class);
        // The raw username text is sent as "phone"; it is not checked against isPhone first.
        intent.putExtra("phone", usernameEt.getText().toString());
        openActForNewAndResult(intent, REQUEST_CODE_VERIFY_PHONE);
    }

    private boolean isPhone(String phone)
    {
        // Returns true only for exactly 11 characters that parse as a Long. For example,
        // "13800000000" gives true, "1380000000a" fails to parse and gives false, and a
        // 10-character string never reaches the parse.
        boolean b = false;
        if (phone.length() == 11)
        {
            try
            {
                new Long(phone);
                b = true;
            } catch (Exception e)
            {
                b = false;
            }
        }
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out of a child screen, leaves
        // this screen open so registration can be retried.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case REQUEST_CODE_LOGIN_WEIBO:
            case REQUEST_CODE_LOGIN_QQ:
            case REQUEST_CODE_REGISTER_INFO:
            case REQUEST_CODE_VERIFY_PHONE:
                closeActForOldAndResult(RESULT_OK);
                break;
            default:
                break;
            }
        }
    }
}
