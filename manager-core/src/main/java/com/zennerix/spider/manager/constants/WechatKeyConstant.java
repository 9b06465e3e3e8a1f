/*
 * Holds the shared key name for the WeChat account set.
 */
package com.zennerix.spider.manager.constants;

public class WechatKeyConstant {

    public static final String WECHAT_ACCOUNT_SET = "SET:WECHAT:ACCOUNT";
}
