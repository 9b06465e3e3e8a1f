/*
 * Looks up a crawl configuration by serial number and url through MyBatis-Plus generic selects.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.deal.dal.mapper.UrlConfigMapper;
import com.zennerix.spider.deal.dal.service.UrlConfigService;
import com.zennerix.spider.deal.model.dao.UrlConfig;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class UrlConfigServiceImpl extends ServiceImpl<UrlConfigMapper, UrlConfig> implements UrlConfigService {

    @Override
    public UrlConfig getConfigBySerialNum(String serialNum, String originUrl) {
        // Both columns must match exactly. With several matches the first row returned is used,
        // and no ordering is applied; with no match the method returns null.
        List<UrlConfig> configs = selectList(new EntityWrapper<UrlConfig>().eq("serial_num", serialNum).eq("url", originUrl));
        return configs.isEmpty() ? null : configs.get(0);
    }
}
