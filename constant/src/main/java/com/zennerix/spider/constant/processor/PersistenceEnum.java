/*
 * Kinds of stored content; getName returns the same text as name().
 */
package com.zennerix.spider.constant.processor;

public enum PersistenceEnum {
    NEWS,
    NEWSCOMMENT,
    NEWSVIDEO,
    VIDEO,
    VIDEOCOMMENT,
    WECHAT,
    WECHATACCOUNT,
    WECHATNEWS,
    WORK,
    COMPANY,
    COUPON;

    public String getName() {
        return name();
    }
}
