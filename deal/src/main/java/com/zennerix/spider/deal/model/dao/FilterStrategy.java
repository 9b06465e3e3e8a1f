/*
 * Plain Lombok data holder with no table annotations; its type and state fields are integer codes.
 */
package com.zennerix.spider.deal.model.dao;

import lombok.Data;

/**
 * 过滤策略，manager-service 写入 redis 的 FILTER
 */
@Data
public class FilterStrategy {

    private Long id;
    private String filterContent;
    private Integer filterContentType;
    private Integer filterType;
    private Integer state;
}
