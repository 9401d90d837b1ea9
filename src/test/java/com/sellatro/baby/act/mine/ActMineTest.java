/*
 * Exercises ActMine and the screens it opens, against backend data made per test. It covers the
 * signed-in counts and the paged posts list, same-city friends, logout and the update offer,
 * feedback, and the profile editor. openFromMine clicks a view and expects a given screen to start
 * next.
 */
package com.sellatro.baby.act.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.backend.BackendServer;
import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActMineTest extends AppTestSupport {

	/** Opens the screen ActMine starts when the view id (in its list row, if row) is clicked. */
	static <A extends android.app.Activity> A openFromMine(ActMine m, boolean row, int id, Class<A> cls) throws Exception {
		ListView hlv = (ListView) m.findViewById(R.id.hlv);
		(row ? hlv.getAdapter().getView(1, null, hlv) : m.findViewById(R.id.unloginRl)).findViewById(id).performClick();
		return openNext(cls);
	}

	@Test
	public void ownPageShowsCountsAndPostsListLoadsMore() throws Exception {
		User a = register(unique("ma")), b = register(unique("mb"));
		long first = 0;
		// 27 posts, so the first page of 25 is not all of them. first keeps the earliest post's id
		// for the favourite.
		for (int i = 0; i < 27; i++) {
			long id = addBlog(a, "第" + i + "帖", 0);
			if (first == 0) first = id;
		}
		// a and b follow each other, which gives a one follow and one fan; the single favourite
		// makes the collection count 1.
		call("user/concern_user.do", a, "add", b.getId() + "");
		call("user/concern_user.do", b, "add", a.getId() + "");
		call("user/favorite.do", a, "add", first + "", "stype", "2");
		signInAs(a);
		final ActMine m = open(ActMine.class, null);
		assertEquals(View.VISIBLE, m.findViewById(R.id.loginRl).getVisibility());
		final ListView hlv = (ListView) m.findViewById(R.id.hlv);
		// the counts come from the log-in the page makes again with the location stand-in's position
		waitFor(() -> "27".equals(rowText(hlv, 0, R.id.tieziCountTv)));
		assertEquals("1", rowText(hlv, 0, R.id.collectionCountTv));
		assertEquals("1", rowText(hlv, 0, R.id.followCountTv));
		assertEquals("1", rowText(hlv, 0, R.id.fansCountTv));

		ActUserStatus posts = openFromMine(m, true, R.id.tieziRl, ActUserStatus.class);
		ListView pl = (ListView) posts.findViewById(R.id.hlv);
		// 25 + 1 is the first page of 25 posts plus the more row.
		waitForRows(pl, 25 + 1); // and the more row
		// drawing the last row asks for more, as scrolling to the end does
		pl.getAdapter().getView(pl.getAdapter().getCount() - 1, null, pl);
		waitForRows(pl, 27 + 1);
		// Row 26, the last of 27, holds 第0帖, so the list runs newest first.
		assertEquals("第0帖", rowText(pl, 26, R.id.i_shequ_detail_list_item_second_tv_content));
	}

	@Test
	public void findFriendsListsUsersOfTheSameCity() throws Exception {
		String city = unique("城");
		User a = register(unique("ca")), b = register(unique("cb")), c = register(unique("cc"));
		// a is re-read from the fill_userinfo answer so the signed-in user carries the city.
		a = BeanUtils.nowBean(User.class, call("user/fill_userinfo.do", a, "province", "省", "city", city).getJSONObject("returndata"));
		call("user/fill_userinfo.do", b, "province", "省", "city", city);
		call("user/fill_userinfo.do", c, "province", "省", "city", "别" + city);
		signInAs(a);
		ActFindFriends f = openFromMine(open(ActMine.class, null), true, R.id.findLl, ActFindFriends.class);
		ListView lv = (ListView) f.findViewById(R.id.tongchengHlv);
		// Exactly one user and the more row: b, in the same city. c in another city is left out,
		// and so is a itself.
		waitForRows(lv, 1 + 1);
		assertEquals(b.getNickname(), rowText(lv, 0, R.id.i_shequ_detail_user_follow_tv_nickname));
	}

	@Test
	public void logoutShowsLoggedOutPageWhereANewerVersionIsOffered() throws Exception {
		signInAs(register(unique("va")));
		ActMine m = open(ActMine.class, null);
		((ListView) m.findViewById(R.id.hlv)).getAdapter().getView(1, null, null).findViewById(R.id.logoutBt).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, m.findViewById(R.id.unloginRl).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.loginRl).getVisibility());

		m.findViewById(R.id.updateLl).performClick();
		// The update dialog is found by its title, which offers version 9.9.9.
		AlertDialog d = waitFor(() -> {
			AlertDialog l = ShadowAlertDialog.getLatestAlertDialog();
			return l != null && "您有新的版本:9.9.9".equals(String.valueOf(shadowOf(l).getTitle())) ? l : null;
		});
		assertTrue(d.isShowing());
	}

	@Test
	public void feedbackReachesTheBackendAsTypedWithItsSender() throws Exception {
		User a = signInAs(register(unique("fb")));
		ActFeedback f = openFromMine(open(ActMine.class, null), true, R.id.feedBackLl, ActFeedback.class);
		((TextView) f.findViewById(R.id.feedBackEt)).setText("希望能按月龄推送辅食食谱");
		f.findViewById(R.id.sendBt).performClick();
		// The feedback screen closes itself once sending succeeds.
		waitFor(f::isFinishing);
		assertEquals("您的意见已提交，谢谢您的参与。", ShadowToast.getTextOfLatestToast());
		// The newest feedback the backend holds must carry the typed text and the sender's uid.
		List<JSONObject> held = BackendServer.feedbackReceived();
		assertEquals("希望能按月龄推送辅食食谱", held.get(held.size() - 1).getString("content"));
		assertEquals(a.getId(), held.get(held.size() - 1).getLong("uid"));
	}

	@Test
	public void tappingTheAvatarOpensTheProfileEditor() throws Exception {
		User a = signInAs(register(unique("av")));
		// The editor opens with the signed-in user's nickname filled in.
		ActRegisterInfo r = openFromMine(open(ActMine.class, null), true, R.id.avatarCiv, ActRegisterInfo.class);
		assertEquals(a.getNickname(), ((TextView) r.findViewById(R.id.i_edit_info_et_nickname)).getText().toString());
	}
}
