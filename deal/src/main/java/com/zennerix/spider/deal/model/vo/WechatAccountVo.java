/*
 * Lombok bean of area code and name, channel and account; forceUpdate is a Boolean wrapper, so
 * absent means null.
 */
package com.zennerix.spider.deal.model.vo;

import lombok.Data;

/**
 * 新增公众号参数（manager-service 的 AddAccountDto）
 */
@Data
public class WechatAccountVo {

    private String areaCode;
    private String areaName;
    private String channel;
    private String account;
    /** 是否强制更新 */
    private Boolean forceUpdate;
}
