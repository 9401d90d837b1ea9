package cn.com.melnovia.http.bean;

/**
 * A parameter value that is already URL-encoded: a GET query takes it as it is, where a plain
 * String would be encoded again.
 */
public class URLEncoderStr {
	private String str;

	/**
	 * The text is stored unchanged; the caller must pass text that is already encoded.
	 */
	public URLEncoderStr(String str) {
		this.str = str;
	}

	public String getStr() {
		return str;
	}

	/**
	 * The text itself, as a form body sends it.
	 */
	@Override
	public String toString() {
		return str;
	}
}
