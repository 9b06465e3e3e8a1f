/*
 * Looks coupon goods up by item id through a MyBatis-Plus wrapper on the item_id column.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.deal.dal.mapper.CouponGoodsMapper;
import com.zennerix.spider.deal.dal.service.CouponGoodsService;
import com.zennerix.spider.deal.model.dao.CouponGoods;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CouponGoodsServiceImpl extends ServiceImpl<CouponGoodsMapper, CouponGoods> implements CouponGoodsService {

    @Override
    public CouponGoods selectOneByItemId(Long itemId) {
        List<CouponGoods> goods = selectList(new EntityWrapper<CouponGoods>().eq("item_id", itemId));
        // Duplicates on item_id are tolerated by keeping the first row, and no match gives null.
        return goods.isEmpty() ? null : goods.get(0);
    }
}
