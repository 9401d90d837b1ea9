// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sharing service this build cannot reach: WeChat's answer to a request.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
