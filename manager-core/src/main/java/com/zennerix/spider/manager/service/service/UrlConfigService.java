/*
 * Adds a DTO-driven paged query and a boolean-returning add operation to the generic MyBatis-Plus
 * IService over UrlConfig records.
 */
package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.UrlConfig;
import com.zennerix.spider.manager.model.dto.UrlConfigDto;

public interface UrlConfigService extends IService<UrlConfig> {
    Page<UrlConfig> selectPage(UrlConfigDto urlConfigDto);

    boolean add(UrlConfig urlConfig);
}
