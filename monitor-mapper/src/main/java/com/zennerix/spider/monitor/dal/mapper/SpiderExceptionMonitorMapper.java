/*
 * Data access for exception monitor records: BaseMapper supplies generic CRUD on
 * SpiderExceptionMonitor, and one extra query maps a report filter to error view objects.
 */
package com.zennerix.spider.monitor.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.monitor.facade.model.SpiderExceptionMonitorVo;
import com.zennerix.spider.monitor.facade.model.SpiderMonitorReportDto;
import com.zennerix.spider.monitor.model.dao.SpiderExceptionMonitor;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Marked as a Spring repository so services can inject it.
 */
@Repository
public interface SpiderExceptionMonitorMapper extends BaseMapper<SpiderExceptionMonitor> {

    /**
     * 获取错误日志列表
     */
    List<SpiderExceptionMonitorVo> getErrorList(SpiderMonitorReportDto dto);


}
