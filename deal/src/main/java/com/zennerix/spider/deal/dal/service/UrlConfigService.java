/*
 * Service over url configuration rows that adds one lookup by serial number and original url to
 * IService.
 */
package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.UrlConfig;

public interface UrlConfigService extends IService<UrlConfig> {

    /**
     * 按流水号和原始url查询配置
     */
    UrlConfig getConfigBySerialNum(String serialNum, String originUrl);
}
