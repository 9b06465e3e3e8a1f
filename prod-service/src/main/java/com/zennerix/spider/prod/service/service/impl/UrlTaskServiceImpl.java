package com.zennerix.spider.prod.service.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.prod.dal.mapper.UrlTaskMapper;
import com.zennerix.spider.prod.model.dao.UrlTask;
import com.zennerix.spider.prod.service.service.UrlTaskService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 爬虫任务 注册中心
 * </p>
 *
 */
@Service
public class UrlTaskServiceImpl extends ServiceImpl<UrlTaskMapper, UrlTask> implements UrlTaskService {

}
