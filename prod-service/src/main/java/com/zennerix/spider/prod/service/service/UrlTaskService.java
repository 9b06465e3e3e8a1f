package com.zennerix.spider.prod.service.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.prod.model.dao.UrlTask;

/**
 * 描述：url任务表
 *
 */
public interface UrlTaskService extends IService<UrlTask> {

}
