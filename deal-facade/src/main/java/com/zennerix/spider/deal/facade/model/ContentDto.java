/*
 * Query conditions for a content list: a persistence type name, paging values and a start day.
 */
package com.zennerix.spider.deal.facade.model;

import lombok.Data;

/**
 * 内容查询条件
 */
@Data
public class ContentDto {
    private String persistenceEnum;
    private Integer currentPage;
    private Integer pageSize;
    /** 开始时间 yyyy-MM-dd */
    private String start;
}
