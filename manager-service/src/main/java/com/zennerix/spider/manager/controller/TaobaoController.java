/*
 * Exposes two GET lookups of goods by a numeric id taken from the path: one returns the item's
 * details and the other its list of images. Both go through the goods service and answer with
 * ResponseJson rather than ResponseModel. A missing result is reported as a server error, not as
 * not-found.
 */
package com.zennerix.spider.manager.controller;

import com.zennerix.spider.manager.model.ResponseJson;
import com.zennerix.spider.manager.model.dto.CommodityDetailDto;
import com.zennerix.spider.manager.model.dto.CommodityImageDto;
import com.zennerix.spider.manager.service.TaobaoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/taobao")
public class TaobaoController {

    @Autowired
    private TaobaoService taobaoService;

    /**
     * 获取淘宝id商品信息
     * @param goodsId 商品id
     * @return  商品信息
     */
    @RequestMapping(value = "/goods/{goodsId}", method = RequestMethod.GET)
    public ResponseJson<CommodityDetailDto> taobaoGoodsInfo(@PathVariable("goodsId") Long goodsId) {
        CommodityDetailDto commodityDetailDTO = taobaoService.info(goodsId);
        // A null detail from the service, whatever its cause, becomes ResponseJson.serverError().
        return null == commodityDetailDTO ? ResponseJson.serverError() : ResponseJson.ok(commodityDetailDTO);
    }

    @RequestMapping(value = "/goods/detail/{goodsId}", method = RequestMethod.GET)
    public ResponseJson<List<CommodityImageDto>> taobaoGoodsDetail(@PathVariable("goodsId") Long goodsId) {
        List<CommodityImageDto> imgs = taobaoService.detail(goodsId);
        // CollectionUtils.isEmpty treats both null and an empty list as failure, so goods with no
        // images also get a server error.
        return CollectionUtils.isEmpty(imgs) ? ResponseJson.serverError() : ResponseJson.ok(imgs);
    }

}
