/*
 * MyBatis-Plus generic CRUD access to FilterStrategy records, with no custom queries.
 */
package com.zennerix.spider.manager.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.manager.model.dao.FilterStrategy;

public interface FilterStrategyMapper extends BaseMapper<FilterStrategy> {
}
