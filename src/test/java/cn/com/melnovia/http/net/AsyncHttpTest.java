/*
 * Runs AsyncHttp against a local HttpServer that answers every request with status 500 and a small
 * JSON body, and records two request headers. run blocks for at most 20 seconds until the callback
 * hands the task back, and checks that it is the same object. The tests then read the response
 * code and data stored on the task, and the headers the server saw.
 */
package cn.com.melnovia.http.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.manager.HeadManager;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpTest {
	private HttpServer server;
	private String url;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	private volatile String seen;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, and the backend.host system property can change
		// the host.
		server = HttpServer.create(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				seen = ex.getRequestHeaders().getFirst("x-uid") + "/" + ex.getRequestHeaders().getFirst("x-cookie");
				byte[] b = "{\"result\":\"error\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(500, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		server.start();
		// The url is built from the address actually bound, so it carries the port that was
		// picked.
		url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/api/x.do";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private HttpTask run(HttpTask task) throws Exception {
		// Capacity one: a second callback for the same task would make add throw on the callback's
		// thread.
		final BlockingQueue<HttpTask> back = new ArrayBlockingQueue<HttpTask>(1);
		AsyncHttp.getInstance().doTask(task, new HttpCallBack() {
			public void callBack(HttpTask t) {
				back.add(t);
			}
		});
		// poll returns null after the timeout, and assertSame then fails.
		HttpTask t = back.poll(20, TimeUnit.SECONDS);
		assertSame(task, t);
		return t;
	}

	private HttpTask get(String url) {
		HttpTask task = new HttpTask();
		task.setUrl(url);
		task.setMethod(Http.GET);
		return task;
	}

	@Test
	public void serverErrorAndUnreachableHostStillCallBack() throws Exception {
		HttpTask t = run(get(url));
		assertEquals(500, t.getResponseCode());
		assertEquals("{\"result\":\"error\"}", t.getData());
		// With the server stopped the second request cannot connect, and the callback must still
		// arrive, with response code 0.
		server.stop(0);
		t = run(get(url));
		assertEquals(0, t.getResponseCode());
	}

	@Test
	public void loggedInUserHeadersAreSent() throws Exception {
		// The uid and cookie given here are expected back as the x-uid and x-cookie headers that
		// the handler records.
		User u = BeanUtils.nowBean(User.class, new JSONObject("{\"uid\":4711,\"cookie\":\"ck4711\"}"));
		AccountManager.getInstance().setNowUser(RuntimeEnvironment.getApplication(), u);
		UserParameters.UID = "";
		HttpTask task = get(url);
		// The header map comes from HeadManager for the current user and is set on the task before
		// it runs.
		task.setHttpHeader(new HeadManager(RuntimeEnvironment.getApplication()).getHeader(null));
		run(task);
		assertEquals("4711/ck4711", seen);
	}

}
