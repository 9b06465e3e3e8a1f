/*
 * Keyword strings for WeChat article fields, plus a fallback account name; the values are fixed
 * lower-case text, so they must match the stored keyword exactly.
 */
package com.zennerix.spider.deal.common.constant;

/**
 * 公众号文章内容的关键字（url_ruler.keyword）
 */
public class WechatConstant {

    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String AUTHOR = "author";
    public static final String CHANNEL = "channel";
    public static final String DEPLOY_TIME = "deploy_time";
    public static final String REGION = "region";
    public static final String SOURCE = "source";
    /** 公众号名称 */
    public static final String WECHAT_MP = "wechat_mp";
    /** 列表页取不到公众号名称时去重用的名称 */
    public static final String DEFAULT_WECHAT_PM_NAME = "微信公众号";
}
