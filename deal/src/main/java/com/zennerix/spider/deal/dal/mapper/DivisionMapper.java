/*
 * MyBatis-Plus mapper for Division with generic CRUD and no custom SQL.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.deal.model.dao.Division;

public interface DivisionMapper extends BaseMapper<Division> {
}
