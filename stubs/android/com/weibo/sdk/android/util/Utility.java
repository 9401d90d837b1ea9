// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service this build cannot reach: URL query helpers.
package com.weibo.sdk.android.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

import android.os.Bundle;

import com.weibo.sdk.android.WeiboParameters;

public class Utility {
	/** k1=v1&k2=v2, URL-encoded. */
	public static String encodeUrl(WeiboParameters params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < params.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=').append(URLEncoder.encode(params.getValue(i), "UTF-8"));
			}
		} catch (Exception e) {
			// UTF-8 is always there
		}
		return sb.toString();
	}

	/** The parameters of the query and of the fragment (where the token redirect puts them) of url. */
	public static Bundle parseUrl(String url) {
		Bundle b = new Bundle();
		int q = url.indexOf('?');
		int h = url.indexOf('#');
		if (q >= 0) {
			decode(url.substring(q + 1, h > q ? h : url.length()), b);
		}
		if (h >= 0) {
			decode(url.substring(h + 1), b);
		}
		return b;
	}

	private static void decode(String s, Bundle b) {
		for (String pair : s.split("&")) {
			int e = pair.indexOf('=');
			if (e > 0) {
				try {
					b.putString(URLDecoder.decode(pair.substring(0, e), "UTF-8"), URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
				} catch (Exception ex) {
					// a malformed pair is skipped
				}
			}
		}
	}
}
