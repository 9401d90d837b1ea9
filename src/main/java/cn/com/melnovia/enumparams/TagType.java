/*
 * Three tag kinds: at, jinghao and url.
 */
package cn.com.melnovia.enumparams;

public enum TagType {
    at,
    jinghao,
    url
}
