/*
 * MyBatis-Plus mapper giving generic CRUD on url_task rows through BaseMapper.
 */
package com.zennerix.spider.prod.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.prod.model.dao.UrlTask;

public interface UrlTaskMapper extends BaseMapper<UrlTask> {

}
