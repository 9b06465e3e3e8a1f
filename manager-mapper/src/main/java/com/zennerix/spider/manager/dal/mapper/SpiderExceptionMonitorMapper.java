/*
 * Reads and writes SpiderExceptionMonitor records through MyBatis-Plus generic CRUD, plus one
 * custom query.
 */
package com.zennerix.spider.manager.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.manager.model.dao.SpiderExceptionMonitor;
import com.zennerix.spider.manager.model.dto.SpiderMonitorReportDto;
import com.zennerix.spider.manager.model.vo.SpiderExceptionMonitorVo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Description: 异常监控
 */
@Repository
public interface SpiderExceptionMonitorMapper extends BaseMapper<SpiderExceptionMonitor> {

    /**
     * Takes the same DTO type as the monitor report queries and returns view objects, not
     * SpiderExceptionMonitor entities.
     */
    List<SpiderExceptionMonitorVo> getErrorList(SpiderMonitorReportDto dto);

}
