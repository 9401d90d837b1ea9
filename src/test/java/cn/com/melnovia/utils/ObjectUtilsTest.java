/*
 * Checks that a cached JSON is read with @NowJson keys when its CacheObj carries the current
 * version code, and with @OldJson keys when it carries a lower one. It also checks that a key
 * never cached gives null.
 */
package cn.com.melnovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.com.melnovia.annotation.NowJson;
import cn.com.melnovia.annotation.OldJson;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.CacheObj;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObjectUtilsTest {

	static class Mum {
		@NowJson("nickname") @OldJson("name") String name;
	}

	@Test
	public void cachedBeanIsReadInTheFormatOfTheVersionThatWroteIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String dir = ManageApp.getAppDataDir(app);
		String json = "{\"nickname\":\"now\",\"name\":\"old\"}";
		ObjectUtils.cacheDataByMd5(app, json, dir, "mum");
		assertEquals("now", ObjectUtils.getBean(app, Mum.class, dir, "mum").name);

		// The same JSON is stored again under "mum", with versionCode set by reflection to one
		// below the app's. The entry then reads as written by an earlier version.
		CacheObj older = new CacheObj(json, app);
		Field v = CacheObj.class.getDeclaredField("versionCode");
		v.setAccessible(true);
		v.setInt(older, ManageApp.getVersionCode(app) - 1);
		ObjectUtils.cacheObjByMd5(older, dir, "mum");
		assertEquals("old", ObjectUtils.getBean(app, Mum.class, dir, "mum").name);

		assertNull(ObjectUtils.getBean(app, Mum.class, dir, "nobody"));
	}
}
