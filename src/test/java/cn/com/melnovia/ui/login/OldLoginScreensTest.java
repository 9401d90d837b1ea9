/*
 * Registers a user on the backend without logging in, then drives the log-in screen. A click with
 * only the user name set must be refused with a toast, and a click with a password as well must
 * finish the screen and make that user the current account.
 */
package cn.com.melnovia.ui.login;

import static cn.com.melnovia.ui.shequ.OldShequScreensTest.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import cn.com.melnovia.manager.AccountManager;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The earlier-version log-in screen against the backend. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginScreensTest extends AppTestSupport {

	@Test
	public void logsInAndRefusesAnEmptyPassword() throws Exception {
		user("oldlogin1", false);
		final LoginAct a = open(LoginAct.class, new Intent());
		((EditText) a.findViewById(R.id.i_login_et_username)).setText("oldlogin1");
		a.findViewById(R.id.i_login_bt_login).performClick();
		// The toast is read right after the click, without waiting, so the refusal must happen
		// within the click itself.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.i_login_et_psw)).setText("pw");
		a.findViewById(R.id.i_login_bt_login).performClick();
		// Log-in completes asynchronously, so the test polls until the screen finishes before it
		// reads the current user.
		waitFor(() -> a.isFinishing());
		assertEquals("oldlogin1", AccountManager.getInstance().getNowUser(RuntimeEnvironment.getApplication()).getNickname());
	}
}
