package com.zennerix.spider.prod.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.prod.dal.mapper.UrlTaskMapper;
import com.zennerix.spider.prod.model.dao.UrlTask;
import com.zennerix.spider.prod.service.UrlTaskService;

import org.springframework.stereotype.Service;

/**
 * <p>
 *  url任务服务实现类
 * </p>
 *
 */
@Service
public class UrlTaskServiceImpl extends ServiceImpl<UrlTaskMapper, UrlTask> implements UrlTaskService {

}
