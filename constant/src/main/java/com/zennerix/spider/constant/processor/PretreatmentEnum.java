package com.zennerix.spider.constant.processor;

/**
 * 下载预处理类型，与 url_config.pretreatment_type 及预处理 bean "pretreatment_" + 小写名称 对应
 */
public enum PretreatmentEnum {
    /**
     * Matched by name text, so renaming a constant breaks the mapping described above.
     */
    URL,
    LIST_TO_DETAIL,
    COOKIE,
    COUPON,
    DOUYIN,
    TIKTOK,
    LIEQI,
    WECHAT_ACCOUNT,
    WECHAT_CONTENT,
    HOME_TODAY,
    KUAISHOU,
    NIANGAO,
    BAIDU_SV
}
