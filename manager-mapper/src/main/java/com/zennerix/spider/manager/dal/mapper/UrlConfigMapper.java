/*
 * MyBatis-Plus generic CRUD access to UrlConfig records, with no custom queries.
 */
package com.zennerix.spider.manager.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.manager.model.dao.UrlConfig;

public interface UrlConfigMapper extends BaseMapper<UrlConfig> {

}
