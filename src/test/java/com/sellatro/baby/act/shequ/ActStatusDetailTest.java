/*
 * Exercises the post detail screen. It covers the post with its numbered replies, a registration
 * link sent to ChaomaAct, and favouriting and unfavouriting checked against the favourites
 * endpoint. It also covers starring while signed out, reporting, deletion by the author, and the
 * more menu a fixed account sees on its own post. openPost waits until the list has the given
 * number of rows; more waits for the menu dialog and then clicks an action by its label.
 */
package com.sellatro.baby.act.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.shequ.ChaomaAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActStatusDetailTest extends AppTestSupport {

	/**
	 * rows counts every list row: a post with no replies gives 2, and two replies give 4.
	 */
	static ActStatusDetail openPost(long id, int rows) throws Exception {
		ActStatusDetail a = open(ActStatusDetail.class, new Intent().putExtra("id", id).putExtra("area_id", 1L));
		ListView lv = a.findViewById(R.id.i_shequ_detail_microblog_lv);
		waitFor(() -> lv.getAdapter().getCount() == rows);
		return a;
	}

	/** Opens the post's "more" menu and picks the named action. */
	static void more(ActStatusDetail a, String action) throws Exception {
		a.findViewById(R.id.i_shequ_detail_ib_more).performClick();
		// The menu is polled until the latest dialog is showing and has a list, so the click does
		// not hit an earlier dialog.
		AlertDialog d = waitFor(() -> {
			AlertDialog l = ShadowAlertDialog.getLatestAlertDialog();
			return l != null && l.isShowing() && l.getListView() != null ? l : null;
		});
		// Actions are matched by exact label, and the assertion message prints the whole menu when
		// one is missing.
		int i = Arrays.asList(shadowOf(d).getItems()).indexOf(action);
		assertTrue(Arrays.toString(shadowOf(d).getItems()), i >= 0);
		shadowOf(d).clickOnItem(i);
	}

	@Test
	public void postShowsWithItsReplies() throws Exception {
		User a = register(unique("author")), b = register(unique("replier"));
		long id = addBlog(a, "今天产检一切正常", 1);
		call("microblog/addreply.do", b, "bid", "" + id, "content", "恭喜");
		call("microblog/addreply.do", b, "bid", "" + id, "content", "加油");
		loggedOut();
		ActStatusDetail d = openPost(id, 4);
		ListView lv = d.findViewById(R.id.i_shequ_detail_microblog_lv);
		ListAdapter ad = lv.getAdapter();
		assertEquals("今天产检一切正常", text(ad.getView(0, null, lv), R.id.i_shequ_detail_microblog_list_item_frist_tv_content));
		// Row 0 is the post and row 2 is the second reply, 加油, which carries floor number 2.
		View r = ad.getView(2, null, lv);
		assertEquals("加油", text(r, R.id.i_shequ_detail_microblog_list_item_reply_tv_content));
		assertEquals("2楼", text(r, R.id.floorTv));
	}

	@Test
	public void registrationLinkOpensItsPageInChaoma() throws Exception {
		ActStatusDetail d = open(ActStatusDetail.class, new Intent().putExtra("id", addBlog(register(unique("reg")), "注册", 1)));
		d.dealUrl("http://access.babyapp.example/wbclient/user/quechao_reg.do?channel=client");
		Intent i = nextStarted();
		assertEquals(ChaomaAct.class.getName(), i.getComponent().getClassName());
		// The URL handed to ChaomaAct is fetched, and the backend's page must name
		// user/quechao_reg.do in its heading.
		assertTrue(http(i.getStringExtra("url"), null).contains("<h1>user/quechao_reg.do</h1>"));
	}

	@Test
	public void favouriteThenUnfavouriteShowsInCollections() throws Exception {
		User a = register(unique("fa")), b = signInAs(register(unique("fb")));
		long id = addBlog(a, "待产包清单", 1);
		ActStatusDetail d = openPost(id, 2);
		View star = d.findViewById(R.id.i_shequ_detail_ib_star);
		star.performClick();
		waitToast("收藏成功");
		String favs = "user/fav_bloglist.do";
		assertEquals(id, call(favs, b, "uid", "" + b.getId()).getJSONArray("returndata").getJSONObject(0).getLong("id"));
		// The star toggles: the first tap favourites, the second removes it.
		star.performClick();
		waitToast("取消收藏");
		assertEquals(0, call(favs, b, "uid", "" + b.getId()).getJSONArray("returndata").length());
	}

	@Test
	public void favouriteWithoutLogInOpensLogIn() throws Exception {
		long id = addBlog(register(unique("fc")), "辅食怎么做", 1);
		loggedOut();
		// With no session, tapping the star starts ActLogin.
		openPost(id, 2).findViewById(R.id.i_shequ_detail_ib_star).performClick();
		assertEquals(ActLogin.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void reportIsAccepted() throws Exception {
		long id = addBlog(register(unique("ra")), "广告帖", 1);
		signInAs(register(unique("rb")));
		more(openPost(id, 2), "举报该贴");
		Intent i = nextStarted();
		assertEquals(id, i.getLongExtra("id", 0));
		ActReport r = open(ActReport.class, i);
		((TextView) r.findViewById(R.id.i_share_app_et_message)).setText("广告");
		r.findViewById(R.id.sendBt).performClick();
		waitToast("感谢您的举报。我们会尽快处理");
		assertTrue(r.isFinishing());
	}

	@Test
	public void authorDeletesPost() throws Exception {
		User a = signInAs(register(unique("da")));
		long id = addBlog(a, "删掉这条", 1);
		ActStatusDetail d = openPost(id, 2);
		more(d, "删除帖子");
		waitFor(() -> d.isFinishing());
		assertEquals("error", json("microblog/detail.do", null, "id", "" + id).getString("result"));
	}

	@Test
	public void managerMenuOnOwnPostHasEveryActionOnce() throws Exception {
		// Logs in through the endpoint with a fixed account and signs in as the user it returns.
		User m = signInAs(BeanUtils.nowBean(User.class,
				call("user/login.do", null, "username", "xiaobian", "password", "xiaobian123").getJSONObject("returndata")));
		ActStatusDetail d = openPost(addBlog(m, "小编公告", 1), 2);
		more(d, "举报该贴");
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// Nulls are checked first, with the whole menu in the failure message.
		assertFalse(Arrays.toString(items), Arrays.asList(items).contains(null));
		// Six actions, each once, in this order.
		assertEquals("[冻结用户, 置顶, 关闭评论, 删除帖子, 举报该贴, 赞一下]", Arrays.toString(items));
	}
}
