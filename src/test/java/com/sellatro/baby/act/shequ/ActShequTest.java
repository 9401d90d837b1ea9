/*
 * Opens the community areas screen and checks its row titles. Tapping the second area must start
 * ActStatus with area id 2 in the serializable shequ extra.
 */
package com.sellatro.baby.act.shequ;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.melnovia.model.Shequ;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActShequTest extends AppTestSupport {

	@Test
	public void areasAreListedAndOpen() throws Exception {
		ActShequ s = open(ActShequ.class, new Intent());
		ListView lv = s.findViewById(R.id.hlv);
		// the focus row, four areas and the two local entries after the hall
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 + 7);
		ListAdapter ad = lv.getAdapter();
		assertEquals("奶豆", text(ad.getView(1, null, lv), R.id.oneTv));
		assertEquals("孕期妈妈", text(ad.getView(2, null, lv), R.id.titleTv));
		assertEquals("同城妈妈", text(ad.getView(7, null, lv), R.id.titleTv));
		// Position 3 is the second area after the focus row, and its Shequ has id 2.
		lv.performItemClick(null, 3, 0);
		Intent i = nextStarted();
		assertEquals(ActStatus.class.getName(), i.getComponent().getClassName());
		assertEquals(2, ((Shequ) i.getSerializableExtra("shequ")).getId());
	}
}
