/*
 * Declares a Feign client that reaches the service registered as "deal-service" and calls five of
 * its HTTP endpoints, each a POST to a /deal/ path. Each call sends its argument as the request
 * body and returns the result wrapped in ResponseModel, so callers check that wrapper rather than
 * getting a bare value.
 */
package com.zennerix.spider.deal.facade.service;

import com.zennerix.spider.deal.facade.model.DealDto;
import com.zennerix.spider.deal.facade.model.PageDealDto;
import com.zennerix.spider.deal.facade.model.PageDealVo;
import com.zennerix.spider.deal.facade.model.RegexDealDto;
import com.zennerix.spider.deal.facade.model.SelectDto;
import com.zennerix.spider.response.ResponseModel;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 处理服务对内接口
 * */
@FeignClient(name = "deal-service")
public interface ProcessorFacadeService {

    /**
     * 内容处理
     * */
    @RequestMapping(value = "/deal/processor",method = RequestMethod.POST)
    public ResponseModel<Boolean> processor(@RequestBody DealDto dealDto);

    /**
     * 内容图片处理
     * */
    @RequestMapping(value = "/deal/image",method = RequestMethod.POST)
    public ResponseModel<Boolean> imageProcessor(@RequestBody DealDto dealDto);

    /**
     * 页面处理
     * */
    @RequestMapping(value = "/deal/page",method = RequestMethod.POST)
    public ResponseModel<PageDealVo> pageProcessor(@RequestBody PageDealDto pageDealDto);

    /**
     * Posts the SelectDto body to /deal/select; the single String the remote side produces comes
     * back inside ResponseModel.
     */
    @RequestMapping(value = "/deal/select", method = RequestMethod.POST)
    ResponseModel<String> select(@RequestBody SelectDto selectDto);

    /**
     * Posts the RegexDealDto body to /deal/regex and receives a list of strings inside
     * ResponseModel, unlike select, which returns one string.
     */
    @RequestMapping(value = "/deal/regex", method = RequestMethod.POST)
    ResponseModel<List<String>> regex(@RequestBody RegexDealDto regexDealDto);
}
