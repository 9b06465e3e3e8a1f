/*
 * Comment sources; getName returns the constant name unchanged.
 */
package com.zennerix.spider.constant.processor;

public enum CommentEnum {
    HTML,
    SINA,
    NETEASE,
    TOUTIAO,
    SOHU,
    TENCENT,
    DOUYIN;

    public String getName() {
        return name();
    }
}
