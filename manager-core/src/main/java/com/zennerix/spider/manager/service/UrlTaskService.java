package com.zennerix.spider.manager.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.UrlTask;
import com.zennerix.spider.manager.model.dto.UrlTaskDto;

/** 
 * 地市地址管理服务类接口
 *
 */
public interface UrlTaskService extends IService<UrlTask> {
    /**
     * 分页查询地市地址
     */
    Page<UrlTask> selectPage(UrlTaskDto urlTaskDto);
}
