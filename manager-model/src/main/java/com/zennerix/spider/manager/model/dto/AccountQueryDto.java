/*
 * Builder-made summary of one account for query results: id, account, name, channel, and region
 * code and name.
 */
package com.zennerix.spider.manager.model.dto;

import lombok.Builder;
import lombok.Data;

/**
 * 公众号查询结果
 */
@Data
@Builder
public class AccountQueryDto {

    private Long id;

    private String account;

    private String name;

    private String channel;

    private String regionCode;

    private String regionName;
}
