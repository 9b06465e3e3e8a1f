package com.zennerix.spider.manager.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.UrlConfig;
import com.zennerix.spider.manager.model.dto.UrlConfigDto;

/** 
 * 动态页配置管理业务处理层接口
 *
 */
public interface UrlConfigService extends IService<UrlConfig> {

    /** 
     * 分页查询动态页配置
     * @param urlConfigDto
     */
    Page<UrlConfig> selectPage(UrlConfigDto urlConfigDto);

    /** 
     * 新增动态页配置
     * @param urlConfig
     */
    boolean add(UrlConfig urlConfig);
}
