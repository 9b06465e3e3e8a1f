/*
 * Coupon goods service that adds a lookup by item id to the MyBatis-Plus IService.
 */
package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.CouponGoods;

public interface CouponGoodsService extends IService<CouponGoods> {

    /**
     * Gives the first match on item id, or null when none exists.
     */
    CouponGoods selectOneByItemId(Long itemId);
}
