/*
 * Data access for monitor reports: BaseMapper supplies generic CRUD on SpiderMonitorReport, while
 * two extra queries take the same filter DTO and return report view objects per site or per app.
 */
package com.zennerix.spider.monitor.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.monitor.facade.model.SpiderMonitorReportDto;
import com.zennerix.spider.monitor.facade.model.SpiderMonitorReportVo;
import com.zennerix.spider.monitor.model.dao.SpiderMonitorReport;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository; MyBatis provides the implementation at runtime.
 */
@Repository
public interface SpiderMonitorReportMapper extends BaseMapper<SpiderMonitorReport> {

    /**
     * 获取站点报告列表
     */
    List<SpiderMonitorReportVo> getSiteList(SpiderMonitorReportDto dto);

    /**
     * 获取app报告列表
     */
    List<SpiderMonitorReportVo> getAppList(SpiderMonitorReportDto dto);



}
