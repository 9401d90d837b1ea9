// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sharing service this build cannot reach: a shared web page.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
