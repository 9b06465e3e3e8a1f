/*
 * Declares three statistics queries without extending BaseMapper, so it offers no generic CRUD,
 * and each query returns its rows as column-to-value maps.
 */
package com.zennerix.spider.manager.dal.mapper;

import com.zennerix.spider.manager.model.dto.SpiderReportDto;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * @Description: 爬虫数据统计上报
 */
@Repository
public interface SpiderReportMapper {

    /**
     * Callers read each row's values by column name, with no compile-time check on keys or value
     * types.
     */
    List<Map<String,Object>> getAreaReport(SpiderReportDto dto);//非账号渠道统计
    List<Map<String,Object>> getNewsSiteReport(SpiderReportDto dto);//新闻渠道按平台统计
    List<Map<String,Object>> getWechatNewsAccountReport(SpiderReportDto dto);//微信公众号/新闻渠道按账号分析统计

}
