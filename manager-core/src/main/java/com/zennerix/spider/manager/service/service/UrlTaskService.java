/*
 * Extends the generic MyBatis-Plus IService over UrlTask records with one paged query driven by a
 * UrlTaskDto.
 */
package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.UrlTask;
import com.zennerix.spider.manager.model.dto.UrlTaskDto;

public interface UrlTaskService extends IService<UrlTask> {
    Page<UrlTask> selectPage(UrlTaskDto urlTaskDto);
}
