/*
 * Kinds of crawled URLs; getValue returns the constant name, the same text MonitorHelper stores.
 */
package com.zennerix.spider.constant.url;

public enum UrlTypeEnum {
    URL_LIST,
    URL_DETAIL,
    URL_COMMENT,
    URL_IMAGE;

    public String getValue() {
        return name();
    }
}
