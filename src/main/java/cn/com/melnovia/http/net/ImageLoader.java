/*
 * Loads a Drawable for an Image, first from a map of soft references keyed by its URL, then on a
 * pool thread from a file under the app's image directory or, when that file is absent, by
 * downloading it into that file. loadDrawable returns a cached Drawable at once; otherwise it
 * returns null, queues a task that fills the map, and later passes the result, possibly null, to
 * ImageCallback through a Handler. Callers and workers share the map under its own monitor, while
 * disk and network work runs under a separate lock.
 */
package cn.com.melnovia.http.net;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.core.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

	// 以图片地址为键的软引用内存缓存
	private HashMap<String, SoftReference<Drawable>> imageCache;

	/**
	 * Unbounded work queue for the executor; the executor takes it at construction.
	 */
	private BlockingQueue queue;

	private ThreadPoolExecutor executor;

	/**
	 * Zero-length array used only as the monitor that loadImageFromUrl holds.
	 */
	private byte[] lock = new byte[0];

	public ImageLoader() {

		this.imageCache = new HashMap<String, SoftReference<Drawable>>();
		this.queue = new LinkedBlockingQueue();
		// Five core threads, eight maximum, 180-second keep-alive; with an unbounded queue, tasks
		// wait in the queue once five threads are busy rather than growing the pool.
		this.executor = new ThreadPoolExecutor(5, 8, 180, TimeUnit.SECONDS,
				queue);

	}

	public void clear() {

		synchronized (imageCache) {
		Set<String> key = imageCache.keySet();

		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String _key = it.next();
			SoftReference<Drawable> softRef = imageCache.get(_key);
			it.remove();
			Drawable bmp = softRef.get();
		}
		}

		// After this the loader holds no cache, queue or executor, so later loading needs a new
		// ImageLoader.
		imageCache = null;

		queue = null;
		executor = null;

	}

	public Drawable loadDrawable(final Context context, final Image image,
			final ImageCallback extras) {

		final String imageUrl = image.getUrl();

		final HashMap<String, SoftReference<Drawable>> cache = imageCache;

		// 先从内存缓存中取
		synchronized (cache) {
		// An entry whose referent the garbage collector has cleared is removed, so the call falls
		// through to a fresh load.
		if (imageCache.containsKey(imageUrl)) {

			SoftReference<Drawable> softRef = imageCache.get(imageUrl);

			if (softRef != null) {
				Drawable bmp = softRef.get();
				if (bmp != null) {
					return bmp;
				} else {
					imageCache.remove(imageUrl);
				}
			} else {
				imageCache.remove(imageUrl);
			}

		}
		}

		// The no-argument Handler binds to the calling thread's Looper, so the callback runs on
		// the thread that called loadDrawable, which must have a Looper.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				extras.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		// 在线程池中从本地文件或网络加载图片
		executor.execute(new Runnable() {
			@Override
			public void run() {

				Drawable drawable = loadImageFromUrl(context, image);
				if (drawable != null) {
					synchronized (cache) {
						cache.put(imageUrl, new SoftReference<Drawable>(
								drawable));
					}

				}

				// A null Drawable is still delivered, so the callback also signals a failed load.
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});

		// Null here means the image is loading and will arrive through the callback.
		return null;
	}

	private Drawable loadImageFromUrl(Context context, Image image) {

		// A single lock for all workers, so only one image is read or downloaded at a time even
		// with five pool threads.
		synchronized (lock) {

			Drawable drawable = null;

			String imageUrl = image.getUrl();

			if (StringUtils.isEmpty(imageUrl)) {
				return drawable;
			}

			String imageUrlName = image.getName();
			String imageUrlPath = image.getPath();

			// The directory is the app image directory with the image's path appended; the file
			// name is added below.
			File dir = new File(String.valueOf(ManageApp.getImageFileDir(context))
					+ imageUrlPath);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			File srcFile = new File(dir, imageUrlName);

			// A file already on disk is decoded directly, with no network request.
			if (srcFile.exists() || srcFile.isDirectory()) {

				drawable = BitmapDrawable.createFromPath(srcFile.toString());

			} else {

				// The download goes to a name ending in .tmp and is renamed only after a full
				// read, so a partial download never shows up under the final name checked above.
				File dstFile = new File(dir, imageUrlName.concat(".tmp"));

				FileOutputStream fos = null;
				InputStream is = null;
				HttpURLConnection conn = null;

				try {

					fos = new FileOutputStream(dstFile);

					URL url = new URL(imageUrl);

					conn = (HttpURLConnection) url.openConnection();
					// 600000 ms, that is ten minutes to connect.
					conn.setConnectTimeout(600000);
					conn.setRequestProperty("Connection", "keep-alive");
					conn.setRequestProperty("Referer", image.getHost());

					is = new BufferedInputStream(conn.getInputStream());

					int respCode = conn.getResponseCode();

					// Any status other than 200 returns null; the finally block still closes the
					// streams and disconnects.
					if (respCode == HttpURLConnection.HTTP_OK) {

						int ch;
						// Copies in 500-byte chunks until read returns -1.
						byte[] buf = new byte[500];

						ch = is.read(buf);

						while (ch != -1) {
							fos.write(buf, 0, ch);
							ch = is.read(buf);
						}

						// Decoded from the temporary file before it is renamed.
						drawable = BitmapDrawable.createFromPath(dstFile
								.toString());

						dstFile.renameTo(srcFile);

					} else {
						return null;
					}

				} catch (IOException ex) {
					exception(ex);
				} catch (OutOfMemoryError e) {
					LogUtils.logThrowable(e);
				} finally {

					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							exception(e);
						}
					}

					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							exception(e);
						}
					}

					if (conn != null) {
						conn.disconnect();
					}

				}
			}
			return drawable;
		}
	}

	private void exception(Exception e) {
		LogUtils.logThrowable(e);
	}

	public interface ImageCallback {

		public void imageLoaded(Drawable imageDrawable, String imageUrl);

	}

}
