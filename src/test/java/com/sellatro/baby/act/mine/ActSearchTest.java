/*
 * Drives ActSearch through its post and user tabs with words unique to the run. Each new search
 * must replace the earlier results rather than add to them. An empty word is refused and the
 * keyword list stays shown.
 */
package com.sellatro.baby.act.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActSearchTest extends AppTestSupport {

	/**
	 * Clicks the tab's container rather than the label, types the word, and taps the fourth child
	 * of the edit box's parent to start the search.
	 */
	static void search(ActSearch s, int tab, String word) {
		((View) s.findViewById(tab).getParent()).performClick();
		TextView et = (TextView) s.findViewById(R.id.kwsEt);
		et.setText(word);
		((ViewGroup) et.getParent()).getChildAt(3).performClick();
	}

	@Test
	public void eachSearchShowsJustItsOwnWordsPostsAndUsers() throws Exception {
		// Unique words keep posts and users from other tests and runs out of the results. Each
		// user's nickname is 妈妈 plus the word.
		String first = unique("搜"), second = unique("找");
		addBlog(register("妈妈" + first), "今天说说" + first + "的事", 0);
		addBlog(register("妈妈" + second), "今天说说" + second + "的事", 0);
		ActSearch s = open(ActSearch.class, null);
		ListView posts = (ListView) s.findViewById(R.id.statusHlv);
		search(s, R.id.statusTv, first);
		waitFor(() -> posts.getAdapter().getCount() > 2
				&& rowText(posts, 0, R.id.i_shequ_detail_list_item_second_tv_content).contains(first));
		// After the second search, row 0 must show the new word. waitForRows then proves there is
		// one post plus the more row, so the first search's post is gone.
		search(s, R.id.statusTv, second);
		waitFor(() -> rowText(posts, 0, R.id.i_shequ_detail_list_item_second_tv_content).contains(second));
		waitForRows(posts, 1 + 1); // and the more row
		ListView users = (ListView) s.findViewById(R.id.userHlv);
		search(s, R.id.userTv, second);
		waitFor(() -> users.getAdapter().getCount() > 2
				&& rowText(users, 0, R.id.i_shequ_detail_user_follow_tv_nickname).equals("妈妈" + second));
		// The user tab is searched in the opposite order, which checks the same replacement there.
		search(s, R.id.userTv, first);
		waitFor(() -> rowText(users, 0, R.id.i_shequ_detail_user_follow_tv_nickname).equals("妈妈" + first));
		waitForRows(users, 1 + 1);
	}

	@Test
	public void emptySearchIsRefused() throws Exception {
		ActSearch s = open(ActSearch.class, null);
		// An empty word gives the "还没有输入关键字啊" ("no keyword entered yet") toast and runs no search,
		// so kwsHlv stays visible.
		search(s, R.id.userTv, "");
		assertEquals("还没有输入关键字啊", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, s.findViewById(R.id.kwsHlv).getVisibility());
	}
}
