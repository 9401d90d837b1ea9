/*
 * Puts 26 posts from one user into area 3 and checks that ActStatus lists them newest first, 25 to
 * a page. Drawing the more row must load the remaining post once, and tapping a post must start
 * ActStatusDetail.
 */
package com.sellatro.baby.act.shequ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.model.User;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActStatusTest extends AppTestSupport {

	@Test
	public void areaPostsAndMore() throws Exception {
		User u = register(unique("area"));
		// 26 is one more than a page, so a single post is left for the second page.
		for (int i = 1; i <= 26; i++) addBlog(u, "辣妈帖" + i, 3);
		Shequ area = new Shequ(3);
		area.setName("辣妈时尚");
		ActStatus s = open(ActStatus.class, new Intent().putExtra("shequ", area));
		ListView lv = s.findViewById(R.id.i_shequ_detail_lv);
		// a page of 25 posts between the focus row and the "more" row
		waitFor(() -> lv.getAdapter().getCount() == 1 + 27);
		ListAdapter ad = lv.getAdapter();
		// Row 2 holds the newest post, the last one added.
		assertEquals("辣妈帖26", ((AreaContent) ad.getItem(2)).getContent());
		assertEquals("辣妈帖26", text(ad.getView(2, null, lv), R.id.i_shequ_detail_list_item_second_tv_content));
		// showing the "more" row fetches the next page, once even if it is drawn again before the answer comes
		ad.getView(ad.getCount() - 1, null, lv);
		ad.getView(ad.getCount() - 1, null, lv);
		waitFor(() -> lv.getAdapter().getCount() > 1 + 27);
		// The pause gives a second, duplicate fetch time to arrive, so a double load would show as
		// more than one extra row.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1 + 28, lv.getAdapter().getCount());
		// The oldest post takes position 27, right after the first page's 25 posts at positions 2
		// to 26.
		assertEquals("辣妈帖1", ((AreaContent) lv.getAdapter().getItem(27)).getContent());
		lv.performItemClick(null, 2, lv.getAdapter().getItemId(2));
		assertEquals(ActStatusDetail.class.getName(), nextStarted().getComponent().getClassName());
	}
}
