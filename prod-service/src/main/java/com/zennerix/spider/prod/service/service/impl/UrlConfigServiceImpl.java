package com.zennerix.spider.prod.service.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.prod.dal.mapper.UrlConfigMapper;
import com.zennerix.spider.prod.model.dao.UrlConfig;
import com.zennerix.spider.prod.service.service.UrlConfigService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 请求配置 注册中心
 * </p>
 *
 */
@Service
public class UrlConfigServiceImpl extends ServiceImpl<UrlConfigMapper, UrlConfig> implements UrlConfigService {

}
