package com.zennerix.spider.manager.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.FilterStrategy;
import com.zennerix.spider.manager.model.dto.FilterStrategyDto;

/** 
 * 爬虫过滤策略业务处理层
 *
 */
public interface FilterStrategyService extends IService<FilterStrategy> {

    /**
     * 插入策略
     * @param filterStrategy
     */
    @Override
    boolean insert(FilterStrategy filterStrategy);

    /**
     * 更新策略
     * @param filterStrategy
     */
    boolean update(FilterStrategy filterStrategy);

    /**
     * 删除策略
     * @param id
     */
    boolean delete(Long id);

    /**
     * 分页查询策略
     * @param filterStrategyDto
     */
    Page<FilterStrategy> selectPage(FilterStrategyDto filterStrategyDto);

    /**
     * 策略刷新
     */
    boolean refresh();
}
