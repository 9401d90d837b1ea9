/*
 * Opens ActZhima under Robolectric and waits until its list holds more than four entries. It
 * compares the strings that the cats and pageToEnd helpers build from the category bar and the
 * list. It then clicks the bar's fourTv, waits for the list to change and checks that clicking the
 * fourth row after the headers starts ActZhuanTi with subId 302.
 */
package com.sellatro.baby.act.zhima;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.bobao.ActZhuanTi;
import com.sellatro.core.cache.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActZhimaTest extends AppTestSupport {

	@Test
	public void listsPagesAndOpensASpecialTopic() throws Exception {
		CacheUtils.cacheObjByMd5Name(1, "setting_weibo_count");
		ActZhima a = open(ActZhima.class, new Intent());
		final ListView lv = (ListView) a.findViewById(R.id.hlv);
		View bar = a.findViewById(R.id.categeryLl);
		waitFor(() -> lv.getCount() > 4);
		assertEquals("孕期知识|育儿知识|营养|专题|", cats(bar));
		assertEquals("孕吐怎么缓解|孕期能喝咖啡吗|", pageToEnd(lv));

		bar.findViewById(R.id.fourTv).performClick();
		waitFor(() -> items(lv).startsWith("迎接新生命|"));
		assertEquals("迎接新生命|宝宝的第一年|", pageToEnd(lv));
		// Header views take list positions, so the header count is added to reach row index 3 of
		// the entries.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 3, lv.getItemIdAtPosition(lv.getHeaderViewsCount() + 3));
		Intent i = nextStarted();
		assertEquals(ActZhuanTi.class.getName(), i.getComponent().getClassName());
		assertEquals(302, i.getLongExtra("subId", 0));
	}
}
