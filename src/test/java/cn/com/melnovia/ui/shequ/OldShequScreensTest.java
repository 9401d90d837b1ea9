/*
 * Drives the community screens against the backend. Each test prepares data through call and the
 * backend's endpoints, opens a screen, and then waits until its list or fields show that data, or
 * checks on the server what the screen's action stored. user, rowText and shows are shared with
 * the other screen tests, and shows reads every row through OldXiaoxiScreensTest.shown.
 */
package cn.com.melnovia.ui.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.ImageViewAct;
import com.sellatro.baby.R;
import com.velbetix.demo.image.ImagePagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The earlier-version community screens against the backend. */
@RunWith(RobolectricTestRunner.class)
public class OldShequScreensTest extends AppTestSupport {

	/** Registers a user on the backend; logs the app in as that user when asked. */
	public static User user(String name, boolean login) throws Exception {
		// register and signInAs come from AppTestSupport; with login false the registered user is
		// returned as it is, otherwise the result of signInAs is returned.
		User u = register(name);
		return login ? signInAs(u) : u;
	}

	/** The text of a view in row i of an adapter view. */
	public static String rowText(AdapterView<?> lv, int i, int id) {
		Adapter a = lv.getAdapter();
		// The row is requested from the adapter with no view to reuse, and the view with that id
		// must be a TextView, or the cast throws.
		return ((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString();
	}

	static boolean replied(long bid, String text) throws Exception {
		// The text is searched in the whole JSON of post bid's reply list, so a match anywhere in
		// a reply counts.
		return call("microblog/reply_list.do", null, "id", bid + "").getJSONArray("returndata").toString().contains(text);
	}

	@Test
	public void postShowsWithItsReplies() throws Exception {
		User u = user("oldshequ1", true);
		// The new post's returndata gives its id and its areaId; optLong yields 0 when areaId is
		// missing.
		JSONObject post = call("microblog/addblog.do", u, "content", "old post body").getJSONObject("returndata");
		call("microblog/addreply.do", u, "bid", post.getLong("id") + "", "content", "first old reply");
		Intent in = new Intent().putExtra("id", post.getLong("id")).putExtra("area_id", post.optLong("areaId"));
		final ShequDetailMicroblogAct a = open(ShequDetailMicroblogAct.class, in);
		final AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.i_shequ_detail_microblog_lv);
		// Waits until the adapter holds three rows: row 0 is checked as the post and row 1 as the
		// reply.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("old post body", rowText(lv, 0, R.id.i_shequ_detail_microblog_list_item_frist_tv_content));
		assertEquals("first old reply", rowText(lv, 1, R.id.i_shequ_detail_microblog_list_item_reply_tv_content));
		// findViewById on the list returns the first comment icon among its rows, and clicking it
		// must start a screen addressed to the reply's author.
		lv.findViewById(R.id.i_shequ_detail_microblog_list_item_reply_iv_comment).performClick();
		assertEquals("oldshequ1", nextStarted().getStringExtra("nickname"));
	}

	@Test
	public void commentAndForwardAreStored() throws Exception {
		User u = user("oldshequ2", true);
		JSONObject post = call("microblog/addblog.do", u, "content", "to be answered").getJSONObject("returndata");
		final long bid = post.getLong("id");
		// CommentAct gets only the post id, and the right title-bar button sends the comment.
		CommentAct c = open(CommentAct.class, new Intent().putExtra("id", bid));
		((EditText) c.findViewById(R.id.i_write_comment_et_message)).setText("an old comment");
		c.findViewById(R.id.i_title_bar_ib_right).performClick();
		// Sending is asynchronous, so the server's reply list is polled until the comment appears.
		waitFor(() -> replied(bid, "an old comment"));

		// WriteZhuanfaAct takes the post as an AreaContent bean built from the post's JSON.
		Intent in = new Intent().putExtra("shequ_detail", BeanUtils.nowBean(AreaContent.class, post));
		WriteZhuanfaAct z = open(WriteZhuanfaAct.class, in);
		((EditText) z.findViewById(R.id.i_write_zhuanfa_et_message)).setText("passing it on");
		z.findViewById(R.id.i_title_bar_ib_right).performClick();
		waitFor(() -> z.isFinishing());
		// The forward is checked in the user's own blog list on the server.
		JSONArray mine = call("user/user_bloglist.do", u, "uid", u.getId() + "").getJSONArray("returndata");
		assertTrue(mine.toString(), mine.toString().contains("passing it on"));
	}

	@Test
	public void writeAtSendsAPost() throws Exception {
		User u = user("oldshequ3", true);
		user("oldshequ3b", false);
		WriteAtAct w = open(WriteAtAct.class, new Intent().putExtra("nickname", "oldshequ3b"));
		EditText et = (EditText) w.findViewById(R.id.i_write_at_et_message);
		// append, not setText, keeps the text the screen already put in the field, which the
		// assertion below expects in front of the message.
		et.append("hello there");
		w.findViewById(R.id.i_title_bar_ib_right).performClick();
		waitFor(() -> w.isFinishing());
		JSONArray mine = call("user/user_bloglist.do", u, "uid", u.getId() + "").getJSONArray("returndata");
		assertTrue(mine.toString(), mine.toString().contains("@oldshequ3b hello there"));
	}

	/** Opens a screen and waits until the rows of list lv show the text in views tv. */
	public static void shows(Class<? extends android.app.Activity> c, Intent in, int lv, int tv, String text) throws Exception {
		final AdapterView<?> l = (AdapterView<?>) open(c, in).findViewById(lv);
		// The condition is evaluated anew on each poll and reads all current rows through shown.
		waitFor(() -> cn.com.melnovia.ui.xiaoxi.OldXiaoxiScreensTest.shown(l, tv).contains(text));
	}

	@Test
	public void listScreensShowWhatTheServerHolds() throws Exception {
		// u writes the post and favourites it, and v follows u, so v must appear among u's fans
		// and u among the users v follows.
		User u = user("oldshequ5", true), v = user("oldshequ5b", false);
		JSONObject post = call("microblog/addblog.do", u, "content", "#lab5# listed post").getJSONObject("returndata");
		call("user/favorite.do", u, "add", post.getLong("id") + "", "stype", "2");
		call("user/concern_user.do", v, "add", u.getId() + "");
		Intent byU = new Intent().putExtra("uid", u.getId());
		// The blog lists share one list id, and the search, area and index screens share one
		// content id.
		int blogLv = R.id.i_shequ_detail_user_blog_lv, second = R.id.i_shequ_detail_list_item_second_tv_content;
		shows(UserBlogAct.class, byU, blogLv, R.id.user_blog_tv_content, "listed post");
		// The label bean carries the same text as the #lab5# marker in the post.
		Intent label = new Intent().putExtra("lable", BeanUtils.nowBean(cn.com.melnovia.model.Label.class, new JSONObject().put("label", "lab5")));
		shows(LabelBlogAct.class, label, blogLv, R.id.user_blog_tv_content, "listed post");
		shows(ShequDetailUserFavoriteAct.class, byU, R.id.i_shequ_detail_user_favorite_lv, R.id.user_favorite_tv_content, "listed post");
		shows(ShequDetailUserFansAct.class, byU, R.id.i_shequ_detail_user_fans_lv, R.id.i_shequ_detail_user_fans_tv_nickname, "oldshequ5b");
		shows(ShequDetailUserFollowAct.class, new Intent().putExtra("uid", v.getId()), R.id.i_shequ_detail_user_follow_lv,
				R.id.i_shequ_detail_user_follow_tv_nickname, "oldshequ5");
		shows(ShequSearchLvAct.class, new Intent().putExtra("searchKeyword", "listed post").putExtra("areaId", ""), R.id.i_shequ_search_lv, second, "listed post");
		// The area screen takes a Shequ built from the post's area id.
		Intent area = new Intent().putExtra("shequ", new cn.com.melnovia.model.Shequ(post.getLong("areaId")));
		shows(ShequDetailAct.class, area, R.id.i_shequ_detail_lv, second, "listed post");
		// MyIndexAct gets no extras and must still show the logged-in user's post.
		shows(MyIndexAct.class, new Intent(), R.id.hlv, second, "listed post");
		final ShequDetailUserInfoAct info = open(ShequDetailUserInfoAct.class, byU);
		// The user-info screen is checked through its nickname field rather than a list.
		waitFor(() -> "oldshequ5".equals(((TextView) info.findViewById(R.id.i_shequ_detail_user_info_nickname)).getText().toString()));
	}

	@Test
	public void picturesShowFromTheirUrl() throws Exception {
		Intent in = new Intent().putExtra("url", "http://access.portal.example/pic/oldpager.png");
		// Both picture screens get the same url extra. The pager's picture is found by the id
		// image from ImageDetailFragment's layout.
		final android.widget.ImageView p = (android.widget.ImageView) open(ImagePagerActivity.class, in).findViewById(R.id.image);
		final android.widget.ImageView v = (android.widget.ImageView) open(ImageViewAct.class, in).findViewById(R.id.imageView);
		// Waits until both image views hold a drawable, so both loads must succeed.
		waitFor(() -> p.getDrawable() != null && v.getDrawable() != null);
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		user("oldshequ4", true);
		// The post id need not exist, since the refusal is read right after the click.
		CommentAct c = open(CommentAct.class, new Intent().putExtra("id", 1L));
		c.findViewById(R.id.i_title_bar_ib_right).performClick();
		assertEquals("写点什么吧", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
