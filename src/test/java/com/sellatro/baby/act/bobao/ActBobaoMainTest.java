/*
 * Opens ActBobaoMain and walks its list. It checks the carousel, the category bar, the first page
 * and paging to the end. It then switches category and opens the third item of the filtered list.
 */
package com.sellatro.baby.act.bobao;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.core.cache.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActBobaoMainTest extends AppTestSupport {

	@Test
	public void listsPagesSwitchesCategoryAndOpensABroadcast() throws Exception {
		// A cached count of 3 matches a first page of three items. pageToEnd then loads the other
		// five.
		CacheUtils.cacheObjByMd5Name(3, "setting_weibo_count");
		ActBobaoMain a = open(ActBobaoMain.class, new Intent());
		final ListView lv = (ListView) a.findViewById(R.id.hlv);
		View bar = a.findViewById(R.id.categeryLl);
		// Ready once rows are drawn, the carousel has its three dots and its image view exists.
		waitFor(() -> lv.getCount() > 5 && a.findViewById(R.id.pointLl) != null
				&& ((LinearLayout) a.findViewById(R.id.pointLl)).getChildCount() == 3 && a.findViewById(R.id.lunboIv) != null);
		a.findViewById(R.id.lunboIv).performClick();
		assertEquals(101, nextStarted().getLongExtra("id", 0));
		assertEquals("最新|孕期|育儿|健康|搜索|", cats(bar));
		assertEquals("孕早期的饮食要点|孕中期运动指南|宝宝第一口辅食|", items(lv));
		assertEquals("孕早期的饮食要点|孕中期运动指南|宝宝第一口辅食|新生儿睡眠规律|疫苗接种时间表|宝宝发烧怎么办|早教从游戏开始|待产包清单|",
				pageToEnd(lv));

		bar.findViewById(R.id.twoTv).performClick();
		waitFor(() -> items(lv).equals("孕早期的饮食要点|孕中期运动指南|待产包清单|"));
		// items() starts at headers + 2, so headers + 4 is the third item, 待产包清单, whose id is 108.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 4, lv.getItemIdAtPosition(lv.getHeaderViewsCount() + 4));
		Intent i = nextStarted();
		assertEquals(ActBobaoDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(108, i.getLongExtra("id", 0));
	}
}
