/*
 * Performs one blocking HTTP exchange for an HttpTask with Apache HttpClient and writes the
 * outcome back into the same task. request builds a GET or POST, copies the task's cookies and
 * headers onto a new client and request, and executes it. It then replaces the task's headers and
 * cookies with the response's and stores the status code and body text. The charset chosen at
 * construction encodes outgoing string values and decodes bodies that declare none. Errors
 * propagate to the caller.
 */
package cn.com.melnovia.http.net;

import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.bean.HttpCookie;
import cn.com.melnovia.http.bean.HttpHeader;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.bean.URLEncoderStr;

import com.sellatro.baby.core.utils.LogUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DealHttp {
	private String charset = Http.CHARSET_UTF_8;

	public DealHttp() {

	}

	public DealHttp(String charset) {
		// 未指定编码时使用默认的utf-8
		if (charset != null) {
			this.charset = charset;
		}
	}

	public HttpTask request(HttpTask task) throws Exception {
		// A new client per call means no cookies carry over between requests; cookie state travels
		// only through the task.
		DefaultHttpClient httpClient = getNewHttpClient();

		int method = task.getMethod();
		logInfo("请求方式:" + (method == Http.GET ? "GET" : "POST"));

		HttpUriRequest httpUriRequest;
		// Method values other than Http.GET and Http.POST are rejected before any network access.
		if (method == Http.GET) {
			httpUriRequest = requestForGet(task);
		} else if (method == Http.POST) {
			httpUriRequest = requestForPost(task);
		} else {
			throw new RuntimeException("请检查请求方式");
		}

		if (task.hasHttpCookie()) {
			HttpCookie cookie = task.getHttpCookie();
			CookieStore cookieStore = httpClient.getCookieStore();

			for (int i = 0; i < cookie.size(); i++) {
				logInfo("请求cookie信息:" + cookie.getKey(i));
				BasicClientCookie clientCookie = new BasicClientCookie(cookie.getKey(i),
						cookie.getValue(i));
				clientCookie.setDomain(httpUriRequest.getURI().getHost());
				cookieStore.addCookie(clientCookie);
			}
			httpClient.setCookieStore(cookieStore);
		}

		if (task.hasHttpHeader()) {
			HttpHeader httpHeader = task.getHttpHeader();
			for (int i = 0; i < httpHeader.size(); i++) {
				logInfo("请求头信息:" + httpHeader.getKey(i) + "="
						+ httpHeader.getValue(i));
				// setHeader replaces any earlier header of the same name, so with duplicate keys
				// in HttpHeader the last value is sent.
				httpUriRequest.setHeader(httpHeader.getKey(i),
						httpHeader.getValue(i));
			}
		}

		HttpResponse httpResponse = httpClient.execute(httpUriRequest);

		// The response headers replace the task's request headers, so the callback sees only what
		// the server returned.
		Header[] headers = httpResponse.getAllHeaders();
		HttpHeader httpHeader = new HttpHeader();
		for (int i = 0; i < headers.length; i++) {
			logInfo("返回头信息:" + headers[i].getName() + "="
					+ headers[i].getValue());
			httpHeader.add(headers[i].getName(), headers[i].getValue());
		}

		task.setHttpHeader(httpHeader);

		// The client's cookie store holds both the cookies added above and any the client accepted
		// from the response, so both come back in the task.
		CookieStore cookieStore = httpClient.getCookieStore();
		HttpCookie httpCookie = new HttpCookie();
		List<Cookie> cookies = cookieStore.getCookies();
		for (Cookie cookie : cookies) {
			logInfo("返回Cookie:" + cookie.getName());
			httpCookie.add(cookie.getName(), cookie.getValue());
		}

		task.setHttpCookie(httpCookie);

		// Non-200 statuses do not throw; the code is recorded for the caller to inspect.
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		task.setResponseCode(statusCode);
		logInfo("状态码:" + statusCode);
		// The body is decoded with the server's declared charset, or the task charset when none
		// is given.
		String str = EntityUtils.toString(httpResponse.getEntity(), charset);
		task.setData(str);
		logInfo("返回值:" + str);

		return task;
	}

	private HttpUriRequest requestForGet(HttpTask httpTask) {

		// A GET carries no body; all parameters travel in the URL built by HttpTask.paramForGet.
		String url = httpTask.getUrl() + httpTask.paramForGet();
		logInfo("请求url:" + url);

		return new HttpGet(url);
	}

	/**
	 * 
	 * @param httpTask
	 * @return
	 * @throws Exception
	 */
	private HttpUriRequest requestForPost(HttpTask httpTask) throws Exception {
		HttpParam httpParam = httpTask.getParam();
		String url = httpTask.getUrl();

		logInfo("请求url:" + url);

		HttpEntity httpEntity;
		// Multipart mode sends Files as file parts and every other value as a text part. In form
		// mode a File value falls to String.valueOf instead.
		if (httpTask.isMultipart()) {
			MultipartEntity multipartEntity = new MultipartEntity();
			for (int i = 0; i < httpParam.size(); i++) {
				String key = httpParam.getKey(i);
				Object value = httpParam.getValue(i);
				String className = value.getClass().getName();

				logInfo("请求参数:" + key + "=" + value);

				// String and URLEncoderStr values are encoded to platform-default bytes, decoded
				// back as charset, and sent with that charset declared. When both the platform
				// default and charset are UTF-8 the text is unchanged.
				if (className.equals(Http.CLASSNAME_STRING)) {
					multipartEntity.addPart(
							key,
							new StringBody(new String(
									((String) value).getBytes(), charset),
									Charset.forName(charset)));
				} else if (className.equals(Http.CLASSNAME_FILE)) {
					multipartEntity.addPart(key, new FileBody((File) value));
				} else if (className.equals(Http.CLASSNAME_URLENCODE_STRING)) {
					multipartEntity.addPart(
							key,
							new StringBody(new String(
									((URLEncoderStr) value).getStr().getBytes(),
									charset), Charset.forName(charset)));
				} else {
					// Boxed primitives and other types are sent as String.valueOf text with
					// StringBody's own default charset.
					multipartEntity.addPart(key,
							new StringBody(String.valueOf(value)));
				}
			}
			httpEntity = multipartEntity;
		} else {
			List<BasicNameValuePair> nvpList = new ArrayList<BasicNameValuePair>();
			for (int i = 0; i < httpParam.size(); i++) {
				String key = httpParam.getKey(i);
				Object value = httpParam.getValue(i);
				String className = value.getClass().getName();

				logInfo("请求参数:" + key + "=" + value);

				// Only plain Strings get the byte round trip; other values, URLEncoderStr
				// included, use String.valueOf. UrlEncodedFormEntity then percent-encodes every
				// pair in charset, so a="x y" becomes a=x+y.
				if (className.equals(Http.CLASSNAME_STRING)) {
					nvpList.add(new BasicNameValuePair(key, new String(
							((String) value).getBytes(), charset)));
				} else {
					nvpList.add(new BasicNameValuePair(key, String
							.valueOf(value)));
				}
			}
			httpEntity = new UrlEncodedFormEntity(nvpList, charset);
		}

		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(httpEntity);

		return httpPost;
	}

	private void logInfo(String msg) {
		LogUtils.logInfo(msg);
	}

	/**
	 * Registers plain sockets on port 80 and the default SSLSocketFactory on 443 behind a
	 * thread-safe connection manager, with HTTP/1.1 and a UTF-8 content charset. If any of that
	 * setup throws, a default-configured DefaultHttpClient is returned instead.
	 */
	public DefaultHttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

}
