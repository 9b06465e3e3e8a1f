package com.zennerix.spider.deal.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.deal.model.dao.UrlConfig;

/**
 * Only the generic BaseMapper operations, with no custom SQL.
 */
public interface UrlConfigMapper extends BaseMapper<UrlConfig> {
}
