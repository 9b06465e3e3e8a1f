/*
 * Declares two lookups keyed by a Long id: one commodity detail record, and a list of commodity
 * image records.
 */
package com.zennerix.spider.manager.service.service;

import com.zennerix.spider.manager.facade.model.CommodityDetailDTO;
import com.zennerix.spider.manager.facade.model.CommodityImageDTO;

import java.util.List;

public interface TaobaoService {
    CommodityDetailDTO info(Long id);

    List<CommodityImageDTO> detail(Long id);
}
