/*
 * Service contract for spider exception records: the generic MyBatis-Plus IService CRUD operations
 * plus one paged query.
 */
package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.SpiderException;
import com.zennerix.spider.manager.model.dto.SpiderExceptionDto;

public interface SpiderExceptionService extends IService<SpiderException> {

    /**
     * Returns one page of records selected according to the given dto.
     */
    public Page<SpiderException> selectPage(SpiderExceptionDto dto) ;
}
