package cn.com.melnovia.model;

import cn.com.melnovia.http.bean.HttpParam;

/**
 * Request parameters under the name the older APIs use; the same as HttpParam.
 */
public class HttpParameters extends HttpParam {
}
