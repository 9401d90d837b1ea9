/*
 * Checks that autoLogin rebuilds the current user and the unread counts from what AccountCache
 * holds, and that logout clears them, so that a later autoLogin finds no user.
 */
package cn.com.melnovia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

	@Test
	public void autoLoginRestoresTheCachedLoginUntilLogout() {
		Application app = RuntimeEnvironment.getApplication();
		AccountManager am = AccountManager.getInstance();
		// as the login screens store it
		AccountCache cache = new AccountCache(app);
		// The user JSON, the global UID and the unread counts are all in place before autoLogin
		// reads them.
		cache.setNowUser("{\"uid\":52,\"cookie\":\"c52\",\"nickname\":\"mum52\"}");
		UserParameters.UID = "52";
		cache.setUnreadCount("{\"newFans\":2,\"newReply\":3}");

		am.autoLogin(app);
		assertTrue(am.hasUser(app));
		assertEquals("mum52", am.getNowUser(app).getNickname());
		assertEquals("c52", am.getNowUser(app).getCookie());
		assertEquals(2, am.getFansCount());
		assertEquals(3, am.getReplyCount());

		// After logout the fans count reads 0, and the second autoLogin must not bring the cached
		// user back.
		am.logout(app);
		assertFalse(am.hasUser(app));
		assertEquals(0, am.getFansCount());
		am.autoLogin(app);
		assertFalse(am.hasUser(app));
	}
}
