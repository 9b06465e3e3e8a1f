/*
 * Declares filter strategy persistence. FilterStrategyServiceImpl follows each insert, update and
 * delete with a rebuild of the cached active strategies, and refresh rebuilds that whole cache.
 */
package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.FilterStrategy;
import com.zennerix.spider.manager.model.dto.FilterStrategyDto;

public interface FilterStrategyService extends IService<FilterStrategy> {
    @Override
    boolean insert(FilterStrategy filterStrategy);

    boolean update(FilterStrategy filterStrategy);

    boolean delete(Long id);

    Page<FilterStrategy> selectPage(FilterStrategyDto filterStrategyDto);

    boolean refresh();
}
