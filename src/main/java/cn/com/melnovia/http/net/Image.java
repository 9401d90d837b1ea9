package cn.com.melnovia.http.net;

import com.sellatro.baby.core.utils.Md5Utils;

import java.net.URL;

/**
 * A picture for ImageLoader: its address, the site sent as Referer, and where it is stored under
 * the image folder (a folder per host, a file named by the MD5 of the address).
 */
public class Image {
	private String url;
	private String host = "";
	private String path = "";
	private String name;

	public Image(String url) {
		this.url = url;
		// String.valueOf turns a null url into "null", so a name is always made; new URL then
		// throws and is caught.
		this.name = Md5Utils.MD5(String.valueOf(url));
		try {
			URL u = new URL(url);
			host = u.getProtocol() + "://" + u.getAuthority() + "/";
			path = u.getHost() + "/";
		} catch (Exception e) {
			// Not an address: ImageLoader fails on it when loading.
		}
	}

	public String getUrl() {
		return url;
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}
}
