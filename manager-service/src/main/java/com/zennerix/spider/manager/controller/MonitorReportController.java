/*
 * Serves read-only monitoring queries under /monitorReport: paged site lists, paged app lists,
 * paged error lists and reports found by serial number. Each GET binds its query string into the
 * same SpiderMonitorReportDto, so one DTO type carries the filters for all four calls. The
 * controller only forwards the DTO to the monitor report service and wraps the returned page in a
 * success response.
 */
package com.zennerix.spider.manager.controller;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.manager.model.dto.SpiderMonitorReportDto;
import com.zennerix.spider.manager.model.vo.SpiderExceptionMonitorVo;
import com.zennerix.spider.manager.model.vo.SpiderMonitorReportVo;
import com.zennerix.spider.manager.service.MonitorReportService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "监控日志报表服务")
@RestController
@RequestMapping("/monitorReport")
public class MonitorReportController {

    @Autowired
    private MonitorReportService monitorReportService;

    @ApiOperation("分页查询站点列表")
    @RequestMapping(value = "/getSitePageList", method = RequestMethod.GET)
    public ResponseModel<Page<SpiderMonitorReportVo>> getSitePageList(SpiderMonitorReportDto spiderMonitorReportDto){
        // The site and app lists share the SpiderMonitorReportVo element type and differ only in
        // which service method builds the page.
        return ResponseModelFactory.SUCCESS(monitorReportService.getSitePageList(spiderMonitorReportDto));
    }

    @ApiOperation("分页查询应用列表")
    @RequestMapping(value = "/getAppPageList", method = RequestMethod.GET)
    public ResponseModel<Page<SpiderMonitorReportVo>> getAppPageList(SpiderMonitorReportDto spiderMonitorReportDto){
        return ResponseModelFactory.SUCCESS(monitorReportService.getAppPageList(spiderMonitorReportDto));
    }

    @ApiOperation("分页查询错误列表")
    @RequestMapping(value = "/getErrorPageList", method = RequestMethod.GET)
    public ResponseModel<Page<SpiderExceptionMonitorVo>> getErrorPageList(SpiderMonitorReportDto spiderMonitorReportDto){
        // Unlike the other three queries, this page holds SpiderExceptionMonitorVo records rather
        // than report rows.
        return ResponseModelFactory.SUCCESS(monitorReportService.getErrorPageList(spiderMonitorReportDto));
    }

    @ApiOperation("根据流水号查询报表")
    @RequestMapping(value = "/getReportBySerialNum", method = RequestMethod.GET)
    public ResponseModel<Page<SpiderMonitorReportVo>> getReportBySerialNum(SpiderMonitorReportDto spiderMonitorReportDto){
        // Even though the lookup is by serial number, the result type is still a Page, so clients
        // read it the same way as the list queries.
        return ResponseModelFactory.SUCCESS(monitorReportService.getReportBySerialNum(spiderMonitorReportDto));
    }
}
