/*
 * Lists URL tasks one page at a time, highest id first, through the MyBatis-Plus base service's
 * selectPage with an otherwise unfiltered wrapper.
 */
package com.zennerix.spider.manager.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.manager.dal.mapper.UrlTaskMapper;
import com.zennerix.spider.manager.model.dao.UrlTask;
import com.zennerix.spider.manager.model.dto.UrlTaskDto;
import com.zennerix.spider.manager.service.UrlTaskService;

import org.springframework.stereotype.Service;

/**
 * 任务管理服务实现类
 */
@Service
public class UrlTaskServiceImpl extends ServiceImpl<UrlTaskMapper, UrlTask> implements UrlTaskService {

    @Override
    public Page<UrlTask> selectPage(UrlTaskDto urlTaskDto) {
        // Page number and size come straight from the DTO; MyBatis-Plus counts the current page
        // from 1.
        Page<UrlTask> page = new Page<>(urlTaskDto.getPageNum(), urlTaskDto.getPageSize());
        EntityWrapper<UrlTask> entityWrapper = new EntityWrapper<>();
        // false gives descending order, so newer rows with larger ids come first.
        entityWrapper.orderBy("id", false);
        return selectPage(page, entityWrapper);
    }
}
