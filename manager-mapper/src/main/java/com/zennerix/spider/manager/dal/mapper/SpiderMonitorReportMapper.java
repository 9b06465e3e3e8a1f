/*
 * Combines MyBatis-Plus generic CRUD on SpiderMonitorReport records with three custom list
 * queries.
 */
package com.zennerix.spider.manager.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.manager.model.dao.SpiderMonitorReport;
import com.zennerix.spider.manager.model.dto.SpiderMonitorReportDto;
import com.zennerix.spider.manager.model.vo.SpiderMonitorReportVo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Description: 采集监控上报
 */
@Repository
public interface SpiderMonitorReportMapper extends BaseMapper<SpiderMonitorReport> {

    /**
     * All three queries take the same SpiderMonitorReportDto type and return SpiderMonitorReportVo
     * lists rather than entities, so the caller picks a query by method, not by parameter shape.
     */
    List<SpiderMonitorReportVo> getSiteList(SpiderMonitorReportDto dto);
    List<SpiderMonitorReportVo> getAppList(SpiderMonitorReportDto dto);
    List<SpiderMonitorReportVo> getReportBySerialNum(SpiderMonitorReportDto dto);

}
