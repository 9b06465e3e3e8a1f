/*
 * Serves crawl statistics reports under /spiderReport in three forms: by area, by news site and by
 * news account. Each form is available both as a paged query and as a file export. Queries bind a
 * SpiderReportDto from the query string and wrap the service's page in a success response. Exports
 * pass the servlet response to the service, which may write the file into it. The controller then
 * returns null if the response is committed, so no JSON body follows the file bytes. Only the area
 * report takes the two flags that choose which news tables are read.
 */
package com.zennerix.spider.manager.controller;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.manager.model.dto.SpiderReportDto;
import com.zennerix.spider.manager.model.vo.SpiderReportVo;
import com.zennerix.spider.manager.service.SpiderReportService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "爬虫报表服务")
@RestController
@RequestMapping("/spiderReport")
public class SpiderReportController {

	@Autowired
	private SpiderReportService spiderReportService;
	
	@ApiOperation("查询区域报表数据")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "containsNews", value = "是否查询新闻表", required = true, paramType = "query", dataType = "boolean"),
		@ApiImplicitParam(name = "containsWechatNews", value = "是否查询微信新闻表", required = true, paramType = "query", dataType = "boolean")})
	@RequestMapping(value = "/getAreaReport", method = RequestMethod.GET)
	public ResponseModel<Page<SpiderReportVo>> getAreaReport(
			SpiderReportDto spiderReportDto, @RequestParam(value = "containsNews") boolean containsNews,
			@RequestParam(value = "containsWechatNews") boolean containsWechatNews) throws Exception {
		// Both flags are required query parameters, so a request missing either one is rejected by
		// Spring before the service is called.
		return ResponseModelFactory.SUCCESS(spiderReportService.getAreaReport(spiderReportDto, containsNews, containsWechatNews));
	}
	
	@ApiOperation(value = "导出区域报表")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "containsNews", value = "是否查询新闻表", required = true, paramType = "query", dataType = "boolean"),
		@ApiImplicitParam(name = "containsWechatNews", value = "是否查询微信新闻表", required = true, paramType = "query", dataType = "boolean")})
	@RequestMapping(value = "/exportAreaReport", method = RequestMethod.GET)
	public ResponseModel<Boolean> exportAreaReport(SpiderReportDto spiderReportDto, 
			@RequestParam(value = "containsNews") boolean containsNews,
			@RequestParam(value = "containsWechatNews") boolean containsWechatNews,
			HttpServletResponse response) throws Exception {
		// The flags are forwarded as received. If the service leaves the response uncommitted, the
		// client gets an ordinary JSON success that carries the returned boolean.
		Boolean exported = spiderReportService.exportAreaReport(spiderReportDto, containsNews, containsWechatNews, response);
		// the file is already written into the response
		return response.isCommitted() ? null : ResponseModelFactory.SUCCESS(exported);
	}
	
	@ApiOperation(value = "查询站点报表数据")
	@RequestMapping(value = "/getNewsSiteReport", method = RequestMethod.GET)
	public ResponseModel<Page<SpiderReportVo>> getNewsSiteReport(SpiderReportDto spiderReportDto) throws Exception {
		// This report has no table flags, and only the DTO's bound fields reach the service.
		return ResponseModelFactory.SUCCESS(spiderReportService.getNewsSiteReport(spiderReportDto));
	}
	
	@ApiOperation(value = "导出站点报表")
	@RequestMapping(value = "/exportNewsSiteReport", method = RequestMethod.GET)
	public ResponseModel<Boolean> exportNewsSiteReport(SpiderReportDto spiderReportDto, HttpServletResponse response) throws Exception {
		// Same pattern as the area export: a committed response means the file was streamed, and
		// otherwise the boolean goes back as JSON.
		Boolean exported = spiderReportService.exportNewsSiteReport(spiderReportDto, response);
		// the file is already written into the response
		return response.isCommitted() ? null : ResponseModelFactory.SUCCESS(exported);
	}
	
	@ApiOperation(value = "查询微信新闻公众号报表数据")
	@RequestMapping(value = "/getWechatNewsAccountReport", method = RequestMethod.GET)
	public ResponseModel<Page<SpiderReportVo>> getWechatNewsAccountReport(SpiderReportDto spiderReportDto) throws Exception {
		// Like the site report, this query is driven only by the DTO bound from the query string.
		return ResponseModelFactory.SUCCESS(spiderReportService.getWechatNewsAccountReport(spiderReportDto));
	}
	
	@ApiOperation(value = "导出微信新闻公众号报表")
	@RequestMapping(value = "/exportWechatNewsAccountReport", method = RequestMethod.GET)
	public ResponseModel<Boolean> exportWechatNewsAccountReport(SpiderReportDto spiderReportDto, HttpServletResponse response) throws Exception {
		// The response commit check decides between returning nothing after a streamed file and
		// returning a JSON success with the result.
		Boolean exported = spiderReportService.exportWechatNewsAccountReport(spiderReportDto, response);
		// the file is already written into the response
		return response.isCommitted() ? null : ResponseModelFactory.SUCCESS(exported);
	}
	
}
