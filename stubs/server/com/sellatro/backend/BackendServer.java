/*
 * Stand-in for the app's backend, which is not available: a small in-memory server that answers
 * the endpoints the app calls, in the shape its parsers read ({result, status:{code, desc},
 * returndata, hasMore}). Users, posts, replies, favourites, follows, messages, mentions, unread
 * counts, uploads and feedback are kept in memory; editorial content comes from stubs/server/data.json.
 * The app's host names reach it through stubs/hosts (-Djdk.net.hosts.file). Plain Java 17 with
 * com.sun.net.httpserver; JSON through org.json.
 */
package com.sellatro.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
	/** Host the answers use in the URLs of uploaded pictures. */
	public static final String BASE = System.getProperty("backend.base", "http://access.portal.example");
	static final String SITE = "http://access.site.example/wbcportal";
	static final List<HttpServer> servers = new ArrayList<HttpServer>();
	static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();
	static Store store;
	/** When set, every endpoint answers an error (for tests of the app's error paths). */
	public static volatile boolean failing;

	interface Endpoint {
		Object run(Req q) throws Exception;
	}

	/** A refusal answered as {result:error, status:{code, desc}}. */
	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String desc) { super(desc); this.code = code; }
	}

	static class Bin {
		final String type;
		final byte[] data;
		Bin(String type, byte[] data) { this.type = type; this.data = data; }
	}

	// ---------------------------------------------------------------- start / stop

	/**
	 * Starts on the ports of -Dbackend.ports (default 80,9080); does nothing when running. The
	 * store outlives stop(), so a restarted app finds its users; reset() empties it. Port 443 is
	 * the HTTPS stand-in for QQ's graph.qq.com (see https()).
	 */
	public static synchronized void start() throws Exception {
		if (!servers.isEmpty()) return;
		if (store == null) reset();
		for (String p : (System.getProperty("backend.ports", "80,9080") + ",443").split(",")) {
			HttpServer s;
			try {
				InetSocketAddress a = new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), Integer.parseInt(p.trim()));
				s = p.trim().equals("443") ? https(a) : HttpServer.create(a, 0);
				if (s == null) continue;
			} catch (java.net.BindException e) {
				System.err.println("backend: port " + p + " is taken (a backend already running?)");
				continue;
			}
			s.createContext("/", BackendServer::serve);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			servers.add(s);
		}
	}

	/**
	 * HTTPS with a self-signed certificate for graph.qq.com, kept in stubs/server/graph.qq.com.p12,
	 * which the client JVM also takes as its trust store (-Djavax.net.ssl.trustStore, set in the
	 * pom); a key entry's certificate counts as trusted. Made once with:
	 * keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE
	 *   -genkeypair -alias graph.qq.com -keyalg EC -groupname secp256r1 -dname CN=graph.qq.com
	 *   -ext san=dns:graph.qq.com -validity 36500 -storetype PKCS12 -storepass stand-in
	 *   -keystore stubs/server/graph.qq.com.p12
	 * (no protection on the certificate, so the trust store needs no password).
	 */
	static HttpServer https(InetSocketAddress a) throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore");
		if (path == null) {
			System.err.println("backend: no -Djavax.net.ssl.trustStore, so no HTTPS on port 443");
			return null;
		}
		char[] pw = "stand-in".toCharArray();
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
		try (java.io.InputStream in = new java.io.FileInputStream(path)) {
			ks.load(in, pw);
		}
		javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, pw);
		javax.net.ssl.SSLContext c = javax.net.ssl.SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(a, 0);
		s.setHttpsConfigurator(new HttpsConfigurator(c));
		return s;
	}

	public static synchronized void reset() throws Exception {
		store = new Store(loadData());
		failing = false;
	}

	public static synchronized void stop() {
		for (HttpServer s : servers) s.stop(0);
		servers.clear();
	}

	/** The verification code issued for a mobile number (the SMS), also at /backend/sms.do?mobile=. */
	public static String codeFor(String mobile) {
		synchronized (store) {
			for (Map.Entry<String, String> e : store.codes.entrySet())
				if (e.getValue().equals(mobile)) return e.getKey();
			return null;
		}
	}

	/** The feedback received, oldest first: {content, uid} (uid 0 when the sender was not logged in). */
	public static List<JSONObject> feedbackReceived() {
		synchronized (store) {
			return new ArrayList<JSONObject>(store.feedback);
		}
	}

	/** The last message sent to a mail address or phone number, also at /backend/sent.do?to=. */
	public static String sentTo(String to) {
		synchronized (store) {
			return store.sent.get(to);
		}
	}

	static JSONObject loadData() throws Exception {
		String path = System.getProperty("backend.data");
		File f = path != null ? new File(path) : new File("stubs/server/data.json");
		if (!f.exists()) {
			// Walk up from the compiled classes (target/test-classes) to the project.
			File d = new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			while (d != null && !new File(d, "stubs/server/data.json").exists()) d = d.getParentFile();
			if (d != null) f = new File(d, "stubs/server/data.json");
		}
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- HTTP

	static class Req {
		String path, key;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> fileNames = new HashMap<String, String>();
		User me;

		String param(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
		long longParam(String k) { return parseLong(param(k)); }
		int intParam(String k, int d) { try { return Integer.parseInt(param(k)); } catch (Exception e) { return d; } }
	}

	static void serve(HttpExchange ex) {
		Object out;
		try {
			Req q = new Req();
			q.path = ex.getRequestURI().getPath();
			String k = q.path.replaceFirst("^/(wbclient|wbcportal|client|portal|appentry|zportal)/", "/").substring(1);
			q.key = k.replaceFirst("^broad12/", "broad/");
			form(q, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/")) multipart(q, body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			else form(q, new String(body, StandardCharsets.UTF_8));
			Endpoint h = ROUTES.get(q.key);
			if (h == null && (q.key.startsWith("pic/") || q.key.startsWith("upload/"))) h = BackendServer::file;
			if (failing) {
				send(ex, 500, err(-500, "backend failing"));
				return;
			}
			if (h == null) {
				System.err.println("backend: no endpoint for " + ex.getRequestMethod() + " " + ex.getRequestURI());
				send(ex, 404, err(-404, "no such endpoint: " + q.path));
				return;
			}
			synchronized (store) {
				User u = store.users.get(parseLong(ex.getRequestHeaders().getFirst("x-uid")));
				if (u != null && u.cookie.equals(ex.getRequestHeaders().getFirst("x-cookie"))) q.me = u;
				try {
					out = h.run(q);
				} catch (Fail f) {
					out = err(f.code, f.getMessage());
				}
			}
			send(ex, 200, out);
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, err(-500, String.valueOf(e)));
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int code, Object out) throws Exception {
		byte[] b;
		String type;
		if (out instanceof Bin) {
			b = ((Bin) out).data;
			type = ((Bin) out).type;
		} else {
			b = out.toString().getBytes(StandardCharsets.UTF_8);
			type = out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/** Query strings and form bodies; the app's text is UTF-8 in both. */
	static void form(Req q, String s) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static void multipart(Req q, byte[] b, String boundary) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
		for (int i = find(b, d, 0); i >= 0;) {
			int s = i + d.length + 2, he = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s), next = he < 0 ? -1 : find(b, d, he + 4);
			if (next < 0) break;
			String head = new String(b, s, he - s, StandardCharsets.UTF_8);
			byte[] part = Arrays.copyOfRange(b, he + 4, next - 2);
			Matcher n = name.matcher(head), f = file.matcher(head);
			if (n.find()) {
				if (f.find()) {
					q.files.put(n.group(1), part);
					q.fileNames.put(n.group(1), f.group(1));
				} else if (!q.params.containsKey(n.group(1))) q.params.put(n.group(1), new String(part, StandardCharsets.UTF_8));
			}
			i = next;
		}
	}

	static int find(byte[] b, byte[] d, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
			return i;
		}
		return -1;
	}

	static long parseLong(String s) {
		try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; }
	}

	// ---------------------------------------------------------------- answers

	static JSONObject res(int code, String desc, Object data, boolean more) throws Exception {
		JSONObject o = new JSONObject();
		o.put("result", code == 0 ? "ok" : "error");
		o.put("status", new JSONObject().put("code", code).put("desc", desc));
		// Some screens read code/desc from the top level of the answer, so they are repeated there.
		o.put("code", code);
		o.put("desc", desc);
		if (data != null) o.put("returndata", data);
		o.put("hasMore", more);
		return o;
	}

	static JSONObject ok(Object data) throws Exception {
		return res(0, "成功", data, false);
	}

	static JSONObject err(int code, String desc) {
		try {
			return res(code, desc, null, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * One page of a list in display order. from_seq is the seq of the last item the client holds
	 * (0 or less: the first page); each item carries its seq.
	 */
	static JSONObject page(Req q, List<JSONObject> all) throws Exception {
		long from = q.longParam("from_seq");
		int size = q.intParam("page_size", 20), start = 0;
		if (size <= 0) size = 20;
		if (from > 0) {
			start = all.size();
			for (int i = 0; i < all.size(); i++)
				if (all.get(i).optLong("seq") == from) start = i + 1;
		}
		JSONArray a = new JSONArray();
		for (int i = start; i < all.size() && i < start + size; i++) a.put(all.get(i));
		return res(0, "成功", a, start + size < all.size());
	}

	static List<JSONObject> objs(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	static User need(Req q) {
		if (q.me == null) throw new Fail(-6, "请先登录");
		return q.me;
	}

	static User user(long id) {
		User u = store.users.get(id);
		if (u == null) throw new Fail(-1, "用户不存在");
		return u;
	}

	static Post post(long id) {
		Post p = store.posts.get(id);
		if (p == null) throw new Fail(-1, "帖子不存在");
		return p;
	}

	/** The form of the times and dates the app reads. */
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- store

	/** A user: profile holds the public profile under the keys of the app's User bean. */
	static class User {
		long id; String username, password, cookie, mobile, sina, qq; boolean manager, locked;
		JSONObject profile = new JSONObject();
		Set<Long> follows = new LinkedHashSet<Long>(), blacks = new LinkedHashSet<Long>();
		List<String> favs = new ArrayList<String>(); // "stype:id"
		int[] unread = new int[4]; // new fans, mentions, messages, replies
	}

	/** A post (ori: the forwarded post or broadcast). */
	static class Post {
		long id, uid, area, ori; String content, img, time, last; int read, approval, top; boolean open = true;
		Set<Long> approvers = new HashSet<Long>();
	}

	/** A reply to a post or broadcast (bid), maybe to another reply (to). */
	static class Reply { long id, bid, uid, to; int floor; String content, img, time; }

	static class Message { long id, from, to; String content, time; Set<Long> gone = new HashSet<Long>(); }

	/** An @mention of uid in a post, or in one of its replies. */
	static class Mention { long id, uid, post, reply; }

	static class Store {
		final JSONObject data;
		final Map<Long, User> users = new LinkedHashMap<Long, User>();
		final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
		final Map<Long, Reply> replies = new LinkedHashMap<Long, Reply>();
		final List<Message> msgs = new ArrayList<Message>();
		final List<Mention> mentions = new ArrayList<Mention>();
		final List<JSONObject> reports = new ArrayList<JSONObject>(), feedback = new ArrayList<JSONObject>();
		final Map<String, String> codes = new LinkedHashMap<String, String>();
		/** The last message sent to a mail address or phone number (other than a verification code). */
		final Map<String, String> sent = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** The users who liked each broadcast. */
		final Map<Long, Set<Long>> broadApprovers = new HashMap<Long, Set<Long>>();
		long nextUser = 200001, nextPost = 10001, next = 1;

		Store(JSONObject data) throws Exception {
			this.data = data;
			for (JSONObject o : objs(data.optJSONArray("users"))) {
				User u = newUser(o.getString("username"), o.getString("password"), o.getString("nickname"), o.getLong("uid"));
				u.manager = o.optBoolean("manager");
				for (String k : new String[] { "province", "city", "info", "gender" })
					if (o.has(k)) u.profile.put(k, o.get(k));
			}
		}

		User newUser(String username, String password, String nickname, long id) throws Exception {
			User u = new User();
			u.id = id > 0 ? id : nextUser++;
			u.username = username;
			u.password = password;
			u.cookie = UUID.randomUUID().toString().replace("-", "");
			u.profile.put("nickname", nickname).put("face", BASE + "/pic/face" + u.id + ".png").put("middleface", BASE + "/pic/face" + u.id + ".png")
					.put("grade", BASE + "/pic/grade1.png").put("vipType", "").put("gender", 0).put("province", "").put("city", "")
					.put("info", "").put("coins", 0).put("score", 0).put("babies", new JSONArray());
			users.put(u.id, u);
			return u;
		}

		JSONObject broad(long id) throws Exception {
			for (String k : new String[] { "broads", "zhima" })
				for (JSONObject o : objs(data.optJSONArray(k)))
					if (o.getLong("id") == id) return o;
			return null;
		}
	}

	static String nick(User u) {
		return u.profile.optString("nickname");
	}

	static User byName(String name) {
		for (User u : store.users.values())
			if (name.equalsIgnoreCase(u.username) || name.equals(u.mobile) || name.equals(nick(u))) return u;
		return null;
	}

	static JSONObject userJson(User u, User viewer) throws Exception {
		JSONObject o = new JSONObject(u.profile.toString());
		int blogs = 0;
		for (Post p : store.posts.values()) if (p.uid == u.id) blogs++;
		o.put("uid", u.id).put("seq", u.id).put("blogCount", blogs).put("favoriteCount", u.favs.size())
				.put("followersCount", u.follows.size()).put("fansCount", fansOf(u).size()).put("totalCount", blogs)
				.put("mobileCheck", u.mobile != null ? 1 : 0).put("bindList", u.sina != null ? "sina" : "")
				.put("sinaLogin", u.sina != null);
		// 1: the viewer follows this user, 0: the viewer has blacklisted them, -1: neither (as ActUserInfo reads it)
		o.put("relation", viewer == null ? -1 : viewer.blacks.contains(u.id) ? 0 : viewer.follows.contains(u.id) ? 1 : -1);
		String n = nick(u);
		char c = n.isEmpty() ? '#' : Character.toUpperCase(n.charAt(0));
		o.put("firstLetter", c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
		if (u == viewer) o.put("cookie", u.cookie);
		return o;
	}

	/** A post as AreaContent. */
	static JSONObject postJson(Post p, User v) throws Exception {
		JSONObject o = new JSONObject().put("id", p.id).put("seq", p.id).put("content", p.content).put("createTime", p.time)
				.put("lastReplyTime", p.last).put("imgurl", p.img == null ? "" : p.img).put("smallImgurl", p.img == null ? "" : p.img)
				.put("readCount", p.read).put("replyCount", replies(p.id)).put("approvalCount", p.approval).put("topFlag", p.top)
				.put("areaId", p.area).put("replyFlag", p.open ? 1 : 0).put("user", userJson(store.users.get(p.uid), v));
		if (p.ori > 0) {
			Post original = store.posts.get(p.ori);
			o.put("originalBlog", original != null ? postJson(original, v) : bobaoAsPost(p.ori, v));
		}
		return o;
	}

	/** A broadcast shown where a post is expected (favourites, forwards, replies to it). */
	static JSONObject bobaoAsPost(long id, User v) throws Exception {
		JSONObject b = store.broad(id);
		User ed = store.users.get(142393L);
		JSONObject o = new JSONObject().put("id", id).put("seq", id).put("createTime", now()).put("lastReplyTime", "")
				.put("readCount", 0).put("replyCount", 0).put("approvalCount", 0).put("topFlag", 0);
		o.put("content", b == null ? "内容已删除" : b.optString("title")).put("imgurl", b == null ? "" : b.optString("imageUrl"))
				.put("smallImgurl", b == null ? "" : b.optString("imageUrl"));
		if (ed != null) o.put("user", userJson(ed, v));
		return o;
	}

	/** The number of replies to a post or broadcast. */
	static int replies(long bid) {
		int n = 0;
		for (Reply r : store.replies.values()) if (r.bid == bid) n++;
		return n;
	}

	static JSONObject replyJson(Reply r, User v) throws Exception {
		JSONObject o = new JSONObject().put("id", r.id).put("seq", r.id).put("floor", r.floor).put("content", r.content)
				.put("createTime", r.time).put("imgurl", r.img == null ? "" : r.img).put("smallImgurl", r.img == null ? "" : r.img)
				.put("user", userJson(store.users.get(r.uid), v));
		Reply to = store.replies.get(r.to);
		if (to != null) o.put("originalReply", replyJson(to, v));
		return o;
	}

	static JSONObject bobao(JSONObject b) throws Exception {
		JSONObject o = new JSONObject(b.toString());
		if (!o.has("seq")) o.put("seq", o.getLong("id"));
		o.remove("items");
		return o;
	}

	static List<JSONObject> posts(User v, java.util.function.Predicate<Post> f) throws Exception {
		List<Post> l = new ArrayList<Post>(store.posts.values());
		Collections.reverse(l);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Post p : l) if (f.test(p)) out.add(postJson(p, v));
		return out;
	}

	static Set<String> labels(String text) {
		Set<String> s = new LinkedHashSet<String>();
		Matcher m = Pattern.compile("#([^#\\s]+)#").matcher(text == null ? "" : text);
		while (m.find()) s.add(m.group(1));
		return s;
	}

	/** Records an @mention of each named user in a post or reply and counts it as unread. */
	static void mentions(String text, long post, long reply, long author) {
		Matcher m = Pattern.compile("@([^\\s@#:：,，]+)").matcher(text);
		Set<Long> done = new HashSet<Long>();
		while (m.find()) {
			User u = byNick(m.group(1));
			if (u != null && u.id != author && done.add(u.id)) {
				Mention n = new Mention();
				n.id = store.next++;
				n.uid = u.id;
				n.post = post;
				n.reply = reply;
				store.mentions.add(n);
				u.unread[1]++;
			}
		}
	}

	static User byNick(String n) {
		for (User u : store.users.values()) if (n.equals(nick(u))) return u;
		return null;
	}

	static String upload(Req q, String field) {
		byte[] b = q.files.get(field);
		if (b == null || b.length == 0) return null;
		String fn = q.fileNames.get(field), ext = fn != null && fn.contains(".") ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".jpg";
		String name = "upload/" + (store.next++) + ext;
		store.files.put(name, b);
		return BASE + "/" + name;
	}

	static void checkText(String s) {
		if (s == null || s.trim().isEmpty()) throw new Fail(-1, "内容不能为空");
	}

	/** A post or reply needs text and a writer who is not locked. */
	static void checkWrite(User me, String content) {
		checkText(content);
		if (me.locked) throw new Fail(-1, "你已被禁言");
	}

	// ---------------------------------------------------------------- routes

	static void route(Endpoint h, String... keys) {
		for (String k : keys) ROUTES.put(k, h);
	}

	static {
		// start
		route(q -> ok(store.data.getJSONObject("version")), "software/upgrade.do");
		route(q -> ok(store.data.getJSONObject("ad")), "more/start_ad.do");
		route(q -> ok(store.data.getJSONArray("modules")), "more/module_list.do");
		route(BackendServer::feedback, "more/feedback.do");
		route(q -> ok(new JSONArray()), "push/android_msg.do");
		route(q -> ok(null), "share/weixin.do");
		route(q -> ok(codeFor(q.param("mobile"))), "backend/sms.do");
		route(q -> ok(sentTo(q.param("to"))), "backend/sent.do");
		// news and zhima
		route(q -> ok(store.data.getJSONArray("lunbo")), "broad/focus.do");
		route(q -> ok(store.data.getJSONArray("zhimaLunbo")), "zhima/focus.do");
		route(q -> ok(store.data.getJSONArray("cats")), "broad/cat_list.do");
		route(q -> ok(store.data.getJSONArray("zhimaCats")), "zhima/cat_list.do");
		route(q -> broads(q, "broads", 0, null), "broad/list.do");
		route(q -> broads(q, null, q.longParam("cat_id"), null), "broad/cat_cntlist.do", "zhima/list.do");
		route(q -> broads(q, null, 0, q.param("kw")), "broad/search_contentlist.do");
		route(q -> ok(store.data.getJSONObject("kws").getJSONArray("broad")), "broad/search_kws.do");
		route(BackendServer::subList, "broad/sub_list.do");
		route(q -> ok(new JSONObject().put("icon", subject(q).optString("icon"))), "broad/subject_focus.do");
		route(q -> ok(subject(q).getJSONArray("items")), "broad/sub_cntlist.do");
		// community
		route(q -> ok(store.data.getJSONArray("shequFocus")), "microblog12/focus.do");
		route(q -> ok(store.data.getJSONArray("areaFocus")), "microblog/focus.do");
		route(BackendServer::areas, "microblog12/arealist.do", "microblog/arealist.do");
		route(q -> ok(store.data.getJSONArray("phys")), "microblog/phys_contentlist.do");
		route(q -> ok(store.data.getJSONObject("kws").getJSONArray("microblog")), "microblog/search_kws.do");
		route(q -> page(q, posts(q.me, p -> p.area == q.longParam("area_id"))), "microblog/area_contentlist.do");
		route(q -> page(q, posts(q.me, p -> true)), "microblog/dating_contentlist.do");
		route(BackendServer::detail, "microblog/detail.do");
		route(BackendServer::replyList, "microblog/reply_list.do");
		route(BackendServer::myIndex, "microblog/my_index.do");
		route(BackendServer::search, "microblog/search_contentlist.do");
		route(q -> labelPosts(q, false), "microblog/label_contentlist.do");
		route(q -> labelPosts(q, true), "microblog/user_label_content.do");
		route(BackendServer::userLabels, "microblog/user_labels.do");
		route(BackendServer::recommendedLabels, "microblog/recommended_labellist.do");
		route(BackendServer::approval, "microblog/approval.do");
		route(BackendServer::report, "microblog/report.do");
		route(BackendServer::delBlog, "microblog/delblog.do");
		route(BackendServer::delReply, "microblog/delreply.do");
		route(q -> {
			need(q);
			return ok(null);
		}, "microblog/forwardsina.do");
		// writing
		route(BackendServer::addBlog, "microblog/addblog.do");
		route(BackendServer::addReply, "microblog/addreply.do");
		route(BackendServer::forward, "microblog/forwardblog.do");
		// accounts
		route(BackendServer::login, "user/login.do");
		route(BackendServer::register, "user/register.do");
		route(BackendServer::verifyCode, "user/get_verifycode.do");
		route(BackendServer::verifyPw, "user/verify_pw.do");
		route(BackendServer::fillInfo, "user/fill_userinfo.do");
		route(BackendServer::getbackPw, "user/getback_pw.do");
		route(BackendServer::loginOpen, "user/login_sina.do", "user/login_qq.do");
		route(BackendServer::qqOpenId, "oauth2.0/me");
		route(BackendServer::bindSina, "user/bind_sina.do");
		route(BackendServer::unbind, "user/unbind.do");
		route(BackendServer::loginType, "user/get_logintype.do");
		route(q -> ok(userJson(need(q), q.me)), "user/my_info.do");
		route(BackendServer::userInfo, "user/userinfo.do");
		// messages
		route(BackendServer::unread, "user/unread_count.do");
		route(BackendServer::atMe, "user/atme_list.do");
		route(BackendServer::replyMe, "user/replyme_list.do");
		route(BackendServer::messageList, "user/message_list.do");
		route(BackendServer::conversation, "user/user_message_list.do");
		route(BackendServer::sendMessage, "user/send_message.do");
		route(BackendServer::delMessage, "user/del_message.do");
		// mine
		route(q -> page(q, posts(q.me, p -> p.uid == uid(q))), "user/user_bloglist.do");
		route(q -> page(q, posts(q.me, p -> p.uid == uid(q) && p.img != null)), "user/user_photo_list.do");
		route(BackendServer::favList, "user/fav_bloglist.do");
		route(BackendServer::favorite, "user/favorite.do");
		route(BackendServer::fans, "user/fanslist.do");
		route(q -> page(q, users(q, user(uid(q)).follows)), "user/followerslist.do");
		route(q -> ok(new JSONArray(users(q, user(uid(q)).follows))), "user/allfollowerslist.do");
		route(BackendServer::concern, "user/concern_user.do");
		route(BackendServer::black, "user/black_user.do");
		route(BackendServer::searchUser, "user/search_user.do");
		route(BackendServer::searchSame, "user/search_same.do");
		// managers
		route(BackendServer::ctrlList, "manager/ctrl_list.do");
		route(BackendServer::manage, "manager/lock_user.do", "manager/top_blog.do", "manager/reply_status.do");
		// web pages
		route(BackendServer::bobaoPage, "broad/info.do", "broad/share_info.do");
		route(BackendServer::indexPage, "broad/index.do", "broad/label_contentlist.do");
		route(BackendServer::postPage, "microblog/info.do");
		route(BackendServer::simplePage, "more/page.do", "more/weiboshare.do", "microblog/open_reply.do", "area/age_areas.do",
				"getCoupon/goRecommend!goToRecommend.action", "microblog/index.do", "user/quechao_reg.do");
	}

	static long uid(Req q) {
		long id = q.longParam("uid");
		return id > 0 ? id : need(q).id;
	}

	static Object feedback(Req q) throws Exception {
		store.feedback.add(new JSONObject().put("content", q.params.getOrDefault("content", "")).put("uid", q.me == null ? 0 : q.me.id));
		return ok(null);
	}

	// ---------------------------------------------------------------- news and zhima

	/** Broadcast lists: the latest (one array), one category (cat_id), or a search (kw). */
	static Object broads(Req q, String array, long cat, String kw) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		// A category's list also holds the special topics filed under it (zhima's 专题)
		for (String k : array != null ? new String[] { array } : new String[] { "broads", "zhima", "subjects" })
			for (JSONObject b : objs(store.data.optJSONArray(k)))
				if ((cat == 0 ? !k.equals("subjects") : b.optLong("catId") == cat)
						&& (kw == null || b.optString("title").contains(kw) || b.optString("info").contains(kw) || b.optString("content").contains(kw)))
					l.add(bobao(b));
		return page(q, l);
	}

	static Object subList(Req q) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject s : objs(store.data.getJSONArray("subjects"))) l.add(bobao(s));
		return page(q, l);
	}

	static JSONObject subject(Req q) throws Exception {
		for (JSONObject s : objs(store.data.getJSONArray("subjects")))
			if (s.getLong("id") == q.longParam("sub_id")) return s;
		throw new Fail(-1, "专题不存在");
	}

	// ---------------------------------------------------------------- community

	static Object areas(Req q) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : objs(store.data.getJSONArray("areas"))) {
			JSONObject c = new JSONObject(o.toString());
			int n = 0;
			for (Post p : store.posts.values()) if (p.area == c.getLong("id")) n++;
			a.put(c.put("topicCount", n));
		}
		return ok(a);
	}

	static Object detail(Req q) throws Exception {
		Post p = store.posts.get(q.longParam("id"));
		if (p == null) {
			JSONObject b = store.broad(q.longParam("id"));
			if (b == null) throw new Fail(-1, "帖子不存在");
			// A broadcast's text ends with the link to its page, which the share dialog cuts out
			return ok(bobaoAsPost(q.longParam("id"), q.me).put("content", b.optString("title") + " " + b.optString("info")
					+ " <a href=\"" + BASE + "/wbclient/broad/info.do?id=" + q.longParam("id") + "\">查看详情</a>"));
		}
		p.read++;
		return ok(postJson(p, q.me));
	}

	static Object replyList(Req q) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Reply r : store.replies.values()) if (r.bid == q.longParam("id")) l.add(replyJson(r, q.me));
		return page(q, l);
	}

	static Object myIndex(Req q) throws Exception {
		User me = need(q);
		return page(q, posts(me, p -> p.uid == me.id || me.follows.contains(p.uid)));
	}

	static Object search(Req q) throws Exception {
		String k = q.param("key");
		if (k.isEmpty()) throw new Fail(-1, "请输入关键字");
		long area = q.longParam("area_id");
		return page(q, posts(q.me, p -> p.content.contains(k) && (area <= 0 || p.area == area)));
	}

	/** Everyone's posts with a label, or the caller's own (own). */
	static Object labelPosts(Req q, boolean own) throws Exception {
		String s = q.param("label");
		// a label taken from a page link reaches the app still percent-encoded, and is sent so;
		// only such a label is decoded again, so that a "+" in a plain one stays
		String l = s.matches(".*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(s, "UTF-8") : s;
		long uid = own ? need(q).id : 0;
		return page(q, posts(q.me, p -> labels(p.content).contains(l) && (uid == 0 || p.uid == uid)));
	}

	static Object userLabels(Req q) throws Exception {
		User me = need(q);
		Map<String, Integer> n = new LinkedHashMap<String, Integer>();
		List<Post> l = new ArrayList<Post>(store.posts.values());
		Collections.reverse(l);
		for (Post p : l)
			if (p.uid == me.id) for (String s : labels(p.content)) n.merge(s, 1, Integer::sum);
		List<JSONObject> out = new ArrayList<JSONObject>();
		int seq = n.size();
		for (Map.Entry<String, Integer> e : n.entrySet())
			out.add(new JSONObject().put("seq", seq--).put("label", e.getKey()).put("topicCount", e.getValue()));
		return page(q, out);
	}

	static Object recommendedLabels(Req q) throws Exception {
		Set<String> s = new LinkedHashSet<String>();
		JSONArray d = store.data.getJSONArray("labels");
		for (int i = 0; i < d.length(); i++) s.add(d.getString(i));
		for (Post p : store.posts.values()) if (p.area == q.longParam("area_id")) s.addAll(labels(p.content));
		return ok(new JSONArray(s));
	}

	static Object approval(Req q) throws Exception {
		User me = need(q);
		Post p = store.posts.get(q.longParam("id"));
		if (p == null && store.broad(q.longParam("id")) == null) throw new Fail(-1, "帖子不存在");
		Set<Long> by = p != null ? p.approvers : store.broadApprovers.computeIfAbsent(q.longParam("id"), k -> new HashSet<Long>());
		if (!by.add(me.id)) throw new Fail(-1, "已经赞过了");
		if (p != null) p.approval++;
		return ok(null);
	}

	static Object report(Req q) throws Exception {
		need(q);
		post(q.longParam("id"));
		store.reports.add(new JSONObject().put("id", q.longParam("id")).put("uid", q.me.id).put("report", q.param("report")));
		return ok(null);
	}

	static Object delBlog(Req q) throws Exception {
		User me = need(q);
		Post p = post(q.longParam("id"));
		if (p.uid != me.id && !me.manager) throw new Fail(-1, "只能删除自己的帖子");
		store.posts.remove(p.id);
		store.replies.values().removeIf(r -> r.bid == p.id);
		store.mentions.removeIf(n -> n.post == p.id);
		for (User u : store.users.values()) u.favs.remove("2:" + p.id);
		return ok(null);
	}

	static Object delReply(Req q) throws Exception {
		User me = need(q);
		Reply r = store.replies.get(q.longParam("id"));
		if (r == null) throw new Fail(-1, "回复不存在");
		Post p = store.posts.get(r.bid);
		if (r.uid != me.id && (p == null || p.uid != me.id) && !me.manager) throw new Fail(-1, "只能删除自己的回复");
		store.replies.remove(r.id);
		store.mentions.removeIf(n -> n.reply == r.id);
		return ok(null);
	}

	// ---------------------------------------------------------------- writing

	static Post newPost(User me, String content, long area, long ori) {
		checkWrite(me, content);
		Post p = new Post();
		p.id = store.nextPost++;
		p.uid = me.id;
		p.content = content;
		p.area = area;
		p.ori = ori;
		p.time = p.last = now();
		store.posts.put(p.id, p);
		mentions(content, p.id, 0, me.id);
		return p;
	}

	static Object addBlog(Req q) throws Exception {
		User me = need(q);
		long area = q.longParam("area_id");
		if (area <= 0) {
			JSONArray a = store.data.getJSONArray("areas");
			area = a.getJSONObject(a.length() - 1).getLong("id");
		}
		Post p = newPost(me, q.param("content"), area, 0);
		p.img = upload(q, "imgfile");
		return ok(postJson(p, me));
	}

	static Object forward(Req q) throws Exception {
		User me = need(q);
		long ori = q.longParam("ori_bid");
		Post o = store.posts.get(ori);
		if (o == null && store.broad(ori) == null) throw new Fail(-1, "原帖不存在");
		String c = q.param("content");
		return ok(postJson(newPost(me, c.isEmpty() ? "转发" : c, o != null ? o.area : 0, ori), me));
	}

	static Object addReply(Req q) throws Exception {
		User me = need(q);
		checkWrite(me, q.param("content"));
		long bid = q.longParam("bid");
		Post p = store.posts.get(bid);
		if (p == null && store.broad(bid) == null) throw new Fail(-1, "帖子不存在");
		if (p != null && !p.open) throw new Fail(-1, "该帖子已关闭评论");
		Reply r = new Reply();
		r.id = store.next++;
		r.bid = bid;
		r.uid = me.id;
		r.to = q.longParam("reply_id");
		r.content = q.param("content");
		r.time = now();
		r.img = upload(q, "imgfile");
		r.floor = replies(bid) + 1;
		store.replies.put(r.id, r);
		Set<Long> told = new HashSet<Long>();
		told.add(me.id);
		if (p != null) {
			p.last = r.time;
			if (told.add(p.uid)) store.users.get(p.uid).unread[3]++;
		}
		Reply to = store.replies.get(r.to);
		if (to != null && told.add(to.uid)) store.users.get(to.uid).unread[3]++;
		mentions(r.content, bid, r.id, me.id);
		return ok(replyJson(r, me));
	}

	// ---------------------------------------------------------------- accounts

	static Object login(Req q) throws Exception {
		String name = q.param("username"), pw = q.param("password");
		if (name.isEmpty() || pw.isEmpty()) throw new Fail(-1, "用户名和密码不能为空");
		User u = byName(name);
		if (u == null || !pw.equals(u.password)) throw new Fail(-2, "用户名或密码错误");
		return ok(userJson(u, u));
	}

	static Object register(Req q) throws Exception {
		String name = q.param("username"), pw = q.param("password"), nick = q.param("nickname");
		if (name.isEmpty() || pw.isEmpty() || nick.isEmpty()) throw new Fail(-1, "用户名、密码和昵称不能为空");
		if (byName(name) != null) throw new Fail(-3, "该帐号已被注册");
		if (byNick(nick) != null) throw new Fail(-4, "该昵称已被使用");
		User u = store.newUser(name, pw, nick, 0);
		return ok(userJson(u, u));
	}

	static Object verifyCode(Req q) throws Exception {
		String m = q.param("mobile");
		if (!m.matches("\\d{11}")) throw new Fail(-1, "请输入正确的手机号码");
		return issueCode(m) ? ok(null) : res(-136, "验证码已发送", null, false);
	}

	/** Issues a four-digit code for a mobile number; false when one is already out. */
	static boolean issueCode(String m) {
		if (store.codes.containsValue(m)) return false;
		String code;
		do code = String.valueOf(1000 + new Random().nextInt(9000)); while (store.codes.containsKey(code));
		store.codes.put(code, m);
		System.err.println("backend: verification code for " + m + " is " + code);
		return true;
	}

	/** Checks a verification code: binds the mobile to the caller, or signs up / resets its owner. */
	static Object verifyPw(Req q) throws Exception {
		String m = store.codes.get(q.param("verifycode")), pw = q.param("password");
		if (m == null) throw new Fail(-1, "验证码错误");
		if (pw.isEmpty()) throw new Fail(-1, "密码不能为空");
		User u = q.me != null ? q.me : byName(m);
		if (u == null) u = store.newUser(m, pw, "宝妈" + m.substring(7), 0);
		u.mobile = m;
		u.password = pw;
		store.codes.remove(q.param("verifycode"));
		return ok(userJson(u, u));
	}

	static Object fillInfo(Req q) throws Exception {
		User u = need(q);
		String nick = q.param("nickname");
		if (!nick.isEmpty()) {
			User o = byNick(nick);
			if (o != null && o != u) throw new Fail(-4, "该昵称已被使用");
			u.profile.put("nickname", nick);
		}
		for (String k : new String[] { "gender", "province", "city", "info" })
			if (!q.param(k).isEmpty()) u.profile.put(k, k.equals("gender") ? q.intParam(k, 0) : q.param(k));
		String face = upload(q, "imgfile");
		if (face != null) u.profile.put("face", face).put("middleface", face);
		if (!q.param("baby_status").isEmpty()) u.profile.put("babyStatus", q.intParam("baby_status", 0));
		if (!q.param("baby_birthday").isEmpty()) {
			JSONArray bs = u.profile.getJSONArray("babies");
			JSONObject b = bs.length() > 0 ? bs.getJSONObject(0) : new JSONObject().put("name", "").put("gender", 0);
			b.put("birthday", day(q.param("baby_birthday")));
			if (!q.param("baby_name").isEmpty()) b.put("name", q.param("baby_name"));
			if (!q.param("baby_gender").isEmpty()) b.put("gender", q.intParam("baby_gender", 0));
			String bf = upload(q, "baby_imgfile");
			if (bf != null) b.put("face", bf).put("middleface", bf);
			if (bs.length() == 0) bs.put(b);
		}
		return ok(userJson(u, u));
	}

	/** A date as the app sends it (2024-3-9) in the form it reads (TIME), at midnight. */
	static String day(String s) {
		try {
			return new SimpleDateFormat(TIME).format(new SimpleDateFormat("yyyy-M-d").parse(s.split(" ")[0]));
		} catch (java.text.ParseException e) {
			throw new Fail(-1, "日期格式错误");
		}
	}

	/** Gives the account a new password and sends it to the account's phone, or else its mail (the user name). */
	static Object getbackPw(Req q) throws Exception {
		User u = byName(q.param("username"));
		if (u == null) throw new Fail(-1, "该帐号不存在");
		String to = u.mobile != null ? u.mobile : u.username;
		if (to == null) throw new Fail(-1, "该帐号没有邮箱或手机");
		u.password = String.valueOf(100000 + new Random().nextInt(900000));
		store.sent.put(to, "您的新密码是" + u.password);
		System.err.println("backend: to " + to + ": " + store.sent.get(to));
		return ok(null);
	}

	/** Sign-in through Weibo (uid) or QQ (openid): the bound user, or a new one. */
	static Object loginOpen(Req q) throws Exception {
		boolean sina = q.key.endsWith("sina.do");
		String id = q.param(sina ? "uid" : "openid");
		if (id.isEmpty() || q.param("access_token").isEmpty()) throw new Fail(-1, "授权失败");
		for (User u : store.users.values())
			if (id.equals(sina ? u.sina : u.qq)) return ok(userJson(u, u));
		User u = store.newUser(null, null, (sina ? "微博用户" : "QQ用户") + id, 0);
		if (sina) u.sina = id;
		else u.qq = id;
		return ok(userJson(u, u));
	}

	/** QQ's graph.qq.com/oauth2.0/me stand-in: the openid of a token, the same for the same token. */
	static Object qqOpenId(Req q) throws Exception {
		String t = q.param("access_token");
		if (t.isEmpty()) return "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );\n";
		// In this stub the openid is the MD5 of the access token in upper-case hex, so a new token
		// for the same QQ account gives a new openid, and loginOpen then makes a new user;
		// graph.qq.com gives an account one openid per app whatever its token, and its answer also
		// carries the app's client_id, which this one leaves out.
		byte[] h = java.security.MessageDigest.getInstance("MD5").digest(t.getBytes(StandardCharsets.UTF_8));
		return "callback( " + new JSONObject().put("openid", String.format("%032X", new java.math.BigInteger(1, h))) + " );\n";
	}

	static Object bindSina(Req q) throws Exception {
		User me = need(q);
		String id = q.param("uid");
		if (id.isEmpty()) throw new Fail(-1, "授权失败");
		for (User u : store.users.values())
			if (u != me && id.equals(u.sina)) throw new Fail(-1, "该微博帐号已绑定其他用户");
		me.sina = id;
		return ok(userJson(me, me));
	}

	static Object unbind(Req q) throws Exception {
		User me = need(q);
		me.sina = null;
		return ok(userJson(me, me));
	}

	static Object loginType(Req q) throws Exception {
		User me = need(q);
		JSONArray a = new JSONArray();
		if (me.username != null) a.put(new JSONObject().put("帐号", me.username));
		if (me.mobile != null) a.put(new JSONObject().put("手机", me.mobile));
		if (me.sina != null) a.put(new JSONObject().put("新浪微博", me.sina));
		if (me.qq != null) a.put(new JSONObject().put("QQ", me.qq));
		return ok(a);
	}

	static Object userInfo(Req q) throws Exception {
		String n = q.param("nickname");
		User u = n.isEmpty() ? user(uid(q)) : byNick(n);
		// an unknown nickname gets an empty user, which the screens that look one up take for none
		if (u == null) return res(-1, "此用户不存在", new JSONObject(), false);
		return ok(userJson(u, q.me));
	}

	// ---------------------------------------------------------------- messages

	static Object unread(Req q) throws Exception {
		int[] c = need(q).unread;
		return ok(new JSONObject().put("newFans", c[0]).put("newMention", c[1]).put("newMessage", c[2]).put("newReply", c[3]));
	}

	/** Posts and replies that @mention the caller, as AreaContent (a reply shows on its post). */
	static Object atMe(Req q) throws Exception {
		User me = need(q);
		me.unread[1] = 0;
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = store.mentions.size() - 1; i >= 0; i--) {
			Mention n = store.mentions.get(i);
			if (n.uid != me.id) continue;
			Post p = store.posts.get(n.post);
			Reply r = store.replies.get(n.reply);
			JSONObject o;
			if (r == null) o = postJson(p, me);
			else {
				o = p != null ? postJson(p, me) : bobaoAsPost(n.post, me);
				JSONObject ori = new JSONObject(o.toString());
				o.put("content", r.content).put("createTime", r.time).put("user", userJson(store.users.get(r.uid), me)).put("originalBlog", ori);
			}
			l.add(o.put("seq", n.id));
		}
		return page(q, l);
	}

	/** Replies to the caller's posts or replies, as Comment {id, tid, seq, content, user, originalBlog}. */
	static Object replyMe(Req q) throws Exception {
		User me = need(q);
		me.unread[3] = 0;
		List<Reply> rs = new ArrayList<Reply>(store.replies.values());
		Collections.reverse(rs);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Reply r : rs) {
			Post p = store.posts.get(r.bid);
			Reply to = store.replies.get(r.to);
			if (r.uid == me.id || !((p != null && p.uid == me.id) || (to != null && to.uid == me.id))) continue;
			l.add(new JSONObject().put("id", r.id).put("tid", r.bid).put("seq", r.id).put("content", r.content).put("createTime", r.time)
					.put("user", userJson(store.users.get(r.uid), me)).put("originalBlog", p != null ? postJson(p, me) : bobaoAsPost(r.bid, me)));
		}
		return page(q, l);
	}

	static List<Message> talk(User me, long other) {
		List<Message> l = new ArrayList<Message>();
		for (int i = store.msgs.size() - 1; i >= 0; i--) {
			Message m = store.msgs.get(i);
			if (!m.gone.contains(me.id) && (m.from == me.id && m.to == other || m.to == me.id && m.from == other)) l.add(m);
		}
		return l;
	}

	static JSONObject messageJson(Message m) throws Exception {
		return new JSONObject().put("id", m.id).put("seq", m.id).put("sendUid", m.from).put("content", m.content).put("createTime", m.time);
	}

	/** One Message per conversation partner, latest first, holding its latest message. */
	static Object messageList(Req q) throws Exception {
		User me = need(q);
		me.unread[2] = 0;
		Set<Long> others = new LinkedHashSet<Long>();
		for (int i = store.msgs.size() - 1; i >= 0; i--) {
			Message m = store.msgs.get(i);
			if (!m.gone.contains(me.id) && (m.from == me.id || m.to == me.id)) others.add(m.from == me.id ? m.to : m.from);
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (long o : others) {
			List<Message> t = talk(me, o);
			l.add(new JSONObject().put("seq", o).put("total", t.size()).put("oppositeUser", userJson(store.users.get(o), me))
					.put("messages", new JSONArray().put(messageJson(t.get(0)))));
		}
		return page(q, l);
	}

	/** The conversation with uid as one Message whose messages are paged, latest first. */
	static Object conversation(Req q) throws Exception {
		User me = need(q), o = user(q.longParam("uid"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Message m : talk(me, o.id)) l.add(messageJson(m));
		JSONObject pg = page(q, l);
		JSONObject msg = new JSONObject().put("seq", o.id).put("total", l.size()).put("oppositeUser", userJson(o, me)).put("messages", pg.get("returndata"));
		return pg.put("returndata", msg);
	}

	static Object sendMessage(Req q) throws Exception {
		User me = need(q), to = user(q.longParam("to_uid"));
		checkText(q.param("content"));
		if (to == me) throw new Fail(-1, "不能给自己发私信");
		if (to.blacks.contains(me.id)) throw new Fail(-1, "对方已将你拉黑");
		Message m = new Message();
		m.id = store.next++;
		m.from = me.id;
		m.to = to.id;
		m.content = q.param("content");
		m.time = now();
		store.msgs.add(m);
		to.unread[2]++;
		return ok(messageJson(m));
	}

	/** Deletes one message (id) or a whole conversation (uid), for the caller only. */
	static Object delMessage(Req q) throws Exception {
		User me = need(q);
		long id = q.longParam("id"), uid = q.longParam("uid");
		int n = 0;
		for (Message m : store.msgs)
			if ((m.from == me.id || m.to == me.id) && (id > 0 ? m.id == id : uid > 0 && (m.from == uid || m.to == uid)) && m.gone.add(me.id)) n++;
		if (n == 0) throw new Fail(-1, "私信不存在");
		return ok(null);
	}

	// ---------------------------------------------------------------- mine

	static Object favorite(Req q) throws Exception {
		User me = need(q);
		String k = q.intParam("stype", 2) + ":" + (q.longParam("add") > 0 ? q.longParam("add") : q.longParam("del"));
		if (q.longParam("add") > 0) {
			if (q.intParam("stype", 2) == 2) post(q.longParam("add"));
			else if (store.broad(q.longParam("add")) == null) throw new Fail(-1, "内容不存在");
			if (!me.favs.contains(k)) me.favs.add(k);
		} else me.favs.remove(k);
		return ok(null);
	}

	static Object favList(Req q) throws Exception {
		User u = user(uid(q));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = u.favs.size() - 1; i >= 0; i--) {
			String[] f = u.favs.get(i).split(":");
			long id = Long.parseLong(f[1]);
			Post p = store.posts.get(id);
			JSONObject o = f[0].equals("2") && p != null ? postJson(p, q.me) : bobaoAsPost(id, q.me);
			l.add(o.put("seq", i + 1).put("stype", Integer.parseInt(f[0])));
		}
		return page(q, l);
	}

	static Object fans(Req q) throws Exception {
		User u = user(uid(q));
		if (u == q.me) u.unread[0] = 0;
		return page(q, users(q, fansOf(u)));
	}

	/** The ids of the users who follow u. */
	static Set<Long> fansOf(User u) {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (User f : store.users.values()) if (f.follows.contains(u.id)) ids.add(f.id);
		return ids;
	}

	/** Users by id, the last added first. */
	static List<JSONObject> users(Req q, Collection<Long> ids) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (long id : ids) l.add(0, userJson(store.users.get(id), q.me));
		return l;
	}

	static Object concern(Req q) throws Exception {
		User me = need(q);
		long add = q.longParam("add");
		if (add > 0) {
			User u = user(add);
			if (u == me) throw new Fail(-1, "不能关注自己");
			if (u.blacks.contains(me.id)) throw new Fail(-1, "对方已将你拉黑");
			if (me.follows.add(add)) u.unread[0]++;
			me.blacks.remove(add);
		} else me.follows.remove(user(q.longParam("del")).id);
		return ok(null);
	}

	static Object black(Req q) throws Exception {
		User me = need(q);
		long add = q.longParam("add");
		if (add > 0) {
			if (user(add) == me) throw new Fail(-1, "不能拉黑自己");
			me.blacks.add(add);
			me.follows.remove(add);
		} else me.blacks.remove(user(q.longParam("del")).id);
		return ok(null);
	}

	static Object searchUser(Req q) throws Exception {
		String n = q.param("nickname");
		if (n.isEmpty()) throw new Fail(-1, "请输入昵称");
		List<Long> ids = new ArrayList<Long>();
		for (User u : store.users.values()) if (nick(u).contains(n)) ids.add(u.id);
		return page(q, users(q, ids));
	}

	/** Users of the same city (city) or with a baby born the same day (babyBirthday). */
	static Object searchSame(Req q) throws Exception {
		String city = q.param("city"), birth = q.param("babyBirthday");
		if (city.isEmpty() && birth.isEmpty()) throw new Fail(-1, "缺少查找条件");
		List<Long> ids = new ArrayList<Long>();
		for (User u : store.users.values()) {
			JSONArray bs = u.profile.getJSONArray("babies");
			boolean b = false;
			for (int i = 0; i < bs.length(); i++) b |= birth.equals(bs.getJSONObject(i).optString("birthday"));
			if (u != q.me && (city.isEmpty() ? b : city.equals(u.profile.optString("city")))) ids.add(u.id);
		}
		return page(q, users(q, ids));
	}

	// ---------------------------------------------------------------- managers

	/** The actions offered on a post: codes 10 to 16 index the screen's list of action names. */
	static Object ctrlList(Req q) throws Exception {
		User me = need(q);
		Post p = post(q.longParam("id"));
		return ok(me.manager ? "10," + (p.top == 1 ? 12 : 11) + "," + (p.open ? 14 : 13) + ",15,16" : "16");
	}

	static Object manage(Req q) throws Exception {
		User me = need(q);
		if (!me.manager) throw new Fail(-1, "没有管理权限");
		if (q.key.endsWith("lock_user.do")) user(q.longParam("uid")).locked = true;
		else if (q.key.endsWith("top_blog.do")) post(q.longParam("id")).top = q.intParam("top_flag", 0) == 1 ? 1 : 0;
		else post(q.longParam("id")).open = q.intParam("reply_flag", 1) == 1;
		return ok(null);
	}

	// ---------------------------------------------------------------- pictures and pages

	static Object file(Req q) throws Exception {
		byte[] b = store.files.get(q.key);
		if (b != null) return new Bin(q.key.endsWith(".png") ? "image/png" : q.key.endsWith(".gif") ? "image/gif" : "image/jpeg", b);
		if (q.key.startsWith("upload/")) throw new Fail(-1, "no such file");
		return new Bin("image/png", png(0x404040 | (q.key.hashCode() & 0xBFBFBF)));
	}

	/** A 48x48 PNG of one colour. */
	static byte[] png(int rgb) throws Exception {
		int w = 48, row = 1 + w * 3;
		byte[] raw = new byte[w * row];
		for (int i = 0; i < w * w; i++) {
			int o = (i / w) * row + 1 + (i % w) * 3;
			raw[o] = (byte) (rgb >> 16);
			raw[o + 1] = (byte) (rgb >> 8);
			raw[o + 2] = (byte) rgb;
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws Exception {
		CRC32 c = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		c.update(t);
		c.update(d);
		out.write(ByteBuffer.allocate(4).putInt(d.length).array());
		out.write(t);
		out.write(d);
		out.write(ByteBuffer.allocate(4).putInt((int) c.getValue()).array());
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>"
				+ body + "</body></html>";
	}

	static String link(String href, String text) {
		return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
	}

	/** A broadcast's page, with its picture, tag, comments (each with its reply link). */
	static Object bobaoPage(Req q) throws Exception {
		JSONObject b = store.broad(q.longParam("id"));
		if (b == null) return html("内容不存在", "");
		StringBuilder s = new StringBuilder("<p>" + esc(b.optString("info")) + "</p>");
		s.append(link(b.optString("imageUrl") + "?act=d", "查看图片")).append("<img src=\"" + esc(b.optString("imageUrl")) + "\">");
		s.append("<p>" + esc(b.optString("content")) + "</p>");
		s.append(link(SITE + "/broad/label_contentlist.do?label=" + enc(b.optString("tagText")), "#" + b.optString("tagText") + "#"));
		for (Reply r : store.replies.values())
			if (r.bid == b.getLong("id")) {
				String n = nick(store.users.get(r.uid));
				s.append("<div class=\"reply\">").append(link(SITE + "/user/userinfo.do?uid=" + r.uid, n)).append("<p>" + esc(r.content) + "</p>")
						.append(link(BASE + "/wbcportal/microblog/open_reply.do?id=" + r.id + "&nickname=" + enc(n), "回复")).append("</div>");
			}
		return html(b.optString("title"), s.toString());
	}

	/** The news home page, or the broadcasts under one tag (label). */
	static Object indexPage(Req q) throws Exception {
		String label = q.param("label");
		StringBuilder s = new StringBuilder();
		for (String k : new String[] { "broads", "zhima" })
			for (JSONObject b : objs(store.data.optJSONArray(k)))
				if (label.isEmpty() || label.equals(b.optString("tagText")))
					s.append(link(SITE + "/broad/info.do?id=" + b.getLong("id"), b.optString("title")));
		return html(label.isEmpty() ? "萌宝播报" : "#" + label + "#", s.toString());
	}

	static Object postPage(Req q) throws Exception {
		Post p = post(q.longParam("id"));
		return html(nick(store.users.get(p.uid)), "<p>" + esc(p.content) + "</p>" + link(SITE + "/user/userinfo.do?uid=" + p.uid, "作者"));
	}

	/** Other pages the app opens in a web view: a title and links into the app's screens. */
	static Object simplePage(Req q) throws Exception {
		String name = q.param("name").isEmpty() ? q.key : q.param("name");
		JSONArray d = store.data.getJSONArray("labels");
		return html(name, link(SITE + "/broad/info.do?id=101", "播报详情") + link(SITE + "/microblog/label_contentlist.do?label=" + enc(d.getString(0)), "#" + d.getString(0) + "#")
				+ link(SITE + "/user/userinfo.do?uid=142393", "萌宝小编") + link(SITE + "/user/user_bloglist.do?uid=142393", "小编的帖子")
				+ link(SITE + "/microblog/area_contentlist.do?area_id=1", "孕期妈妈") + link(BASE + "/pic/page.png?act=d", "图片")
				+ link(BASE + "/wbcportal/more/page.do?name=next", "下一页"));
	}
}
