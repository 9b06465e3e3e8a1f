/*
 * Site categories, each with a string code and a Chinese label, such as national news, local
 * content, coupons and short videos.
 */
package com.zennerix.spider.constant.monitor;

public enum SiteTypeEnum {
    COUNTRY_NEWS("1", "全国新闻"),
    LOCAL_CONTENT("2", "地方内容"),
    LOCAL_TEST_NEWS("3", "地方测试新闻"),
    COUPON("4", "优惠券"),
    VIDEO("5", "小视频"),
    /**
     * The codes extend local content 2 (21, 22) and local news 22 (221, 222, 223), but the enum
     * itself does not link them.
     */
    LOCAL_RECRUIT("21", "地方招聘"),
    LOCAL_NEWS("22", "地方新闻"),
    LOCAL_ACCOUNT("221", "地方公众号"),
    LOCAL_WEBSITE("222", "地方网站"),
    LOCAL_APP("223", "地方app");

    private String code;
    private String name;

    private SiteTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

}
