/*
 * Declares content operations for the manager: bulk status updates by id, paged content listing,
 * and page parsing by selector, attribute or regex group. Only the first two wrap their results in
 * a ResponseModel, while the parsing methods return raw values.
 */
package com.zennerix.spider.manager.integration.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.facade.model.PageDealVo;
import com.zennerix.spider.response.ResponseModel;

import java.util.List;

public interface ContentDealIntegrationService {
    
    ResponseModel<Integer> updateStatus(String persistenceEnum, Integer status, Long[] ids);
    
    ResponseModel<Page<ContentVo>> listContent(ContentDto dto);
    
    PageDealVo dealPage(String content, String selector);
    
    String select(String html, String selector, String attr);
    
    List<String> regex(String pageInfo, String regex, String group);
    
}
