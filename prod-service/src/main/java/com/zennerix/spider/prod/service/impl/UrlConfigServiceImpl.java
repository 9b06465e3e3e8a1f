package com.zennerix.spider.prod.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.prod.dal.mapper.UrlConfigMapper;
import com.zennerix.spider.prod.model.dao.UrlConfig;
import com.zennerix.spider.prod.service.UrlConfigService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * url规则配置表 服务实现类
 * </p>
 *
 */
@Service
public class UrlConfigServiceImpl extends ServiceImpl<UrlConfigMapper, UrlConfig> implements UrlConfigService {

}
