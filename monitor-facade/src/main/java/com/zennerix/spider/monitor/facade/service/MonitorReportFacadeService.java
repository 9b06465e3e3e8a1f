/*
 * Remote client for the monitor service's report endpoints: each method POSTs a
 * SpiderMonitorReportDto as the request body and receives a paged result inside a ResponseModel.
 */
package com.zennerix.spider.monitor.facade.service;

import com.zennerix.spider.monitor.facade.model.SpiderExceptionMonitorVo;
import com.zennerix.spider.monitor.facade.model.SpiderMonitorReportDto;
import com.zennerix.spider.monitor.facade.model.SpiderMonitorReportVo;
import com.zennerix.spider.response.ResponseModel;
import com.github.pagehelper.PageInfo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * OpenFeign builds a proxy for this interface at runtime and resolves "monitor-service" by name,
 * so callers inject it like a bean.
 */
@FeignClient(name = "monitor-service")
public interface MonitorReportFacadeService {
    
    @RequestMapping(value = "/monitorReport/getSitePageList", method = RequestMethod.POST)
    ResponseModel<PageInfo<SpiderMonitorReportVo>> getSitePageList(@RequestBody SpiderMonitorReportDto spiderMonitorReportDto);

    @RequestMapping(value = "/monitorReport/getAppPageList", method = RequestMethod.POST)
    ResponseModel<PageInfo<SpiderMonitorReportVo>> getAppPageList(@RequestBody SpiderMonitorReportDto spiderMonitorReportDto);

    /**
     * Takes the same query object as the two list calls above, but returns pages of exception
     * records.
     */
    @RequestMapping(value = "/monitorReport/getErrorPageList", method = RequestMethod.POST)
    ResponseModel<PageInfo<SpiderExceptionMonitorVo>> getErrorPageList(@RequestBody SpiderMonitorReportDto spiderMonitorReportDto);
}
