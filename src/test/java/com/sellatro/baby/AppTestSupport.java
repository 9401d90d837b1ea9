package com.sellatro.baby;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.LocManager;
import cn.com.melnovia.model.LoginParam;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.backend.BackendServer;
import com.sellatro.baby.act.passport.ActLogin;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend from stubs/ and waits for the app's background requests on the main looper;
 * users, posts and log-ins set up through the backend, and what the tests read off the screens.
 */
public abstract class AppTestSupport {

	@BeforeClass
	public static void startBackend() throws Exception {
		// Runs once per test class, before its first test.
		BackendServer.start();
	}

	/** Runs the main looper until the call gives a non-null, non-false value, or fails after 20 s. */
	public static <T> T waitFor(Callable<T> call) throws Exception {
		// 20000 ms deadline.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs the tasks posted to the main looper, so results the app's background requests
			// posted back are handled before the check.
			shadowOf(Looper.getMainLooper()).idle();
			T value = call.call();
			// Any non-null value other than Boolean.FALSE ends the wait, including 0 or an empty
			// string.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			// Gives background threads time to finish before the next pass.
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits for the next activity the app starts. */
	public static Intent nextStarted() throws Exception {
		return waitFor(new Callable<Intent>() {
			public Intent call() {
				// Returns null until the app starts an activity and removes the intent it returns,
				// so each call takes the next one.
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		});
	}

	/** Opens the screen the app started last, as the system would. */
	public static <A extends Activity> A open(Class<A> cls, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist on return.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen the app starts next, which must be cls. */
	public static <A extends Activity> A openNext(Class<A> cls) throws Exception {
		Intent next = nextStarted();
		// A wrong screen fails here rather than later as a cast or a missing view.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(cls, next);
	}

	public static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---------------------------------------------------------------- the backend

	public static final String BACKEND = "http://access.portal.example/wbcportal/";

	/** Sends a form to the backend (a path under BACKEND, or a whole URL) as u or nobody; no fields: a GET. */
	public static String http(String path, User u, String... kv) throws Exception {
		// The path resolves against BACKEND: "user/register.do" becomes BACKEND plus that path,
		// while an absolute URL such as PAGE + 101 replaces it.
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(BACKEND), path).openConnection();
		if (u != null) {
			c.setRequestProperty("x-uid", u.getId() + "");
			c.setRequestProperty("x-cookie", u.getCookie());
		}
		if (kv.length > 0) {
			StringBuilder b = new StringBuilder();
			// Fields come in key/value pairs, and only values are URL-encoded. For example,
			// ("content", "a b") gives "content=a+b&". An odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < kv.length; i += 2) b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
			// Writing a body turns the request into a POST.
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(b.toString().getBytes("UTF-8"));
			}
		}
		// "\\A" makes the whole body one token. An empty body throws NoSuchElementException, and
		// an error status throws from getInputStream.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** The backend's answer as JSON, whatever its result. */
	public static JSONObject json(String path, User u, String... kv) throws Exception {
		return new JSONObject(http(path, u, kv));
	}

	/** The backend's answer, which must be ok. */
	public static JSONObject call(String path, User u, String... kv) throws Exception {
		JSONObject jo = json(path, u, kv);
		// The whole answer is the failure message, so a refused call shows why.
		assertEquals(jo.toString(), "ok", jo.getString("result"));
		return jo;
	}

	/** A name no other test of the run uses. */
	public static String unique(String prefix) {
		// Up to 8 digits of nanoTime, e.g. "ma" gives "ma12345678".
		return prefix + System.nanoTime() % 100000000L;
	}

	/** A new user, named name, password "pw", as the register endpoint answers: with its log-in cookie. */
	public static User register(String name) throws Exception {
		// Registers with the name as both username and nickname, which is why signInAs can use the
		// nickname as the account.
		return BeanUtils.nowBean(User.class,
				call("user/register.do", null, "username", name, "password", "pw", "nickname", name).getJSONObject("returndata"));
	}

	/** Makes u the app's user as ActLogin does with the log-in answer, keeping the account for a later log-in. */
	public static User signInAs(User u) {
		Context app = RuntimeEnvironment.getApplication();
		AccountManager.getInstance().setNowUser(app, u);
		// The app's requests read the uid and cookie from these static fields, so both must match
		// the user set just above.
		UserParameters.UID = u.getId() + "";
		UserParameters.COOKIE = u.getCookie();
		LoginParam lp = new LoginParam();
		lp.setAccount(u.getNickname());
		lp.setPsw("pw");
		// Saves nickname and "pw" as the app's stored log-in, so screens that log in again use
		// this account.
		new AccountCache(app).setLoginParam(lp);
		return u;
	}

	/** Nobody logged in, as after a fresh install; no location fix left running by an earlier test. */
	public static void loggedOut() {
		Context app = RuntimeEnvironment.getApplication();
		new AccountCache(app).setNowUser("");
		AccountManager.getInstance().autoLogin(app);
		UserParameters.UID = UserParameters.COOKIE = "";
		// Otherwise a location request started by an earlier test could still deliver its result
		// into this one.
		LocManager.getInstance(app).stopLocation();
	}

	/** Opens ActLogin, types the name and password and taps the log-in button. */
	public static ActLogin logIn(String name, String psw) {
		ActLogin a = open(ActLogin.class, new Intent());
		((EditText) a.findViewById(R.id.i_login_et_username)).setText(name);
		((EditText) a.findViewById(R.id.i_login_et_psw)).setText(psw);
		a.findViewById(R.id.i_login_btn_start).performClick();
		return a;
	}

	/** A post of u's in an area; its id. */
	public static long addBlog(User u, String content, long area) throws Exception {
		return call("microblog/addblog.do", u, "content", content, "area_id", "" + area).getJSONObject("returndata").getLong("id");
	}

	/** Runs one of the app's API calls and gives its answer once it has come. */
	public static JSONObject api(Consumer<HttpCallBack> request) throws Exception {
		final HttpTask[] done = new HttpTask[1];
		// A one-slot array lets the callback store the task from inside the lambda.
		request.accept(t -> done[0] = t);
		// waitFor ends once the callback has stored the task and returns it.
		return new JSONObject(waitFor(() -> done[0]).getData());
	}

	// ---------------------------------------------------------------- lists

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of view id in row i after the list's headers, as the list draws it. */
	public static String rowText(ListView lv, int i, int id) {
		// Skips the headers: with one header, i = 0 reads adapter position 1.
		return text(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv), id);
	}

	/** Waits until the list holds n rows besides its headers. */
	public static void waitForRows(ListView lv, int n) throws Exception {
		// The adapter count includes headers, so n counts only the rows after them.
		waitFor(() -> lv.getAdapter().getCount() == n + lv.getHeaderViewsCount());
	}

	/** The titles of rows from..to-1, as the list draws them. */
	public static String titles(ListView lv, int from, int to) {
		StringBuilder s = new StringBuilder();
		// from and to are raw adapter positions; headers are not skipped here.
		for (int i = from; i < to; i++) s.append(text(lv.getAdapter().getView(i, null, lv), R.id.titleTv)).append('|');
		return s.toString();
	}

	/** Titles of a news list's items (after the carousel and category rows, before the footer). */
	public static String items(ListView lv) {
		// With one header and 15 rows in all, the items are positions 3 to 13.
		return titles(lv, lv.getHeaderViewsCount() + 2, lv.getCount() - 1);
	}

	/** Scrolls to the footer until it says there is no more; the items then. */
	public static String pageToEnd(final ListView lv) throws Exception {
		waitFor(() -> {
			// Selecting the last row on each pass keeps the footer drawn, which asks for the next
			// page.
			lv.setSelection(lv.getCount() - 1);
			// The last child is not always the footer, so moreTv can be missing and null is
			// allowed.
			TextView more = (TextView) lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.moreTv);
			return more != null && "没有更多内容了".equals(more.getText().toString());
		});
		return items(lv);
	}

	/** Texts of the shown category buttons of a bar. */
	public static String cats(View bar) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((LinearLayout) bar).getChildCount(); i++) {
			// Every child of the bar is taken to be a TextView.
			TextView t = (TextView) ((LinearLayout) bar).getChildAt(i);
			if (t.getVisibility() == View.VISIBLE) s.append(t.getText()).append('|');
		}
		return s.toString();
	}
}
