/*
 * Service contract for spider warn-report records, combining the inherited MyBatis-Plus IService
 * CRUD operations with a single paged query built from a SpiderWarnReportDto.
 */
package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.SpiderWarnReport;
import com.zennerix.spider.manager.model.dto.SpiderWarnReportDto;

public interface SpiderWarnReportService extends IService<SpiderWarnReport> {

    /**
     * 分页查询
     *
     * @param dto 请求dto
     * @return 查询结果
     */
    Page<SpiderWarnReport> selectPage(SpiderWarnReportDto dto);
}
