package com.zennerix.spider.manager.facade.service;

import com.zennerix.spider.manager.facade.model.AddAccountDto;
import com.zennerix.spider.manager.facade.model.CommodityDetailDTO;
import com.zennerix.spider.manager.facade.model.PageContentVo;
import com.zennerix.spider.manager.facade.model.PageDownloadDto;
import com.zennerix.spider.manager.facade.model.ResponseJson;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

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
    ResponseJson<CommodityDetailDTO> taobaoGoodsInfo(@PathVariable("goodsId") Long goodsId);

    /**
     * 商品详情
     */
    @RequestMapping(value = "/taobao/goods/detail/{goodsId}", method = RequestMethod.GET)
    ResponseJson<List<String>> taobaoGoodsDetail(@PathVariable("goodsId") Long goodsId);

}
