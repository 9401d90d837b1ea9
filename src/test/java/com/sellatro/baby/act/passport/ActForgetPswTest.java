/*
 * Checks the forgotten-password screen. A registered name gets a new password, which the test
 * reads from BackendServer's record of what was sent and then uses to log in. An empty name or an
 * unknown name gets a refusal toast, and the screen stays open.
 */
package com.sellatro.baby.act.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.sellatro.backend.BackendServer;
import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActForgetPswTest extends AppTestSupport {

	/**
	 * Opens a fresh screen on every call, types the name and taps submit. It returns at once, so
	 * callers wait for the outcome themselves.
	 */
	static ActForgetPsw submit(String name) {
		ActForgetPsw a = open(ActForgetPsw.class, new Intent());
		((EditText) a.findViewById(R.id.i_forget_psw_et_username)).setText(name);
		a.findViewById(R.id.i_forget_psw_btn_submit).performClick();
		return a;
	}

	@Test
	public void registeredAccountIsSentANewPasswordThatLogsIn() throws Exception {
		String name = unique("forgot") + "@mail.example";
		register(name);
		final ActForgetPsw a = submit(name);
		waitFor(() -> a.isFinishing());
		assertEquals("发送成功。请您查看您的邮箱或手机", ShadowToast.getTextOfLatestToast());
		// Drops every non-digit from the message sent to the account, keeping the digits used
		// below as the new password.
		String pw = BackendServer.sentTo(name).replaceAll("\\D", "");
		assertEquals("error", json("user/login.do", null, "username", name, "password", "pw").getString("result"));
		final ActLogin login = logIn(name, pw);
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void unknownAccountIsRefused() throws Exception {
		// The empty-name toast is already showing when the click returns, so it is read directly;
		// the unknown name's refusal is waited for with waitToast.
		ActForgetPsw a = submit("");
		assertEquals("请输入注册时的邮箱或手机号", ShadowToast.getTextOfLatestToast());
		a = submit("nobody1");
		waitToast("该帐号不存在");
		assertFalse(a.isFinishing());
	}
}
