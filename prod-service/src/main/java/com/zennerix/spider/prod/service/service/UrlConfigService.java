package com.zennerix.spider.prod.service.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.prod.model.dao.UrlConfig;

/**
 * <p>
 * url规则配置表 服务类
 * </p>
 *
 */
public interface UrlConfigService extends IService<UrlConfig> {

}
