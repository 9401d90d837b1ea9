package cn.com.melnovia.ui.houyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.manager.AccountManager;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginQQActTest extends AppTestSupport {

	@Test
	public void qqLoginThroughItsStandIn() throws Exception {
		// Starts logged out so that the QQ login makes the user checked at the end.
		loggedOut();
		ActLogin a = open(ActLogin.class, new Intent());
		a.findViewById(R.id.i_login_btn_qq).performClick();
		Intent i = nextStarted();
		final LoginQQAct q = open(LoginQQAct.class, i);
		WebView wv = (WebView) q.findViewById(R.id.i_login_qq_wv);
		// QQ's page redirects with the token once the user has signed in there; the openid then
		// comes from graph.qq.com (the HTTPS stand-in).
		shadowOf(wv).getWebViewClient().onPageStarted(wv,
				"http://www.login-redirect.example/?#access_token=qqtok1&expires_in=7776000", null);
		// Finishing shows that the token was taken from the redirect and the login went through.
		waitFor(() -> q.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
		// Hands the QQ screen's result back by hand, after which ActLogin is expected to close.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		String openid = UserParameters.QQ.getUid();
		assertEquals(32, openid.length());
		// the server names a new QQ user after the openid it was given
		assertEquals("QQ用户" + openid, AccountManager.getInstance().getNowUser(RuntimeEnvironment.getApplication()).getNickname());
	}
}
