/*
 * Declares report queries, each paired with an export variant. A query returns a Page of
 * SpiderReportVo. Its export takes the same inputs plus an HttpServletResponse to write to, and
 * returns a Boolean. Every method may throw a checked Exception.
 */
package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.manager.model.dto.SpiderReportDto;
import com.zennerix.spider.manager.model.vo.SpiderReportVo;

import javax.servlet.http.HttpServletResponse;

/**
 * 当日抓取情况
 */
public interface SpiderReportService {

	Page<SpiderReportVo> getAreaReport(SpiderReportDto spiderReport,boolean containsNews,boolean containsWechatNews) throws Exception;

	/**
	 * Takes the same report DTO and the same two boolean flags as getAreaReport.
	 */
	Boolean exportAreaReport(SpiderReportDto spiderReport,boolean containsNews,boolean containsWechatNews,HttpServletResponse response) throws Exception;
	
    Page<SpiderReportVo> getNewsSiteReport(SpiderReportDto spiderReport)throws Exception;

	Boolean exportNewsSiteReport(SpiderReportDto spiderReport,HttpServletResponse response)throws Exception;

    Page<SpiderReportVo> getWechatNewsAccountReport(SpiderReportDto spiderReport)throws Exception;

	Boolean exportWechatNewsAccountReport(SpiderReportDto spiderReport,HttpServletResponse response)throws Exception;
}
