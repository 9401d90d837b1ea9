package com.sellatro.baby.act.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActStatusDetailTest extends AppTestSupport {

	/** Posts a form to the backend as user u (or nobody) and gives its answer. */
	static JSONObject call(String path, User u, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://access.portal.example/wbcportal/" + path).openConnection();
		c.setDoOutput(true);
		if (u != null) {
			c.setRequestProperty("x-uid", "" + u.getId());
			c.setRequestProperty("x-cookie", u.getCookie());
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** A new user, registered and logged in through the endpoints (not yet the app's user). */
	static User user(String name) throws Exception {
		name += System.nanoTime() % 1000000;
		call("user/register.do", null, "username", name, "password", "pw", "nickname", name);
		return BeanUtils.nowBean(User.class, call("user/login.do", null, "username", name, "password", "pw").getJSONObject("returndata"));
	}

	/** Makes u the app's user as ActLogin does; null leaves nobody logged in (a user without id). */
	static void use(User u) {
		AccountManager.getInstance().setNowUser(RuntimeEnvironment.getApplication(), u == null ? new User() : u);
		UserParameters.UID = u == null ? "" : u.getId() + "";
		UserParameters.COOKIE = u == null ? "" : u.getCookie();
	}

	static long post(User u, String content, long area) throws Exception {
		return call("microblog/addblog.do", u, "content", content, "area_id", "" + area).getJSONObject("returndata").getLong("id");
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static ActStatusDetail openPost(long id, int rows) throws Exception {
		ActStatusDetail a = open(ActStatusDetail.class, new Intent().putExtra("id", id).putExtra("area_id", 1L));
		ListView lv = a.findViewById(R.id.i_shequ_detail_microblog_lv);
		waitFor(() -> lv.getAdapter().getCount() == rows);
		return a;
	}

	/** Opens the post's "more" menu and picks the named action. */
	static void more(ActStatusDetail a, String action) throws Exception {
		a.findViewById(R.id.i_shequ_detail_ib_more).performClick();
		AlertDialog d = waitFor(() -> {
			AlertDialog l = ShadowAlertDialog.getLatestAlertDialog();
			return l != null && l.isShowing() && l.getListView() != null ? l : null;
		});
		int i = Arrays.asList(shadowOf(d).getItems()).indexOf(action);
		assertTrue(Arrays.toString(shadowOf(d).getItems()), i >= 0);
		shadowOf(d).clickOnItem(i);
	}

	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void postShowsWithItsReplies() throws Exception {
		User a = user("author"), b = user("replier");
		long id = post(a, "今天产检一切正常", 1);
		call("microblog/addreply.do", b, "bid", "" + id, "content", "恭喜");
		call("microblog/addreply.do", b, "bid", "" + id, "content", "加油");
		use(null);
		ActStatusDetail d = openPost(id, 4);
		ListView lv = d.findViewById(R.id.i_shequ_detail_microblog_lv);
		ListAdapter ad = lv.getAdapter();
		assertEquals("今天产检一切正常", text(ad.getView(0, null, lv), R.id.i_shequ_detail_microblog_list_item_frist_tv_content));
		View r = ad.getView(2, null, lv);
		assertEquals("加油", text(r, R.id.i_shequ_detail_microblog_list_item_reply_tv_content));
		assertEquals("2楼", text(r, R.id.floorTv));
	}

	@Test
	public void favouriteThenUnfavouriteShowsInCollections() throws Exception {
		User a = user("fa"), b = user("fb");
		long id = post(a, "待产包清单", 1);
		use(b);
		ActStatusDetail d = openPost(id, 2);
		View star = d.findViewById(R.id.i_shequ_detail_ib_star);
		star.performClick();
		waitToast("收藏成功");
		String favs = "user/fav_bloglist.do";
		assertEquals(id, call(favs, b, "uid", "" + b.getId()).getJSONArray("returndata").getJSONObject(0).getLong("id"));
		star.performClick();
		waitToast("取消收藏");
		assertEquals(0, call(favs, b, "uid", "" + b.getId()).getJSONArray("returndata").length());
	}

	@Test
	public void favouriteWithoutLogInOpensLogIn() throws Exception {
		long id = post(user("fc"), "辅食怎么做", 1);
		use(null);
		openPost(id, 2).findViewById(R.id.i_shequ_detail_ib_star).performClick();
		assertEquals(ActLogin.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void reportIsAccepted() throws Exception {
		long id = post(user("ra"), "广告帖", 1);
		use(user("rb"));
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
		User a = user("da");
		long id = post(a, "删掉这条", 1);
		use(a);
		ActStatusDetail d = openPost(id, 2);
		more(d, "删除帖子");
		waitFor(() -> d.isFinishing());
		assertEquals("error", call("microblog/detail.do", null, "id", "" + id).getString("result"));
	}
}
