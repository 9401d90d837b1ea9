package com.sellatro.baby.act.bobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActBobaoDetailTest extends AppTestSupport {
	static final String PAGE = "http://access.portal.example/wbcportal/broad12/info.do?id=";

	/** Sends a form to the backend as user u (or nobody) and reads the answer. */
	static String http(String url, JSONObject u, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (u != null) {
			c.setRequestProperty("x-uid", u.getString("uid"));
			c.setRequestProperty("x-cookie", u.getString("cookie"));
		}
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.getBytes("UTF-8"));
			}
		}
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Registers a new user and logs them in as ActLogin does with the answer. */
	static JSONObject login() throws Exception {
		String n = "bd" + System.nanoTime() % 1000000000L;
		JSONObject u = new JSONObject(http("http://access.portal.example/wbcportal/user/register.do", null,
				"username=" + n + "&password=pw&nickname=" + n)).getJSONObject("returndata");
		User user = BeanUtils.nowBean(User.class, u);
		AccountManager.getInstance().setNowUser(RuntimeEnvironment.getApplication(), user);
		UserParameters.UID = user.getId() + "";
		UserParameters.COOKIE = user.getCookie();
		return u;
	}

	static WebView openPage(final ActBobaoDetail a, long id) throws Exception {
		final WebView wv = (WebView) ((ViewGroup) a.findViewById(R.id.i_bobao_detail_ll_wv)).getChildAt(0);
		waitFor(() -> (PAGE + id).equals(shadowOf(wv).getLastLoadedUrl()));
		return wv;
	}

	@Test
	public void opensItsPageAndItsLinksGoWhereDealUrlSends() throws Exception {
		JSONObject u = login();
		http("http://access.portal.example/wbcportal/microblog/addreply.do", u, "bid=101&content=good");
		ActBobaoDetail a = open(ActBobaoDetail.class, new Intent().putExtra("id", 101L));
		WebView wv = openPage(a, 101);
		String html = http(PAGE + 101, null, null);
		assertTrue(html.contains("孕早期的饮食要点"));
		StringBuilder went = new StringBuilder();
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		while (m.find()) {
			shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1).replace("&amp;", "&"));
			Intent i = nextStarted();
			went.append(i.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
		}
		assertEquals("ActPic FocusAct ActUserInfo ActComment ", went.toString());
	}

	@Test
	public void favouritesLikesSharesAndComments() throws Exception {
		JSONObject u = login();
		ActBobaoDetail a = open(ActBobaoDetail.class, new Intent().putExtra("id", 102L));
		openPage(a, 102);
		a.findViewById(R.id.i_bobao_detail_ib_star).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(http("http://access.portal.example/wbcportal/user/fav_bloglist.do?uid=" + u.getString("uid"), null, null)
				.contains("孕中期运动指南"));
		a.findViewById(R.id.i_bobao_detail_ib_like).performClick();
		waitFor(() -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.i_bobao_detail_ib_share).performClick();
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
