package com.zennerix.spider.manager.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.manager.model.dao.VirtualUserSource;

/**
 * @Description: 虚拟账号源表Mapper
 */
public interface VirtualUserSourceMapper extends BaseMapper<VirtualUserSource> {

}
