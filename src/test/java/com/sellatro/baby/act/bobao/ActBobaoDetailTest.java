/*
 * Drives ActBobaoDetail against the test backend. The screen loads a broadcast's page in a
 * WebView, and its WebViewClient turns the page's links into app screens. The favourite, like,
 * share and comment buttons then reach the backend, WeChat and ActComment. Each test signs in a
 * freshly registered user first.
 */
package com.sellatro.baby.act.bobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.melnovia.model.User;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActBobaoDetailTest extends AppTestSupport {
	static final String PAGE = BACKEND + "broad12/info.do?id=";

	/**
	 * The WebView is the first child of the container. openPage waits until its last loaded URL is
	 * exactly PAGE plus the id.
	 */
	static WebView openPage(final ActBobaoDetail a, long id) throws Exception {
		final WebView wv = (WebView) ((ViewGroup) a.findViewById(R.id.i_bobao_detail_ll_wv)).getChildAt(0);
		waitFor(() -> (PAGE + id).equals(shadowOf(wv).getLastLoadedUrl()));
		return wv;
	}

	@Test
	public void opensItsPageAndItsLinksGoWhereDealUrlSends() throws Exception {
		User u = signInAs(register(unique("bd")));
		call("microblog/addreply.do", u, "bid", "101", "content", "good");
		ActBobaoDetail a = open(ActBobaoDetail.class, new Intent().putExtra("id", 101L));
		WebView wv = openPage(a, 101);
		// The same page is fetched directly to read its links, since the WebView under Robolectric
		// does not render HTML.
		String html = http(PAGE + 101, null);
		assertTrue(html.contains("孕早期的饮食要点"));
		StringBuilder went = new StringBuilder();
		// Each href is unescaped from &amp; and handed to shouldOverrideUrlLoading as a tap would
		// be. nextStarted times out if a link starts no activity.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		while (m.find()) {
			shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1).replace("&amp;", "&"));
			Intent i = nextStarted();
			went.append(i.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
		}
		// Four links in page order, each reduced to the simple class name of the screen it opened.
		assertEquals("ActPic FocusAct ActUserInfo ActComment ", went.toString());
	}

	@Test
	public void favouritesLikesSharesAndComments() throws Exception {
		User u = signInAs(register(unique("bd")));
		ActBobaoDetail a = open(ActBobaoDetail.class, new Intent().putExtra("id", 102L));
		openPage(a, 102);
		a.findViewById(R.id.i_bobao_detail_ib_star).performClick();
		waitToast("收藏成功");
		// The favourite is checked on the backend too: the user's favourites list must contain
		// broadcast 102's title.
		assertTrue(http("user/fav_bloglist.do?uid=" + u.getId(), null).contains("孕中期运动指南"));
		a.findViewById(R.id.i_bobao_detail_ib_like).performClick();
		waitToast("赞成功");
		// A second like on the same broadcast is refused with "已经赞过了" ("already liked").
		a.findViewById(R.id.i_bobao_detail_ib_like).performClick();
		waitToast("已经赞过了");

		a.findViewById(R.id.i_bobao_detail_ib_share).performClick();
		// Item 1 of the share dialog sends a web page to WeChat. The request is then read from
		// WXAPIFactory.lastReq, and its link uses the wbclient share path, not BACKEND's.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals("http://access.portal.example/wbclient/broad/share_info.do?id=102",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);

		a.findViewById(R.id.i_bobao_detail_bt_comment).performClick();
		Intent i = nextStarted();
		assertEquals("com.sellatro.baby.act.shequ.ActComment", i.getComponent().getClassName());
		assertEquals(102, i.getLongExtra("id", 0));
	}
}
