/*
 * Stamps the same set of request headers onto four carriers: an HttpURLConnection, an Apache
 * HttpPost or HttpGet, the app's HttpHeader, or a new Map. Each method asks AccountManager whether
 * a user is signed in, and only then adds the uid and cookie from UserParameters. Platform,
 * version name, machine id, channel, user agent and emoji encoding are added every time. Values
 * come from ManageApp's lazily filled fields and from a user agent cached in this instance, so a
 * header added to one method must be added to all four to keep requests alike.
 */
package cn.com.melnovia.manager;

import android.content.Context;
import android.os.Build;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.http.bean.HttpHeader;
import cn.com.melnovia.manage.ManageApp;

import com.sellatro.baby.core.utils.LogUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HeadManager {
	private Context context;
	private final String DEFAULT_USER_AGENT = "SellatroBaby";
	/**
	 * Null until getUserAgent first builds it; each HeadManager instance builds its own.
	 */
	private String LOCAL_USER_AGENT = null;

	public HeadManager(Context context) {
		this.context = context;
	}

	public HttpURLConnection setConn(HttpURLConnection conn) {
		// Checked on every call, so a login or logout between requests changes the headers of
		// later requests.
		boolean hasUser = AccountManager.getInstance().hasUser(context);
		LogUtils.logInfo("setConn hasUser:" + hasUser);
		if (hasUser) {
			conn.setRequestProperty("x-uid", UserParameters.getUid(context));
			conn.setRequestProperty("x-cookie", UserParameters.getCookie(context));
		}
		// setRequestProperty replaces a property of the same name, so a connection that already
		// carries these headers gets them overwritten.
		conn.setRequestProperty("x-platform", ManageApp.getPlatform());
		conn.setRequestProperty("x-client-version",
				ManageApp.getVersionName(context));
		conn.setRequestProperty("x-machine-id",
				ManageApp.getMachineId(context));
		conn.setRequestProperty("x-channel-id", ManageApp.getChannelID());
		conn.setRequestProperty("X-Platform-UA", getUserAgent());
		conn.setRequestProperty("Accept-Emoji-Encoding", "Emoji-Android-SB");
		return conn;
	}

	public HttpPost setHttpPost(HttpPost httpPost) {
		boolean hasUser = AccountManager.getInstance().hasUser(context);
		LogUtils.logInfo("setHttpPost hasUser:" + hasUser);
		if (hasUser) {
			// setHeader replaces any header of the same name rather than adding a second one.
			httpPost.setHeader("x-uid", UserParameters.getUid(context));
			httpPost.setHeader("x-cookie", UserParameters.getCookie(context));
		}
		httpPost.setHeader("x-platform", ManageApp.getPlatform());
		httpPost.setHeader("x-client-version",
				ManageApp.getVersionName(context));
		httpPost.setHeader("x-machine-id", ManageApp.getMachineId(context));
		httpPost.setHeader("x-channel-id", ManageApp.getChannelID());
		httpPost.setHeader("X-Platform-UA", getUserAgent());
		httpPost.setHeader("Accept-Emoji-Encoding", "Emoji-Android-SB");
		return httpPost;
	}

	public HttpGet setHttpGet(HttpGet httpGet) {
		boolean hasUser = AccountManager.getInstance().hasUser(context);
		LogUtils.logInfo("setHttpGet hasUser:" + hasUser);
		if (hasUser) {
			httpGet.setHeader("x-uid", UserParameters.getUid(context));
			httpGet.setHeader("x-cookie", UserParameters.getCookie(context));
		}
		httpGet.setHeader("x-platform", ManageApp.getPlatform());
		httpGet.setHeader("x-client-version",
				ManageApp.getVersionName(context));
		httpGet.setHeader("x-machine-id", ManageApp.getMachineId(context));
		httpGet.setHeader("x-channel-id", ManageApp.getChannelID());
		httpGet.setHeader("X-Platform-UA", getUserAgent());
		httpGet.setHeader("Accept-Emoji-Encoding", "Emoji-Android-SB");
		return httpGet;
	}

	public HttpHeader getHeader(HttpHeader head) {
		if (head == null) {
			// A null argument gets a fresh HttpHeader, so callers can rely on the return value
			// either way.
			head = new HttpHeader();
		}
		boolean hasUser = AccountManager.getInstance().hasUser(context);
		LogUtils.logInfo("HttpHeader getHeader hasUser:" + hasUser);
		if (hasUser) {
			head.add("x-uid", UserParameters.getUid(context));
			head.add("x-cookie", UserParameters.getCookie(context));
		}
		head.add("x-platform", ManageApp.getPlatform());
		head.add("x-client-version", ManageApp.getVersionName(context));
		head.add("x-machine-id", ManageApp.getMachineId(context));
		head.add("x-channel-id", ManageApp.getChannelID());
		head.add("X-Platform-UA", getUserAgent());
		head.add("Accept-Emoji-Encoding", "Emoji-Android-SB");
		return head;
	}

	public Map<String,String> getHeader() {
		Map<String,String> head = new HashMap<String,String>();
		boolean hasUser = AccountManager.getInstance().hasUser(context);
		LogUtils.logInfo("Map getHeader hasUser:" + hasUser);
		if (hasUser) {
			head.put("x-uid", UserParameters.getUid(context));
			head.put("x-cookie", UserParameters.getCookie(context));
			LogUtils.logInfo("x-uid:"+UserParameters.getUid(context));
		}else{
			// Only the map form sends an empty cookie when nobody is signed in; the other three
			// leave cookie headers out entirely.
			head.put("cookie", "");
		}
		head.put("x-platform", ManageApp.getPlatform());
		head.put("x-client-version", ManageApp.getVersionName(context));
		head.put("x-machine-id", ManageApp.getMachineId(context));
		head.put("x-channel-id", ManageApp.getChannelID());
		String userAgent=getUserAgent();
		LogUtils.logInfo("userAgent:"+userAgent);
		// Calls getUserAgent again, which returns the same cached string as userAgent above.
		head.put("X-Platform-UA", getUserAgent());
		head.put("Accept-Emoji-Encoding", "Emoji-Android-SB");
		return head;
	}

	/**
	 * 获取UserAgent
	 * 
	 * @return
	 */
	public final String getUserAgent() {
		// Built once per HeadManager instance. Example: "SellatroBaby/1.2 Android/4.0(MODEL)".
		if (LOCAL_USER_AGENT == null) {
			// Joins the fixed product name, the app version name from ManageApp, the Android
			// release and the device model.
			StringBuilder mStringBuilder = new StringBuilder();
			mStringBuilder.append(DEFAULT_USER_AGENT).append("/")
					.append(getVersion()).append(" Android/");
			mStringBuilder.append(Build.VERSION.RELEASE).append("(");
			mStringBuilder.append(Build.MODEL + ")");
			LOCAL_USER_AGENT = mStringBuilder.toString();

		}
		return LOCAL_USER_AGENT;
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public String getVersion() {
		// This is the same lazily cached value that is sent in x-client-version, so the two
		// headers agree.
		return ManageApp.getVersionName(context);
	}
}
