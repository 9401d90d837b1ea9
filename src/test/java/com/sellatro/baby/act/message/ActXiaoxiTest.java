/*
 * User a mentions b and replies to b's post; b's post carries the label #晒娃#. b then signs in, and
 * each tab of ActXiaoxi must show what reached b. The tabs are the reply, the mention, b's post in
 * the index and in the posts tab, and the label without its # marks. All data is set up through
 * the backend before b signs in, so the screen loads it on opening.
 */
package com.sellatro.baby.act.message;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Comment;
import cn.com.melnovia.model.Label;
import cn.com.melnovia.model.User;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActXiaoxiTest extends AppTestSupport {

	@Test
	public void mentionsRepliesAndOwnPostsReachTheUser() throws Exception {
		User a = register(unique("xa")), b = register(unique("xb"));
		addBlog(a, "看看 @" + b.getNickname() + " 的宝宝", 0);
		long bid = addBlog(b, "#晒娃# B的帖子", 0);
		call("microblog/addreply.do", a, "bid", bid + "", "content", "好可爱");

		signInAs(b);
		ActXiaoxi x = open(ActXiaoxi.class, new Intent());
		// the replies tab loads on opening
		ListView lv = (ListView) x.findViewById(R.id.i_xiaoxi_lv_comment);
		// Two rows besides the headers, as in the other list tests: the one item and the more row.
		waitForRows(lv, 2);
		Comment c = (Comment) lv.getItemAtPosition(1);
		assertEquals("好可爱", c.getContent());
		assertEquals(a.getNickname(), c.getUser().getNickname());
		assertEquals("#晒娃# B的帖子", c.getOriginalBlog().getContent());

		// Each tab button shows its own ListView, so lv is looked up again after every click.
		x.findViewById(R.id.i_xiaoxi_bt_atme).performClick();
		lv = (ListView) x.findViewById(R.id.i_xiaoxi_lv_atme);
		waitForRows(lv, 2);
		assertEquals("看看 @" + b.getNickname() + " 的宝宝", ((AreaContent) lv.getItemAtPosition(1)).getContent());

		// my index, own posts and own labels
		x.findViewById(R.id.i_xiaoxi_bt_wode).performClick();
		lv = (ListView) x.findViewById(R.id.i_xiaoxi_lv_total);
		waitForRows(lv, 2);
		assertEquals(bid, ((AreaContent) lv.getItemAtPosition(1)).getId());
		x.findViewById(R.id.i_xiaoxi_bt_tiezi).performClick();
		lv = (ListView) x.findViewById(R.id.i_xiaoxi_lv_tiezi);
		waitForRows(lv, 2);
		assertEquals(bid, ((AreaContent) lv.getItemAtPosition(1)).getId());
		x.findViewById(R.id.i_xiaoxi_bt_label).performClick();
		lv = (ListView) x.findViewById(R.id.i_xiaoxi_lv_label);
		waitForRows(lv, 2);
		assertEquals("晒娃", ((Label) lv.getItemAtPosition(1)).getLabel());
	}
}
