package com.sellatro.baby.act.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.LoginParam;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.AppTestSupport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Users and posts set up through the backend's endpoints, and the log-in ActLogin does. */
abstract class MineTestSupport extends AppTestSupport {
	static final long T = System.nanoTime() % 100000000L;

	/** Posts a form to the backend as user u (or nobody); the answer must be ok. */
	static JSONObject call(String path, JSONObject u, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://access.portal.example/wbcportal/" + path).openConnection();
		c.setDoOutput(true);
		if (u != null) {
			c.setRequestProperty("x-uid", u.getString("uid"));
			c.setRequestProperty("x-cookie", u.getString("cookie"));
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes("UTF-8"));
		}
		JSONObject jo = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertEquals(jo.toString(), "ok", jo.getString("result"));
		return jo;
	}

	static JSONObject register(String name) throws Exception {
		return call("user/register.do", null, "username", name, "password", "pw", "nickname", name).getJSONObject("returndata");
	}

	/** Logs u in as ActLogin does with the log-in answer, keeping the account for a later log-in. */
	static User login(JSONObject u) throws Exception {
		User user = BeanUtils.nowBean(User.class, u);
		AccountManager.getInstance().setNowUser(RuntimeEnvironment.getApplication(), user);
		UserParameters.UID = user.getId() + "";
		UserParameters.COOKIE = user.getCookie();
		LoginParam lp = new LoginParam();
		lp.setAccount(u.getString("nickname"));
		lp.setPsw("pw");
		new AccountCache(RuntimeEnvironment.getApplication()).setLoginParam(lp);
		return user;
	}

	/** The text of view id in row i of a list with a header, as the list draws it. */
	static String rowText(ListView lv, int i, int id) {
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits until the list holds n rows besides its header and footer. */
	static void rows(final ListView lv, final int n) throws Exception {
		waitFor(() -> lv.getAdapter().getCount() == n + lv.getHeaderViewsCount() + 1);
	}
}
