/*
 * Service contract for spider warn-rate records: the generic MyBatis-Plus IService CRUD methods
 * plus one paged query whose criteria are taken from a SpiderWarnRateDto.
 */
package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.SpiderWarnRate;
import com.zennerix.spider.manager.model.dto.SpiderWarnRateDto;

public interface SpiderWarnRateService extends IService<SpiderWarnRate> {

    /**
     * 分页查询
     *
     * @param dto 请求dto
     * @return 查询结果
     */
    Page<SpiderWarnRate> selectPage(SpiderWarnRateDto dto);
}
