/*
 * Builder-made record of one account read from a search page: avatar image, mothId, account and
 * display name.
 */
package com.zennerix.spider.manager.model.dto;

import lombok.Builder;
import lombok.Data;

/**
 * 搜狗微信搜索页抽取的公众号信息
 */
@Data
@Builder
public class WechatDownloadDto {

    private String image;

    private String mothId;

    private String account;

    private String accountName;
}
