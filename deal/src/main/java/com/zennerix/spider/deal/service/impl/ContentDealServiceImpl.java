/*
 * Validates requests about stored news content and hands them to the PersistenceService that
 * PersistenceHandlerContext returns for the given persistence-type string. Status changes go
 * straight to that service. Content listing wraps the service's query in PageHelper paging and
 * converts the resulting PageInfo into a MyBatis-Plus Page for the caller.
 */
package com.zennerix.spider.deal.service.impl;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.service.ContentDealService;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.zennerix.spider.deal.service.factory.ProcessorServiceFactory;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 新闻处理接口实现类
 *
 */
@Service
public class ContentDealServiceImpl implements ContentDealService {

    @Autowired
    private ProcessorServiceFactory processorServiceFactory;

    @Autowired
    private PersistenceHandlerContext persistenceHandlerContext;

    /**
     * 新闻修改状态
     *
     * @param persistenceEnum 新闻类别
     * @param status          目标状态
     * @param ids             新闻id
     * @return
     */
    @Override
    public Integer updateStatus(String persistenceEnum, Integer status, Long[] ids) {
        // All input checks run before the handler lookup, so bad input fails with a
        // BaseRunException without reaching storage; status is rejected only when null or above 3,
        // and the method returns whatever the chosen service returns.
        if (StringUtils.isBlank(persistenceEnum)) {
            throw new BaseRunException("【修改状态】存储器枚举为空");
        }
        if (null == status || 3 < status) {
            throw new BaseRunException("【修改状态】状态有误");
        }
        if (null == ids || ids.length == 0) {
            throw new BaseRunException("【修改状态】新闻id为空");
        }
        PersistenceService persistenceService = persistenceHandlerContext.getInstance(persistenceEnum);
        if (null == persistenceService) {
            throw new BaseRunException("【修改状态】存储器为空");
        }
        return persistenceService.updateStatus(status, ids);
    }


    /**
     * 分页查询新闻内容
     *
     * @param contentDto 参数
     * @return
     */
    @Override
    public Page<ContentVo> listContent(ContentDto contentDto) {
        if (null == contentDto) {
            throw new BaseRunException("【查询内容】参数为空");
        }
        if (StringUtils.isBlank(contentDto.getPersistenceEnum())) {
            throw new BaseRunException("【查询内容】存储器为空");
        }
        // Missing paging values default to page 1 with 20 rows and are written back into the
        // caller's dto, so a request with neither set yields the first 20 rows.
        if (null == contentDto.getCurrentPage()) {
            contentDto.setCurrentPage(1);
        }
        if (null == contentDto.getPageSize()) {
            contentDto.setPageSize(20);
        }
        PersistenceService persistenceService = persistenceHandlerContext.getInstance(contentDto.getPersistenceEnum());
        if (null == persistenceService) {
            throw new BaseRunException("【修改状态】存储器为空");
        }
        // PageHelper keeps the page request in a thread-local that applies to the next query on
        // this thread, so startPage must come right before listContent and clearPage right after
        // it, which keeps later queries on the thread unpaged.
        PageHelper.startPage(contentDto.getCurrentPage(), contentDto.getPageSize());
        List<ContentVo> contentList = persistenceService.listContent(contentDto);
        PageHelper.clearPage();

        // PageInfo reads the total, page number and size from the paged list PageHelper returned;
        // for example, page 2 with size 20 over 45 rows gives current 2, size 20, total 45 and 20
        // records.
        PageInfo<ContentVo> resultPage = new PageInfo<>(contentList);
        Page<ContentVo> result = new Page<>();
        result.setRecords(resultPage.getList());
        result.setTotal(resultPage.getTotal());
        result.setCurrent(resultPage.getPageNum());
        result.setSize(resultPage.getPageSize());
        return result;
    }

}
