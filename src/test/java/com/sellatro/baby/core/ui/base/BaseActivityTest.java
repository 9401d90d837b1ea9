/*
 * Checks BaseActivity's list handling without starting the screen. getReturnArray parses a success
 * answer into Bobao beans, keeping hasMore and seq, and raOk accepts it. raOk rejects both an
 * error answer with no returndata and a null answer. A list stored with cacheObjByMd5Name is read
 * back by getCacheArrayByMd5Name, and a name never stored gives null.
 */
package com.sellatro.baby.core.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.melnovia.model.Bobao;

import com.sellatro.baby.bean.ReturnArray;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void listAnswerIsParsedAndAFailedOneFallsBackToTheCache() {
		BaseActivity act = new BaseActivity();
		ReturnArray<Bobao> ra = act.getReturnArray(Bobao.class, "{\"result\":\"ok\",\"status\":{\"code\":0,\"desc\":\"成功\"},"
				+ "\"returndata\":[{\"id\":1,\"seq\":120,\"title\":\"a\"},{\"id\":2,\"title\":\"b\"}],\"hasMore\":true}");
		assertTrue(act.raOk(ra));
		assertTrue(ra.isHasMore());
		assertEquals(120, ra.getReturnArray().get(0).getSeq());
		assertEquals("b", ra.getReturnArray().get(1).getTitle());
		// Stored under bobaos_test so that the read after the two failed answers has a list to
		// return.
		act.cacheObjByMd5Name(ra.getReturnArray(), "bobaos_test");

		// an error answer (no returndata) and no answer at all (unreachable server)
		assertFalse(act.raOk(act.getReturnArray(Bobao.class, "{\"result\":\"error\",\"status\":{\"code\":-6,\"desc\":\"x\"}}")));
		assertFalse(act.raOk(act.getReturnArray(Bobao.class, null)));
		ArrayList<Bobao> cached = act.getCacheArrayByMd5Name(Bobao.class, "bobaos_test");
		assertEquals("b", cached.get(1).getTitle());
		assertNull(act.getCacheArrayByMd5Name(Bobao.class, "nothing_cached"));
	}
}
