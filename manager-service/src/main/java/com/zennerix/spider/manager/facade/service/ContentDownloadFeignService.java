/*
 * Declares a Spring Cloud OpenFeign client whose methods become HTTP calls to the service named
 * "manager-service". Two POST calls send a JSON request body, to /spider/pageDownload and
 * /wechat/account/add, and get back ResponseEntity bodies. Two GET calls put a goods id into the
 * URL path and get back ResponseJson wrappers, one holding a CommodityDetailDto and one a list of
 * CommodityImageDto.
 */
package com.zennerix.spider.manager.facade.service;

import com.zennerix.spider.manager.model.ResponseJson;
import com.zennerix.spider.manager.model.dto.AddAccountDto;
import com.zennerix.spider.manager.model.dto.CommodityDetailDto;
import com.zennerix.spider.manager.model.dto.CommodityImageDto;
import com.zennerix.spider.manager.model.dto.PageDownloadDto;
import com.zennerix.spider.manager.model.vo.PageContentVo;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The name is the logical service id Feign resolves to a host. Each method's mapped path is
 * appended to it, with goodsId filled into the {goodsId} placeholder.
 */
@FeignClient(name = "manager-service")
public interface ContentDownloadFeignService {

    /**
     * 页面内容下载
     */
    @RequestMapping(value = "/spider/pageDownload", method = RequestMethod.POST)
    ResponseEntity<PageContentVo> pageDownload(@RequestBody PageDownloadDto pageDownloadDto);


    /**
     * 注册微信公众号
     */
    @RequestMapping(value = "/wechat/account/add", method = RequestMethod.POST)
    ResponseEntity<Boolean> addAccountByName(@RequestBody AddAccountDto addAccountDto);

    /**
     * 商品信息
     */
    @RequestMapping(value = "/taobao/goods/{goodsId}", method = RequestMethod.GET)
    ResponseJson<CommodityDetailDto> taobaoGoodsInfo(@PathVariable("goodsId") Long goodsId);

    /**
     * 商品详情
     */
    @RequestMapping(value = "/taobao/goods/detail/{goodsId}", method = RequestMethod.GET)
    ResponseJson<List<CommodityImageDto>> taobaoGoodsDetail(@PathVariable("goodsId") Long goodsId);

}
