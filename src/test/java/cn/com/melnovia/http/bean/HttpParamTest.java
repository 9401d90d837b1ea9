/*
 * Checks how one set of parameters is encoded for a GET query, a POST form and a multipart POST.
 * task builds the same request each time. post reaches DealHttp's private requestForPost by
 * reflection, which yields the entity without sending anything.
 */
package cn.com.melnovia.http.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.melnovia.http.Http;
import cn.com.melnovia.http.net.DealHttp;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class HttpParamTest {

	private HttpTask task(int method, boolean multipart) {
		HttpTask task = new HttpTask();
		task.setUrl("http://access.portal.example/api/user/login.do");
		task.setMethod(method);
		task.setParam(new HttpParam(multipart));
		task.addParam("account", "a b&c");
		task.addParam("page", 2);
		// This empty value appears in neither the query nor the form asserted below.
		task.addParam("blank", "");
		// Added as a URLEncoderStr, this value goes into the GET query unchanged, while the plain
		// account string is encoded there, with the space as + and & as %26.
		task.getParam().add("enc", new URLEncoderStr("%E5%AD%95"));
		return task;
	}

	private HttpEntity post(HttpTask task) throws Exception {
		Method m = DealHttp.class.getDeclaredMethod("requestForPost", HttpTask.class);
		m.setAccessible(true);
		return ((HttpPost) m.invoke(new DealHttp(), task)).getEntity();
	}

	@Test
	public void getQueryEncodesPlainStringsOnly() {
		assertEquals("?account=a+b%26c&page=2&enc=%E5%AD%95", task(Http.GET, false).paramForGet());
	}

	@Test
	public void postFormCarriesEveryValue() throws Exception {
		// In the form body every value is encoded once more, so each percent sign of the
		// URLEncoderStr becomes %25.
		assertEquals("account=a+b%26c&page=2&enc=%25E5%25AD%2595", EntityUtils.toString(post(task(Http.POST, false))));
	}

	@Test
	public void multipartSendsUrlEncoderStrInTheTaskCharset() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		post(task(Http.POST, true)).writeTo(out);
		String body = out.toString("UTF-8");
		// Only the text from the enc field onward is searched, so the charset and value checks
		// apply to that part.
		String enc = body.substring(body.indexOf("name=\"enc\""));
		assertTrue(body, enc.contains("charset=UTF-8") && enc.contains("%E5%AD%95"));
		assertTrue(body, body.contains("a b&c"));
	}
}
