/*
 * Declares four paged queries over crawler monitoring reports: error statistics for websites, the
 * same for apps, the error records of a report, and one more report-row query. Each takes a
 * SpiderMonitorReportDto as its criteria and paging input and returns a MyBatis-Plus Page. Three
 * of them return SpiderMonitorReportVo rows and one returns SpiderExceptionMonitorVo rows.
 */
package com.zennerix.spider.manager.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.manager.model.dto.SpiderMonitorReportDto;
import com.zennerix.spider.manager.model.vo.SpiderExceptionMonitorVo;
import com.zennerix.spider.manager.model.vo.SpiderMonitorReportVo;

/**
 * Because all four queries share one DTO type, a caller must fill whichever fields the chosen
 * implementation reads; the interface itself enforces none.
 */
public interface MonitorReportService {

    /**
     * @Description: 网站错误统计列表分页查询
     * @param spiderMonitorReportDto
     * @return com.baomidou.mybatisplus.plugins.Page<com.zennerix.spider.manager.model.vo.SpiderMonitorReportVo>
     */
    Page<SpiderMonitorReportVo> getSitePageList(SpiderMonitorReportDto spiderMonitorReportDto);

    /**
     * @Description: App错误统计列表分页查询
     * @param spiderMonitorReportDto
     * @return com.baomidou.mybatisplus.plugins.Page<com.zennerix.spider.manager.model.vo.SpiderMonitorReportVo>
     */
    Page<SpiderMonitorReportVo> getAppPageList(SpiderMonitorReportDto spiderMonitorReportDto);

    /**
     * @Description: 查看单个统计报告的错误信息
     * @param spiderMonitorReportDto
     * @return com.baomidou.mybatisplus.plugins.Page<com.zennerix.spider.manager.model.vo.SpiderExceptionMonitorVo>
     */
    Page<SpiderExceptionMonitorVo> getErrorPageList(SpiderMonitorReportDto spiderMonitorReportDto);

    /**
     * @Description: 查看统计报告的错误信息
     * @param spiderMonitorReportDto
     * @return com.baomidou.mybatisplus.plugins.Page<com.zennerix.spider.manager.model.vo.SpiderMonitorReportVo>
     */
    Page<SpiderMonitorReportVo> getReportBySerialNum(SpiderMonitorReportDto spiderMonitorReportDto);

}
