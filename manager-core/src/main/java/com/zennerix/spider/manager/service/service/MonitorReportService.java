/*
 * Declares paged monitoring queries. Each takes one SpiderMonitorReportDto as both filter and
 * paging input and returns a MyBatis-Plus Page. The error query returns SpiderExceptionMonitorVo
 * rows; every other query returns SpiderMonitorReportVo rows.
 */
package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.manager.model.dto.SpiderMonitorReportDto;
import com.zennerix.spider.manager.model.vo.SpiderExceptionMonitorVo;
import com.zennerix.spider.manager.model.vo.SpiderMonitorReportVo;

/**
 * 异常监控报告接口类
 */
public interface MonitorReportService {

    Page<SpiderMonitorReportVo> getSitePageList(SpiderMonitorReportDto monitorReportDto);

    Page<SpiderMonitorReportVo> getAppPageList(SpiderMonitorReportDto monitorReportDto);

    /**
     * 爬虫错误日志查询
     * @param monitorReportDto
     * @return
     */
    Page<SpiderExceptionMonitorVo> getErrorPageList(SpiderMonitorReportDto monitorReportDto);

    /**
     * 根据批次号，查询各个阶段总量状态
     * @param spiderMonitorReportDto
     * @return
     */
    Page<SpiderMonitorReportVo> getReportBySerialNum(SpiderMonitorReportDto spiderMonitorReportDto);
}
