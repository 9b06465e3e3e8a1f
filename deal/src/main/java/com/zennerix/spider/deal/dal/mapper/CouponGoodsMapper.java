/*
 * MyBatis-Plus mapper for CouponGoods with generic CRUD and no custom SQL.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.deal.model.dao.CouponGoods;

public interface CouponGoodsMapper extends BaseMapper<CouponGoods> {
}
