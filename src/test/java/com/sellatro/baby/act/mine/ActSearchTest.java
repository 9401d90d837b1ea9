package com.sellatro.baby.act.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.model.User;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActSearchTest extends AppTestSupport {

	static void search(ActSearch s, int tab, String word) {
		((View) s.findViewById(tab).getParent()).performClick();
		TextView et = (TextView) s.findViewById(R.id.kwsEt);
		et.setText(word);
		((ViewGroup) et.getParent()).getChildAt(3).performClick();
	}

	@Test
	public void searchFindsPostAndUserByAWordTheyHold() throws Exception {
		String word = unique("搜");
		User b = register("妈妈" + word);
		addBlog(b, "今天说说" + word + "的事", 0);
		ActSearch s = open(ActSearch.class, null);
		search(s, R.id.statusTv, word);
		ListView posts = (ListView) s.findViewById(R.id.statusHlv);
		count(posts, 1 + 1); // and the more row
		assertTrue(rowText(posts, 0, R.id.i_shequ_detail_list_item_second_tv_content).contains(word));
		// a new screen: the paging cursor is shared by the tabs
		s = open(ActSearch.class, null);
		search(s, R.id.userTv, word);
		ListView users = (ListView) s.findViewById(R.id.userHlv);
		count(users, 1 + 1);
		assertEquals("妈妈" + word, rowText(users, 0, R.id.i_shequ_detail_user_follow_tv_nickname));
	}

	@Test
	public void emptySearchIsRefused() throws Exception {
		ActSearch s = open(ActSearch.class, null);
		search(s, R.id.userTv, "");
		assertEquals("还没有输入关键字啊", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, s.findViewById(R.id.kwsHlv).getVisibility());
	}
}
