/*
 * Drives the earlier search and broadcast-detail screens under Robolectric against the backend,
 * using the open, nextStarted, waitFor, waitToast and http helpers inherited from AppTestSupport.
 * A typical step clicks a control, takes the Intent that click recorded, opens the target activity
 * with that Intent, then polls until the view shows data from the server. Accounts come from
 * OldShequScreensTest.user, and list text is read with OldXiaoxiScreensTest.shown.
 */
package cn.com.melnovia.ui.bobao;

import static cn.com.melnovia.ui.shequ.OldShequScreensTest.user;
import static cn.com.melnovia.ui.xiaoxi.OldXiaoxiScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.shequ.ShequSearchAct;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The earlier-version search screens against the backend. */
@RunWith(RobolectricTestRunner.class)
public class OldBobaoScreensTest extends AppTestSupport {

	@Test
	public void searchFindsABroadcastAndAUser() throws Exception {
		BobaoSearchAct s = open(BobaoSearchAct.class, new Intent());
		((EditText) s.findViewById(R.id.i_title_bar_ib_et)).setText("辅食");
		s.findViewById(R.id.i_title_bar_ib_search).performClick();
		// The click only records a start request, so nextStarted hands back that Intent for the
		// class check and for reopening the target with the same extras.
		Intent next = nextStarted();
		assertEquals(BobaoSearchLvAct.class.getName(), next.getComponent().getClassName());
		final AdapterView<?> lv = (AdapterView<?>) open(BobaoSearchLvAct.class, next).findViewById(R.id.i_bobao_search_lv);
		// The result list fills asynchronously, so waitFor keeps polling until a shown title
		// contains the expected text.
		waitFor(() -> shown(lv, R.id.i_bobao_list_item_tv_title).contains("宝宝第一口辅食"));

		// Prepares the account whose nickname the user search below must find.
		user("oldbobao1", true);
		ShequSearchAct u = open(ShequSearchAct.class, new Intent());
		// Switches the screen to user search before the query is typed, so the total-search click
		// then starts BobaoSearchUserLvAct.
		u.findViewById(R.id.i_bobao_search_ll_user).performClick();
		((EditText) u.findViewById(R.id.i_shequ_search_ib_et)).setText("oldbobao1");
		u.findViewById(R.id.i_bobao_search_ll_total).performClick();
		next = nextStarted();
		final AdapterView<?> ul = (AdapterView<?>) open(BobaoSearchUserLvAct.class, next).findViewById(R.id.i_bobao_search_user_lv);
		waitFor(() -> shown(ul, R.id.i_shequ_detail_user_search_tv_nickname).contains("oldbobao1"));
	}

	@Test
	public void broadcastPagesLoadTheirPage() throws Exception {
		// All three detail activities get the same Intent, and each must load its own page with id
		// 101 appended to the query.
		Intent in = new Intent().putExtra("id", 101L).putExtra("is_bobao", true);
		// In BobaoDetailAct the web view has no fixed id and is reached as the first child of its
		// container.
		final WebView a = (WebView) ((ViewGroup) open(BobaoDetailAct.class, in).findViewById(R.id.i_bobao_detail_ll_wv)).getChildAt(0);
		final WebView b = (WebView) open(BobaoDetailActOld.class, in).findViewById(R.id.wv);
		final WebView c = (WebView) open(BobaoDetailActOld1.class, in).findViewById(R.id.wv);
		// All three pages load asynchronously, so a single waitFor polls all three last-loaded
		// URLs together.
		waitFor(() -> "http://access.service.example/wbclient/broad/info.do?id=101".equals(shadowOf(a).getLastLoadedUrl())
				&& "http://access.newsapp.example/client/broad/info.do?id=101".equals(shadowOf(b).getLastLoadedUrl())
				&& "http://access.portal.example/wbclient/broad/info.do?id=101".equals(shadowOf(c).getLastLoadedUrl()));
	}

	@Test
	public void earlierDetailUnstarsAndLikes() throws Exception {
		// A unique name keeps favorites left by earlier runs out of the server-side check below.
		User u = user(unique("oldbd"), true);
		BobaoDetailActOld1 c = open(BobaoDetailActOld1.class, new Intent().putExtra("id", 102L).putExtra("is_bobao", true));
		c.findViewById(R.id.i_bobao_detail_ib_star).performClick();
		waitToast("收藏成功");
		// A second click on the same button toggles the favorite off again.
		c.findViewById(R.id.i_bobao_detail_ib_star).performClick();
		waitToast("取消收藏");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Confirms on the server that the user's favorite list no longer holds that title.
		assertFalse(http("user/fav_bloglist.do?uid=" + u.getId(), null).contains("孕中期运动指南"));
		c.clickApproval(null); // its bless button is not in the layout it shares with ActBobaoDetail
		waitToast("赞成功");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
