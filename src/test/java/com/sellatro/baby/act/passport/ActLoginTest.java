/*
 * Tests log-in with a password and through Weibo under Robolectric, each starting logged out. The
 * password tests check the toasts for blank fields and for a wrong password, and that the account
 * survives a relaunch through ActWelcome until logout. The Weibo tests open LoginWeiboAct from
 * ActLogin and feed redirect URLs straight into its WebViewClient. That covers a token that signs
 * the user in, a cancel, and a redirect the backend refuses.
 */
package com.sellatro.baby.act.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.houyuan.LoginWeiboAct;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActMine;
import com.sellatro.baby.act.welcome.ActWelcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActLoginTest extends AppTestSupport {

	/**
	 * Gives the application Context that AccountManager needs to read the stored account.
	 */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void freshStart() {
		// Each test starts with no stored account, so a log-in from an earlier test cannot leak
		// into it.
		loggedOut();
	}

	static void startApp() {
		// Stands for a relaunch by taking ActWelcome through its full setup; the tests then check
		// what AccountManager still holds.
		Robolectric.buildActivity(ActWelcome.class).setup();
	}

	@Test
	public void emptyFieldsAreRefused() {
		// A blank username is reported first, then a blank password, each with its own toast.
		logIn("", "pw");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		logIn("someone", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		register("wrongpw1");
		ActLogin a = logIn("wrongpw1", "wrong");
		waitToast("用户名或密码错误");
		assertFalse(a.isFinishing());
		// A refused log-in leaves the log-in screen open and no account stored.
		assertFalse(AccountManager.getInstance().hasUser(app()));
	}

	@Test
	public void loginSurvivesRestartUntilLogout() throws Exception {
		register("keepme1");
		final ActLogin a = logIn("keepme1", "pw");
		waitFor(() -> a.isFinishing());
		// A successful log-in finishes ActLogin with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// After the relaunch the account is still held, with the registered nickname.
		startApp();
		User u = AccountManager.getInstance().getNowUser(app());
		assertEquals("keepme1", u.getNickname());

		final ActMine mine = open(ActMine.class, new Intent());
		// waitFor returns the logout button once the screen has created it.
		View out = waitFor(() -> mine.findViewById(R.id.logoutBt));
		out.performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		// After logout a relaunch finds no stored account.
		startApp();
		assertFalse(AccountManager.getInstance().hasUser(app()));
	}

	@Test
	public void weiboLoginThroughItsStandIn() throws Exception {
		ActLogin a = open(ActLogin.class, new Intent());
		a.findViewById(R.id.i_login_btn_weibo).performClick();
		Intent i = nextStarted();
		final LoginWeiboAct w = open(LoginWeiboAct.class, i);
		WebView wv = (WebView) w.findViewById(R.id.i_login_weibo_wv);
		// Weibo's page redirects with the token once the user has signed in there.
		shadowOf(wv).getWebViewClient().onPageStarted(wv,
				"http://www.login-redirect.example/callback/bindSina.do#access_token=tok1&expires_in=3600&uid=55501", null);
		// The fragment carries a token, an expiry and a uid; the Weibo screen finishes with
		// RESULT_OK once the backend accepts them.
		waitFor(() -> w.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		// The result is handed back to ActLogin by hand, and ActLogin finishes on RESULT_OK.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		// The new account's nickname is built from the uid in the redirect.
		assertEquals("微博用户55501", AccountManager.getInstance().getNowUser(app()).getNickname());
	}

	@Test
	public void cancelledOrRefusedWeiboLogInLeavesNoSpinner() throws Exception {
		open(ActLogin.class, new Intent()).findViewById(R.id.i_login_btn_weibo).performClick();
		LoginWeiboAct w = openNext(LoginWeiboAct.class);
		WebView wv = (WebView) w.findViewById(R.id.i_login_weibo_wv);
		// the authorize page loads, then the user taps cancel there
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).getWebViewClient().onPageStarted(wv,
				"http://www.login-redirect.example/callback/bindSina.do#error=access_denied&error_code=21330", null);
		// An error fragment only shows the cancel toast, and the progress dialog is not left
		// showing.
		assertEquals("Auth cancel", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// a redirect without a token: the backend refuses the log-in
		shadowOf(wv).getWebViewClient().onPageStarted(wv,
				"http://www.login-redirect.example/callback/bindSina.do#expires_in=3600&uid=55502", null);
		// The backend refuses a redirect without a token; the screen stays open and its dialog is
		// dismissed.
		waitToast("授权失败");
		assertFalse(w.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
