// Stand-in for xUtils 2 BitmapUtils (com.lidroid.xutils), which no registry serves: a small working replacement that
// fetches the picture over HTTP (or from the app's assets or a local path) on a background thread, keeps a copy in the cache folder,
// decodes it with BitmapFactory and hands the drawable to the callback on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.callback.ImageCallBack;

public class BitmapUtils {
	private Context context;
	private String cacheDir;

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
		this.cacheDir = diskCachePath;
	}

	/** Loads url; the drawable (null when it fails) goes to callBack, or onto the view when there is none. */
	public void display(final View view, final String url, final ImageCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		Thread t = new Thread(new Runnable() {
			public void run() {
				Drawable d = null;
				long size = 0;
				try {
					byte[] data = load(url);
					size = data.length;
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bm != null) {
						d = new BitmapDrawable(context.getResources(), bm);
					}
				} catch (Exception e) {
					// a failed load reports a null drawable
				}
				final Drawable drawable = d;
				final long total = size;
				main.post(new Runnable() {
					public void run() {
						if (callBack != null) {
							callBack.onLoad(total, total);
							callBack.backDrawable(drawable);
						} else if (drawable != null) {
							if (view instanceof ImageView) {
								((ImageView) view).setImageDrawable(drawable);
							} else {
								view.setBackgroundDrawable(drawable);
							}
						}
					}
				});
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private byte[] load(String url) throws Exception {
		boolean remote = url.startsWith("http://") || url.startsWith("https://");
		File cached = null;
		if (remote && cacheDir != null) {
			cached = new File(cacheDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16));
			if (cached.isFile()) {
				return read(new FileInputStream(cached));
			}
		}
		if (url.startsWith("assets/")) {
			return read(context.getAssets().open(url.substring("assets/".length())));
		}
		byte[] data = read(remote ? new URL(url).openStream() : new FileInputStream(url));
		if (cached != null) {
			try {
				cached.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(cached);
				out.write(data);
				out.close();
			} catch (Exception e) {
				// no cache copy; the picture is still shown
			}
		}
		return data;
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int r; (r = in.read(buf)) != -1;) {
				out.write(buf, 0, r);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
