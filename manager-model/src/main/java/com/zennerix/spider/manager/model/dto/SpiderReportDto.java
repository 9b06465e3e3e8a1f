/*
 * Paged crawl-count report query holding the window both as text and as Date values, plus the day
 * list and the content tables counted; the report test expects windows over seven days to be
 * refused.
 */
package com.zennerix.spider.manager.model.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;
import java.util.List;

/**
 * 爬虫数据统计查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SpiderReportDto extends CommonQueryDto {

    /** 开始时间 yyyy-MM-dd HH:mm:ss */
    private String startTime;

    /** 结束时间 yyyy-MM-dd HH:mm:ss(不含) */
    private String endTime;

    private Date startDate;

    private Date endDate;

    /** 统计日期 yyyy-MM-dd */
    private List<String> dateList;

    /** 统计的内容表 */
    private List<String> tableList;
}
