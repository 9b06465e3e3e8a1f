/*
 * Shared string constants: four HTTP header names and two Chinese character-set names.
 */
package com.zennerix.spider.constant.http;

public class HttpConstant {
    public static String REFERER = "Referer";
    public static String USER_AGENT = "User-Agent";
    public static String CONTENT_TYPE = "Content-Type";
    public static String COOKIE = "Cookie";
    /**
     * Named as the default charset; its value is the GBK encoding.
     */
    public static final String DEFAULT_CHARSET = "GBK";
    public static final String CHARSET_GB2312 = "gb2312";
}
