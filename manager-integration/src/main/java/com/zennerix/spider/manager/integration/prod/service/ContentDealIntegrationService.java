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
     * @param idArray
     * @param expectStatus
     * @param targetIds
     * @return
     */
    ResponseModel<Integer> updateStatus(String idArray, Integer expectStatus, Long[] targetIds);

    /**
     * 分页查询各个来源内容
     * @param dto
     * @return
     */
    ResponseModel<Page<ContentVo>> listContent(ContentDto dto);

    /**
     * 分页测试
     */
    PageDealVo dealPage(String ruleHandlerId, String url);

    /**
     * css测试
     */
    String select(String ruleHandlerId, String url, String selector);

    /**
     * 正则测试
     */
    List<String> regex(String ruleHandlerId, String url, String regular);
}
