/*
 * Paged filter-strategy query whose equals and hashCode also compare the inherited page fields;
 * the test queries it by filterContent and filterType.
 */
package com.zennerix.spider.manager.model.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 过滤策略查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FilterStrategyDto extends CommonQueryDto {

    private String filterContent;

    private Integer filterContentType;

    private Integer filterType;

    private Integer state;
}
