package com.zennerix.spider.manager.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.manager.model.dto.SpiderReportDto;
import com.zennerix.spider.manager.model.vo.SpiderReportVo;

import javax.servlet.http.HttpServletResponse;

/** 
 * 爬虫日志统计分析数据服务类接口层
 *
 */
public interface SpiderReportService {
    /** 
     * 地区资讯网数据分页查询
     */
    Page<SpiderReportVo> getAreaReport(SpiderReportDto spiderReportDto, boolean containsNews, boolean containsWechatNews) throws Exception;
    /** 
     * 地区资讯网数据导出
     */
    Boolean exportAreaReport(SpiderReportDto spiderReportDto, boolean containsNews, boolean containsWechatNews, HttpServletResponse response) throws Exception;
    /** 
     * 资讯网站数据分页查询
     */
    Page<SpiderReportVo> getNewsSiteReport(SpiderReportDto spiderReportDto) throws Exception;
    /** 
     * 资讯网站数据导出
     */
    Boolean exportNewsSiteReport(SpiderReportDto spiderReportDto, HttpServletResponse response) throws Exception;
    /** 
     * 微信资讯源数据分页查询
     */
    Page<SpiderReportVo> getWechatNewsAccountReport(SpiderReportDto spiderReportDto) throws Exception;
    /** 
     * 微信资讯源数据导出
     */
    Boolean exportWechatNewsAccountReport(SpiderReportDto spiderReportDto, HttpServletResponse response) throws Exception;
}
