package com.sellatro.baby.act.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActForgetPswTest extends AppTestSupport {

	static ActForgetPsw submit(String name) {
		ActForgetPsw a = open(ActForgetPsw.class, new Intent());
		((EditText) a.findViewById(R.id.i_forget_psw_et_username)).setText(name);
		a.findViewById(R.id.i_forget_psw_btn_submit).performClick();
		return a;
	}

	@Test
	public void registeredAccountIsSentItsPassword() throws Exception {
		register("forgot1");
		final ActForgetPsw a = submit("forgot1");
		waitFor(() -> a.isFinishing());
		assertEquals("发送成功。请您查看您的邮箱或手机", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownAccountIsRefused() throws Exception {
		ActForgetPsw a = submit("");
		assertEquals("请输入注册时的邮箱或手机号", ShadowToast.getTextOfLatestToast());
		a = submit("nobody1");
		waitToast("该帐号不存在");
		assertFalse(a.isFinishing());
	}
}
