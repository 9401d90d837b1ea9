/*
 * Opens topic 301 in ActZhuanTi, checks its three item titles, and opens the last one. It expects
 * ActBobaoDetail with id 108.
 */
package com.sellatro.baby.act.bobao;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActZhuanTiTest extends AppTestSupport {

	@Test
	public void listsTheTopicsItemsAndOpensOne() throws Exception {
		ActZhuanTi a = open(ActZhuanTi.class, new Intent().putExtra("subId", 301L));
		final ListView lv = (ListView) a.findViewById(R.id.hlv);
		// A count of 5 is one header, the topic image row and three items. That is why titles
		// starts at headers + 1.
		waitFor(() -> lv.getCount() == 5 && a.findViewById(R.id.imgIv) != null);
		assertEquals("孕早期的饮食要点|孕中期运动指南|待产包清单|", titles(lv, lv.getHeaderViewsCount() + 1, lv.getCount()));
		// Position 4 is the last item, 待产包清单.
		lv.performItemClick(null, 4, lv.getItemIdAtPosition(4));
		Intent i = nextStarted();
		assertEquals(ActBobaoDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(108, i.getLongExtra("id", 0));
	}
}
