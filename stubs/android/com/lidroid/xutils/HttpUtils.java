// Stand-in for xUtils 2 HttpUtils (com.lidroid.xutils), which no registry serves: a small working replacement that
// hands the request to Apache HttpClient 4.5 on a background thread and reports to the callback on the main thread.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpUtils {

	/** A plain-http client: android-all carries its own org.apache.http.conn.ssl classes, which HttpClient's TLS factory clashes with. */
	static CloseableHttpClient client() {
		return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
	}

	/** Saves url into the file target. The whole file is fetched each time and kept under the given name. */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename, final RequestCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		Thread t = new Thread(new Runnable() {
			public void run() {
				final File file = new File(target);
				Runnable done;
				try {
					// An https url finds no registered scheme in this stub and ends in onFailure;
					// xUtils HttpUtils fetches https as well.
					CloseableHttpClient client = client();
					try {
						CloseableHttpResponse resp = client.execute(new HttpGet(url));
						int code = resp.getStatusLine().getStatusCode();
						if (code >= 300) {
							throw new HttpException(code + " " + resp.getStatusLine().getReasonPhrase());
						}
						HttpEntity entity = resp.getEntity();
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						InputStream in = entity.getContent();
						OutputStream out = new FileOutputStream(file);
						long n = 0;
						byte[] buf = new byte[8192];
						for (int r; (r = in.read(buf)) != -1; n += r) {
							out.write(buf, 0, r);
						}
						out.close();
						in.close();
						final long size = n;
						done = new Runnable() {
							public void run() {
								callBack.onLoading(size, size, false);
								callBack.onSuccess(new ResponseInfo<File>(file));
							}
						};
					} finally {
						client.close();
					}
				} catch (final Exception e) {
					file.delete();
					done = new Runnable() {
						public void run() {
							callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), e.getMessage());
						}
					};
				}
				main.post(done);
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
