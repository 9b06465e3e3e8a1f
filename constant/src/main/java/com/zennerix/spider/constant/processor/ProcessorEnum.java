/*
 * Identifiers for processor types, with no fields of their own.
 */
package com.zennerix.spider.constant.processor;

public enum ProcessorEnum {
    HTML,
    KUAIYINSHI,
    WECHAT,
    DOUYIN,
    TOUTIAO,
    IMAGE,
    DATAOKE,
    WECHATACCOUNT,
    WECHATNEWS,
    LIEQI,
    PEARVIDEO,
    YOUMEI,
    TIKTOK,
    TENCENTNEWS,
    WEIBO,
    HOMETODAY,
    NIANGAO,
    KUAISHOU,
    BAIDU_SV,
    XIGUA,
    IFENG,
    FORUM_POST_WEIBO,
    FORUM_POST_108SQ,
    FORUM_POST_19LOU;

    /**
     * Returns name(), so WECHAT yields "WECHAT"; renaming a constant changes the string that
     * stored values must match.
     */
    public String getName() {
        return name();
    }
}
