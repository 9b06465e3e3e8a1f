/*
 * Passes content and page-processing requests to two injected facade services. updateStatus and
 * listContent return the remote ResponseModel unchanged. dealPage, select and regex wrap their
 * arguments in request DTOs and unwrap the data, yielding null when the response reports failure.
 */
package com.zennerix.spider.manager.integration.service.impl;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.facade.model.PageDealDto;
import com.zennerix.spider.deal.facade.model.PageDealVo;
import com.zennerix.spider.deal.facade.model.RegexDealDto;
import com.zennerix.spider.deal.facade.model.SelectDto;
import com.zennerix.spider.deal.facade.service.ContentDealFacadeService;
import com.zennerix.spider.deal.facade.service.ProcessorFacadeService;
import com.zennerix.spider.manager.integration.service.ContentDealIntegrationService;
import com.zennerix.spider.response.ResponseModel;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContentDealIntegrationServiceImpl implements ContentDealIntegrationService {

    @Autowired
    private ContentDealFacadeService contentDealFacadeService;

    @Autowired
    private ProcessorFacadeService processorFacadeService;

    @Override
    public ResponseModel<Integer> updateStatus(String persistenceEnum, Integer status, Long[] ids) {
        // The ids array and the status are forwarded as given; the returned count is the remote
        // one.
        return contentDealFacadeService.updateStatus(persistenceEnum, status, ids);
    }

    @Override
    public ResponseModel<Page<ContentVo>> listContent(ContentDto dto) {
        return contentDealFacadeService.listContent(dto);
    }

    @Override
    public PageDealVo dealPage(String content, String selector) {
        PageDealDto pageDealDto = new PageDealDto();
        pageDealDto.setContent(content);
        pageDealDto.setSelector(selector);
        ResponseModel<PageDealVo> responseModel = processorFacadeService.pageProcessor(pageDealDto);
        // A failed response and a successful one without data both give null here.
        return responseModel.isSuccess() ? responseModel.getData() : null;
    }

    @Override
    public String select(String html, String selector, String attr) {
        SelectDto selectDto = new SelectDto();
        selectDto.setContent(html);
        selectDto.setSelector(selector);
        selectDto.setAttr(attr);
        ResponseModel<String> responseModel = processorFacadeService.select(selectDto);
        // The attr value is forwarded unchanged, null included, for the remote side to interpret.
        return responseModel.isSuccess() ? responseModel.getData() : null;
    }

    @Override
    public List<String> regex(String content, String regex, String group) {
        RegexDealDto regexDealDto = new RegexDealDto();
        regexDealDto.setContent(content);
        // The pattern travels as regexStr, and the group is forwarded as a string without parsing.
        regexDealDto.setRegexStr(regex);
        regexDealDto.setGroup(group);
        ResponseModel<List<String>> responseModel = processorFacadeService.regex(regexDealDto);
        // The list comes from the remote data field; on failure the caller gets null, not an empty
        // list.
        return responseModel.isSuccess() ? responseModel.getData() : null;
    }
}
