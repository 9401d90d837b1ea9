/*
 * Covers the app start and the main tabs. The welcome screen starts MainService, runs the version
 * check and hands over to ActMainTab, even when the backend is failing. The tab buttons and toPage
 * switch the embedded page, and the service's polling puts unread counts on the tab badges. Static
 * fields of MainService, BackendServer and UserParameters are set here, so cleanUp and a finally
 * block reset them for later tests in the same JVM.
 */
package com.sellatro.baby.act.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.User;
import cn.com.melnovia.service.MainService;

import com.sellatro.backend.BackendServer;
import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.ActMainTab;
import com.sellatro.baby.act.bobao.ActBobaoMain;
import com.sellatro.baby.act.message.ActXiaoxi;
import com.sellatro.baby.act.mine.ActMine;
import com.sellatro.baby.act.shequ.ActShequ;
import com.sellatro.baby.act.zhima.ActZhima;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActWelcomeTest extends AppTestSupport {

	@After
	public void cleanUp() {
		// Both fields are static and outlive a test, so isClose goes back to true and the failing
		// backend is turned off after every test.
		MainService.isClose = true;
		BackendServer.failing = false;
	}

	@Test
	public void startGoesThroughVersionCheckAndAdToMainTabs() throws Exception {
		// Cleared so the assertion below sees the version this check fetched.
		MainService.newVersion = null;
		// A service left running by an earlier test of this JVM is not started again.
		MainService.serviceState = false;
		Robolectric.buildActivity(ActWelcome.class).setup();
		assertEquals(MainService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		Intent next = nextStarted();
		assertEquals(ActMainTab.class.getName(), next.getComponent().getClassName());
		// The test backend reports version 9.9.9.
		assertEquals("9.9.9", MainService.newVersion.getVersion());
		ActMainTab main = open(ActMainTab.class, next);
		// Five tabs, one for each of the five pages listed in the next test.
		assertEquals(5, main.getTabWidget().getTabCount());
		assertRunning(ActBobaoMain.class, main);
	}

	@Test
	public void tabButtonsAndToPageSwitchThePages() throws Exception {
		ActMainTab main = open(ActMainTab.class, new Intent());
		main.findViewById(R.id.i_maintabs_ib_xiaoxi).performClick();
		assertRunning(ActXiaoxi.class, main);
		Class<?>[] pages = { ActBobaoMain.class, ActShequ.class, ActMine.class, ActXiaoxi.class, ActZhima.class };
		// Walking from index 4 down to 0 makes every call a change of page, ending on page 0.
		for (int i = pages.length - 1; i >= 0; i--) {
			main.toPage(i);
			assertRunning(pages[i], main);
		}
	}

	@Test
	public void unreadCountFromServerReachesTheBadge() throws Exception {
		// A signs up through the endpoint, kept as ActLogin keeps it.
		User ua = signInAs(register(unique("wa"))), ub = register(unique("wb"));
		Context ctx = RuntimeEnvironment.getApplication();
		try {
			addBlog(ub, "hello @" + ua.getNickname(), 0);
			call("user/send_message.do", ub, "content", "hi", "to_uid", UserParameters.UID);
			call("user/concern_user.do", ub, "add", UserParameters.UID);
			ActMainTab main = open(ActMainTab.class, new Intent());
			// isClose is cleared before the service is created directly; cleanUp sets it back
			// afterwards.
			MainService.isClose = false;
			Robolectric.buildService(MainService.class).create();
			final TextView badge = (TextView) main.findViewById(R.id.i_maintabs_tv_count);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return badge.getVisibility() == View.VISIBLE;
				}
			});
			// The counts arrive through the service's poll, which is why the badge's visibility is
			// awaited first.
			assertEquals("2", badge.getText().toString());
			assertEquals("1", ((TextView) main.findViewById(R.id.i_maintabs_tv_houyuan_count)).getText().toString());
		} finally {
			// Logging out and clearing UID and COOKIE keep this test's signed-in state from
			// reaching later tests.
			AccountManager.getInstance().logout(ctx);
			UserParameters.UID = null;
			UserParameters.COOKIE = null;
		}
	}

	@Test
	public void failingServerStillLeadsToMainTabs() throws Exception {
		MainService.newVersion = null;
		BackendServer.failing = true;
		Robolectric.buildActivity(ActWelcome.class).setup();
		assertEquals(ActMainTab.class.getName(), nextStarted().getComponent().getClassName());
		// With the backend failing, newVersion stays null, yet the start still reaches ActMainTab.
		assertNull(MainService.newVersion);
	}

	/**
	 * Idles the main looper so a page switch completes, then checks both the current page's class
	 * and that it has reached RESUMED.
	 */
	private static void assertRunning(Class<?> page, ActMainTab main) {
		shadowOf(Looper.getMainLooper()).idle();
		Activity current = main.getCurrentActivity();
		assertEquals(page, current.getClass());
		assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(current));
	}
}
