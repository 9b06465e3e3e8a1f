/*
 * Read-side contract for monitor reports: each method takes the same query DTO and returns one
 * page, wrapped in PageHelper's PageInfo, of site rows, app rows or exception rows.
 */
package com.zennerix.spider.monitor.service.service;

import com.zennerix.spider.monitor.facade.model.SpiderExceptionMonitorVo;
import com.zennerix.spider.monitor.facade.model.SpiderMonitorReportDto;
import com.zennerix.spider.monitor.facade.model.SpiderMonitorReportVo;
import com.github.pagehelper.PageInfo;

public interface MonitorReportService {

    PageInfo<SpiderMonitorReportVo> getSitePageList(SpiderMonitorReportDto monitorDto);

    PageInfo<SpiderMonitorReportVo> getAppPageList(SpiderMonitorReportDto monitorDto);

    PageInfo<SpiderExceptionMonitorVo> getErrorPageList(SpiderMonitorReportDto monitorDto);
}
