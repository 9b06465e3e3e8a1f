/*
 * Declares lookups of a Taobao item by numeric id: its basic details, and the list of images that
 * make up its description.
 */
package com.zennerix.spider.manager.service;

import com.zennerix.spider.manager.model.dto.CommodityDetailDto;
import com.zennerix.spider.manager.model.dto.CommodityImageDto;

import java.util.List;

public interface TaobaoService {

    /** 
     * 获取商品基础信息
     * @param id
     */
    CommodityDetailDto info(Long id);

    /**
     * 获取商品详情展示
     * @param id
     */
    List<CommodityImageDto> detail(Long id);
}
