/*
 * Utility endpoints: adding a WeChat account, and running page extraction, selector lookup and
 * regex matching on content supplied by the caller. Each handler reads the fields of its JSON
 * body, passes them as arguments to one service method, and wraps the result in a success
 * response. There is no exception handling, so failures fall through to Spring's default error
 * handling.
 */
package com.zennerix.spider.deal.controller;

import com.zennerix.spider.deal.dal.service.WeChatAccountService;
import com.zennerix.spider.deal.facade.model.PageDealDto;
import com.zennerix.spider.deal.facade.model.PageDealVo;
import com.zennerix.spider.deal.facade.model.RegexDealDto;
import com.zennerix.spider.deal.facade.model.SelectDto;
import com.zennerix.spider.deal.model.vo.WechatAccountVo;
import com.zennerix.spider.deal.service.ProcessorService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ToolController {

    private final WeChatAccountService weChatAccountService;
    private final ProcessorService processorService;

    @Autowired
    public ToolController(WeChatAccountService weChatAccountService, ProcessorService processorService) {
        this.weChatAccountService = weChatAccountService;
        this.processorService = processorService;
    }

    /**
     * The request body is passed straight to addOneAccount. Its Boolean result is returned
     * unchanged.
     */
    @PostMapping("/wechat/account/add")
    public ResponseModel<Boolean> addAccount(@RequestBody WechatAccountVo wechatAccountVo) {
        return ResponseModelFactory.SUCCESS(weChatAccountService.addOneAccount(wechatAccountVo));
    }


    /**
     * Only the content and selector fields of PageDealDto are passed on.
     */
    @PostMapping("/deal/page")
    ResponseModel<PageDealVo> pageProcessor(@RequestBody PageDealDto pageDealDto) {
        return ResponseModelFactory.SUCCESS(processorService.pageProcessor(pageDealDto.getContent(), pageDealDto.getSelector()));
    }

    /**
     * The optional attribute name comes from SelectDto and is passed as the third argument with
     * the content and selector.
     */
    @PostMapping("/deal/select")
    ResponseModel<String> select(@RequestBody SelectDto selectDto) {
        return ResponseModelFactory.SUCCESS(processorService.select(selectDto.getContent(), selectDto.getSelector(), selectDto.getAttr()));
    }

    /**
     * The content, the pattern string and the group value from RegexDealDto are passed to
     * ProcessorService.regex. The list it returns is the response payload.
     */
    @PostMapping("/deal/regex")
    ResponseModel<List<String>> regex(@RequestBody RegexDealDto regexDealDto) {
        return ResponseModelFactory.SUCCESS(processorService.regex(regexDealDto.getContent(), regexDealDto.getRegexStr(), regexDealDto.getGroup()));
    }
}
