/*
 * Declares the manager's calls to the content-processing side. Only the status update and paged
 * listing return a ResponseModel wrapper; the status update applies one status value to an array
 * of ids, naming the persistence target as a String. The other three take raw text plus a selector
 * or pattern and return plain results.
 */
package com.zennerix.spider.manager.integration.prod.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.facade.model.PageDealVo;
import com.zennerix.spider.response.ResponseModel;

import java.util.List;

public interface ContentDealIntegrationService {
    /**
     * 更新审核状态
     * @param persistenceEnum
     * @param status
     * @param ids
     * @return
     */
    ResponseModel<Integer> updateStatus(String persistenceEnum, Integer status, Long[] ids);

    /**
     * 分页查询各个来源内容
     * @param dto
     * @return
     */
    ResponseModel<Page<ContentVo>> listContent(ContentDto dto);

    /**
     * 分页测试
     */
    PageDealVo dealPage(String content, String selector);

    /**
     * css测试
     */
    String select(String html, String selector, String attr);

    /**
     * 正则测试
     */
    List<String> regex(String content, String regex, String group);
}
