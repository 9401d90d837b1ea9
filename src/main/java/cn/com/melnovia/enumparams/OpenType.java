/*
 * Third-party open types; AccountCache puts name() into its open info names.
 */
package cn.com.melnovia.enumparams;

public enum OpenType {
    sina,qq
}
